/*
 * Puts a discovery presenter's activity into connection state 1 and display mode 5, then calls
 * onShow on the presenter. Both type branches run the same steps, so the type value does not
 * change the outcome. OpenObveToGuideRunnable's type 0 runs the same sequence with state 2.
 */
package com.oplus.melody.component.discovery;

public final class DiscoveryActivityRunnable implements Runnable {
    /**
     * Any value reaches one of the two identical branches.
     */
    public final int type;
    public final DiscoveryDialogActivity.DiscoveryPresenter activity;

    public DiscoveryActivityRunnable(DiscoveryDialogActivity.DiscoveryPresenter discoveryPresenter, int type) {
        this.type = type;
        this.activity = discoveryPresenter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                DiscoveryDialogActivity.DiscoveryPresenter discoveryPresenter = this.activity;
                DiscoveryDialogActivity.setConnectionState(discoveryPresenter.activity, 1);
                DiscoveryDialogActivity.setDisplayMode(discoveryPresenter.activity, 5);
                discoveryPresenter.onShow();
                return;
            default:
                DiscoveryDialogActivity.DiscoveryPresenter discoveryPresenter2 = this.activity;
                DiscoveryDialogActivity.setConnectionState(discoveryPresenter2.activity, 1);
                DiscoveryDialogActivity.setDisplayMode(discoveryPresenter2.activity, 5);
                discoveryPresenter2.onShow();
                return;
        }
    }
}
