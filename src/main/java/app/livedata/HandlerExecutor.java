/*
 * Adapts an Android Handler to Executor, so each submitted task is posted to the handler's queue
 * and runs on its looper thread.
 */
package app.livedata;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {

    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }
    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }

}
