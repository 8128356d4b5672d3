package geo;

import android.location.Location;

import java.io.Serializable;

/**
 * A point in degrees: x is the longitude and y the latitude.
 */
public final class Coordinate implements Serializable {
    private static final long serialVersionUID = 1L;

    public double x;
    public double y;

    public Coordinate() {
    }

    public Coordinate(Location location) {
        this.x = location.getLongitude();
        this.y = location.getLatitude();
    }
}
