/*
 * Routes a click on the setup view using two flags. From new discovery, it opens the guide, with
 * showFwDialog passed on, when one is available, and otherwise opens settings, reporting whichever
 * was chosen. In any other case, it opens the guide when one is available or else closes the
 * dialog, and always reports completion.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import tracking.DiscoveryAction2;

public final class SetupClickListener implements View.OnClickListener {
    public final DiscoveryDialogActivity.ConnectedViewState presenter;
    public final boolean fromNewDiscovery;
    public final boolean showFwDialog;

    @Override
    public final void onClick(View view) {
        DiscoveryDialogActivity.ConnectedViewState connectedViewState = this.presenter;
        boolean z = this.fromNewDiscovery;
        boolean z2 = this.showFwDialog;
        if (z) {
            if (connectedViewState.guideAvailable) {
                // showFwDialog is used only on this path; no other branch reads it.
                connectedViewState.openGuide(z2);
                connectedViewState.reportAction(DiscoveryAction2.ACTION_GO_GUIDE);
            } else {
                connectedViewState.openSettings(view);
                connectedViewState.reportAction(DiscoveryAction2.ACTION_GO_SETTINGS);
            }
        } else {
            if (connectedViewState.guideAvailable) {
                connectedViewState.openObveToGuide();
            } else {
                connectedViewState.activity.finishDialog();
            }
            // Reported after both inner branches, so closing without a guide still counts as
            // completion.
            connectedViewState.reportAction(DiscoveryAction2.ACTION_COMPLETE);
        }
    }

    public SetupClickListener(DiscoveryDialogActivity.ConnectedViewState connectedViewState, boolean fromNewDiscovery, boolean showFwDialog) {
        this.presenter = connectedViewState;
        this.fromNewDiscovery = fromNewDiscovery;
        this.showFwDialog = showFwDialog;
    }

}
