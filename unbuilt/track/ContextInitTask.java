/*
 * Runnable that hands a FlagReport, built from the stored context and flag, to the shared
 * SceneTaskExecutor together with that context.
 */
package track;

import android.content.Context;

import app.report.FlagReport;
import scene.SceneTaskExecutor;

public final class ContextInitTask implements Runnable {
    public final Context context;
    public final boolean enabled;

    public ContextInitTask(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        Context context = this.context;
        SceneTaskExecutor.Holder.INSTANCE.execute(context, new FlagReport(context, this.enabled));
    }
}
