/*
 * Latitude and longitude pair carried as an ImageData subtype.
 */
package app.lifts;

import model.ImageData;

public final class GeoPoint extends ImageData {
    public double latitude;
    public double longitude;
}
