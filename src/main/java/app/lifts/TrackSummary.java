/*
 * Plain mutable holder for a track's point count, speed and accuracy ranges, times and flags.
 */
package app.lifts;

import java.util.Date;

public final class TrackSummary {
	public int pointCount;
	public float minSpeed;
	public float maxSpeed;
	public float minAccuracy;
	public float maxAccuracy;
	public Date firstTime;
	public Date lastTime;
	public Date endTime;
	public int flagsA;
	public int flagsB;
}
