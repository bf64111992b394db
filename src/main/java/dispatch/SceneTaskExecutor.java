/*
 * Hands statistics insert tasks to one shared single-thread executor, so inserts run one at a time
 * in the order execute is called and never on the caller's thread.
 */
package dispatch;

import android.content.Context;
import android.util.Log;

import app.report.SceneTaskSource;
import app.wellevel.TaskRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes statistics events to the atom store one after another on one background thread, so the
 * caller (often the main thread) never waits for the content resolver.
 */
public final class SceneTaskExecutor {
    /** TaskRunnable type whose case inserts a SceneTaskSource (its default case). */
    private static final int TYPE_INSERT_ATOM = 17;

    /**
     * The class loader initialises Holder on first use, so the single instance and its executor
     * are created once, lazily, without locking.
     */
    public static final class Holder {
        public static final SceneTaskExecutor INSTANCE = new SceneTaskExecutor();
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "OplusTrack-AtomAgent");
        // A daemon thread does not keep the JVM from exiting while it waits for more work.
        thread.setDaemon(true);
        return thread;
    });

    private SceneTaskExecutor() {
    }

    /** Queues {@code source}; a null source or context is logged and dropped. */
    public void execute(Context context, SceneTaskSource source) {
        if (context == null || source == null) {
            Log.d("OplusTrack-AtomAgent", "execute: bean or context is null--" + source + "," + context);
            return;
        }
        executor.execute(new TaskRunnable(source, TYPE_INSERT_ATOM));
    }
}
