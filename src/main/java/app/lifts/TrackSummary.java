package app.lifts;

import java.util.Date;

/**
 * Totals and best days over a list of track logs (TrackLogManager.computeStats). Fields start at
 * zero or null.
 */
public final class TrackSummary {
	/** Number of logs, i.e. days. */
	public int logCount;
	public float totalDistance;
	public float maxDistance;
	public float totalDrop;
	public float maxDrop;
	public Date maxDropDate;
	public Date maxDistanceDate;
	public Date maxRunsDate;
	public int totalRuns;
	public int maxRuns;
}
