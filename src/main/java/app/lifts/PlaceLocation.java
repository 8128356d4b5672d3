/*
 * Coordinate paired with a radius, both public and mutable.
 */
package app.lifts;

import geo.Coordinate;

public final class PlaceLocation
{
	public double radius;
	public Coordinate location;
}
