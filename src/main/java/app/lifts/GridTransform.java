package app.lifts;

import android.graphics.RectF;

/**
 * Linear placement of a map: grid origin, pixels per metre on each axis, north rotation (radians)
 * and the map point of the origin, inside the map rectangle.
 */
public final class GridTransform
{
	public RectF mapRect;
	public double rotation, originX, originY, pixelsPerMeterX, pixelsPerMeterY, baseX, baseY;
}
