/*
 * Calls refresh on the held DiscoveryDialogActivity when run; selector is stored but run never
 * reads it, so every selector behaves the same.
 */
package com.oplus.melody.component.discovery;

public final class ActivityRefreshRunnable implements Runnable {
    public final int selector;
    public final DiscoveryDialogActivity activity;

    public ActivityRefreshRunnable(DiscoveryDialogActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.refresh();
    }
}
