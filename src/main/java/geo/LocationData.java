package geo;

import android.graphics.PointF;

import model.ImageData;

/**
 * Where a coordinate falls on the resort maps: the map index and the point on that map. Stored in
 * dictionaries under "rect".
 */
public final class LocationData extends ImageData {
    public PointF point = new PointF();
    public int mapIndex;
}
