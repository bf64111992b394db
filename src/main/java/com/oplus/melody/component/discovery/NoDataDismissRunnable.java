/*
 * Timeout action for the discovery dialog: logs the time elapsed since the given start, has the
 * activity handle the missing data, then records the no-data dismissal startup task.
 */
package com.oplus.melody.component.discovery;

import android.os.SystemClock;

import app.livedata.StartupTask;
import util.Logger2;

public final class NoDataDismissRunnable implements Runnable {
    public final DiscoveryDialogActivity activity;
    public final long startTime;

    public NoDataDismissRunnable(DiscoveryDialogActivity discoveryDialogActivity, long startTime) {
        this.activity = discoveryDialogActivity;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        DiscoveryDialogActivity activity = this.activity;
        long startTime = this.startTime;
        // startTime has to come from SystemClock.uptimeMillis for this elapsed value to be
        // meaningful.
        Logger2.log(5, "DiscoveryDialogActivity", "noDataDismissRunnable after " + (SystemClock.uptimeMillis() - startTime));
        activity.onNoDataTimeout();
        DiscoveryDialogActivity.postStartupTask(StartupTask.DISMISS_NO_DATA);
    }
}
