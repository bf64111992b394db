/*
 * Holds the counted entries under the manager's own lock and turns them into one statistics task
 * per entry when flushed. perform lets a delayed flush run as a ContextAction. Each flush empties
 * the map and resets pendingCount, so every count is reported at most once.
 */
package app.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.report.SceneTaskSource;
import dispatch.SceneTaskExecutor;
import util.Logger2;

/**
 * Counts statistics events per category + event id + event name (ActionRunnable case 13) and
 * writes the counts to the statistics stand-in when flushed: at the 100th pending event, or five
 * minutes after the first one (CacheScheduler runs the delayed flush through ContextAction).
 */
public final class CacheManager implements ContextAction {
    private static final String TAG = "CacheManager";

    /** One counted event. */
    public static final class Entry {
        public final String category;
        public final String eventId;
        public final String eventName;
        public int count;

        public Entry(String category, String eventId, String eventName) {
            this.category = category;
            this.eventId = eventId;
            this.eventName = eventName;
        }
    }

    /**
     * flush reads and empties this map while holding this object's lock.
     */
    public final Map<String, Entry> entries = new HashMap<>();
    /**
     * Reset to 0 on every flush, together with the entries.
     */
    public int pendingCount;

    /** Writes one event per counted entry (parameter "count") and starts counting afresh. */
    public void flush(Context context) {
        List<Entry> flushed;
        // Entries are copied and cleared under the lock, then reported outside it, so sending does
        // not hold up counting, and an event counted during the send goes into the next flush.
        synchronized (this) {
            flushed = new ArrayList<>(entries.values());
            entries.clear();
            pendingCount = 0;
        }
        Logger2.debug(TAG, "flush " + flushed.size() + " entries");
        for (Entry entry : flushed) {
            Map<String, String> params = new HashMap<>();
            // An entry counted 3 times is reported once, with the parameter count set to "3".
            params.put("count", String.valueOf(entry.count));
            SceneTaskExecutor.Holder.INSTANCE.execute(context, new SceneTaskSource(context, entry.category, TAG, entry.eventId, entry.eventName, params));
        }
    }

    @Override
    public void perform(Context context) {
        flush(context);
    }
}
