/*
 * Axis-aligned rectangle held as minimum and maximum x and y.
 */
package app.lifts;

public final class Bounds
{
	public double minX, minY, maxX, maxY;
}
