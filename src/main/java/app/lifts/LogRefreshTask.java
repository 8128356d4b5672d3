package app.lifts;

/**
 * Recomputes log statistics for a {@link TrackLogManager} and announces the update.
 */
public final class LogRefreshTask implements Runnable {
	/** 0 = season log stats, anything else = log stats */
	public final int mode;

	public final TrackLogManager logger;

	public LogRefreshTask(TrackLogManager logger, int mode) {
		this.mode = mode;
		this.logger = logger;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0:
				TrackLogManager logger = this.logger;
				// Stats are assigned before the event is sent, so receivers read the updated
				// values.
				logger.seasonLogStats = TrackLogManager.computeStats(logger.seasonLogs);
				ResortApplication.broadcastIntent(TrackLogManager.seasonLogsUpdatedAction);
				break;

			default:
				logger = this.logger;
				logger.logStats = TrackLogManager.computeStats(logger.logs);
				ResortApplication.broadcastIntent(TrackLogManager.logsUpdatedAction);
				break;
		}
	}
}
