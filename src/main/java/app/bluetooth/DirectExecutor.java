/*
 * Executor that runs each task synchronously on the thread calling execute; mode 0 and every other
 * mode take the same direct run() path, so mode never changes how tasks run.
 */
package app.bluetooth;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor(0);
    public final int mode;

    public DirectExecutor(int mode) {
        this.mode = mode;
    }

    // Runs the task on the calling thread.
    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                runnable.run();
                return;
            default:
                runnable.run();
                return;
        }
    }
}
