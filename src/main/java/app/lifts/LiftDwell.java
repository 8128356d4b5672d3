package app.lifts;

import model.Dictionary;

/**
 * Plain holder with no logic. Fields start at zero or null.
 */
public final class LiftDwell {
	public int startIndex;
	public int endIndex;
	public double altitude;
	public int confidence;
	public Dictionary lift;
}
