/*
 * Keeps an LRU map of per-key queues of long values, with a count limit and a timeout taken from a
 * config.
 */
package app.cache;

import android.util.LruCache;

import java.util.Queue;

public class TimedQueueCache {

    public static class CacheConfig {
        public final int maxCount;
        public final long timeout;

        public CacheConfig(int maxCount, long timeout) {
            // Negative inputs clamp to zero: for example, (-5, 2000) gives maxCount 0 and timeout
            // 2000.
            this.maxCount = Math.max(maxCount, 0);
            this.timeout = Math.max(timeout, 0L);
        }
    }

    public final int maxCount;
    public final long timeout;
    public final LruCache<String, Queue<Long>> cache;

    public TimedQueueCache(CacheConfig config) {
        this.maxCount = config.maxCount;
        this.timeout = config.timeout;
        this.cache = new LruCache<>(100);
    }
}
