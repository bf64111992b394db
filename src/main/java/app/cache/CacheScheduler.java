/*
 * Is a process-wide singleton that owns one HandlerThread. When the thread's looper is ready, the
 * thread sets handler and, in the same locked step, posts every waiting task with its own delay
 * and message code, then empties the waiting map.
 */
package app.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * The background thread the statistics cache runs its delayed work on (ActionRunnable case 13).
 * Its handler exists once the thread's looper is ready; work scheduled before that waits in
 * pendingTasks (keyed by message code) and is posted, with its delay, as soon as the handler is
 * there.
 */
public final class CacheScheduler {
    public static final class Holder {
        public static final CacheScheduler INSTANCE = new CacheScheduler();
    }

    /** A task waiting for the handler, with the delay it was asked for. */
    public static final class PendingTask {
        public final Runnable task;
        public final long delayMillis;

        public PendingTask(Runnable task, long delayMillis) {
            this.task = task;
            this.delayMillis = delayMillis;
        }
    }

    public Handler handler;
    /**
     * Keyed by message code, so each code holds at most one waiting task.
     */
    public final Map<Integer, PendingTask> pendingTasks = new HashMap<>();

    private CacheScheduler() {
        new HandlerThread("TrackCacheScheduler") {
            @Override
            protected void onLooperPrepared() {
                // Runs on the new thread, so the handler appears some time after the constructor
                // has returned.
                attach(new Handler(getLooper()));
            }
        }.start();
    }

    private synchronized void attach(Handler ready) {
        handler = ready;
        for (Map.Entry<Integer, PendingTask> entry : pendingTasks.entrySet()) {
            // The task becomes the message callback and the key its what, so the handler's
            // messages can be found or removed by code. The delay counts from this moment: a
            // 5-minute task queued 1 s before the looper was ready runs about 5 minutes after
            // this.
            Message message = Message.obtain(ready, entry.getValue().task);
            message.what = entry.getKey();
            ready.sendMessageDelayed(message, entry.getValue().delayMillis);
        }
        pendingTasks.clear();
    }
}
