package app.lifts;

import android.util.LruCache;

/**
 * LRU cache of track logs, created on demand by name.
 */
public final class DictionaryCache extends LruCache {
	public final TrackLogManager logger;

	public DictionaryCache(TrackLogManager logger) {
		// Holds at most 60 logs, since each entry counts as 1.
		super(60);
		this.logger = logger;
	}

	@Override
	public Object create(Object key) {
		String name = (String) key;
		return logger.createLog(TrackLogManager.loadTrackPoints(name), name);
	}
}
