/*
 * Holds one process-wide TimedQueueCache in a static field that every caller shares; the private
 * constructor keeps the class from being instantiated.
 */
package track;

import app.cache.TimedQueueCache;

/**
 * Shared state of the statistics atom path: the cache of recent event times per event key
 * (at most 100 events of one key within 60 s).
 */
public final class SceneTaskRegistry {
    public static final TimedQueueCache cache = new TimedQueueCache(new TimedQueueCache.CacheConfig(100, 60000L));

    private SceneTaskRegistry() {
    }
}
