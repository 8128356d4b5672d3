package app.lifts;

import model.Dictionary;

/**
 * One altitude turning point found by TrackLogManager.detectRuns: where it was seen, whether the
 * track turned down (a top) or up (a bottom), the point chosen as the run's end there and the lift
 * found nearby. Fields start at zero or null.
 */
public final class LiftDwell {
	public int startIndex;
	public int direction;
	public double altitude;
	public int peakIndex;
	public Dictionary lift;
}
