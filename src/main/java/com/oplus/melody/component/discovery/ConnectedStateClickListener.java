/*
 * Handles a click on a connected-state view. From new discovery, it either closes the dialog or
 * opens the guide, depending on the device's binding and switch status, and reports completion.
 * Otherwise it opens settings and reports that action. Each click reports exactly one action.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import tracking.DiscoveryAction2;
import logging.LogBuilder;
import util.Logger2;

import java.util.Objects;

public final class ConnectedStateClickListener implements View.OnClickListener {
    public final DiscoveryDialogActivity.ConnectedViewState presenter;
    public final boolean fromNewDiscovery;
    public final DiscoveryDevice vo;

    @Override
    public final void onClick(View view) {
        DiscoveryDialogActivity.ConnectedViewState connectedViewState = this.presenter;
        boolean z = this.fromNewDiscovery;
        DiscoveryDevice device = this.vo;
        Objects.requireNonNull(connectedViewState);
        if (z) {
            // Only account binding state 3 can lead to the guide; a null device or any other state
            // just closes the dialog.
            if (device == null || device.getAccountBindingState() != 3) {
                connectedViewState.activity.finishDialog();
            } else {
                Logger2.debug("DiscoveryDialogActivity", LogBuilder.of("ConnectedViewState onEnter FromNewDiscovery vo.getObveToSwitchStatus() = ").append(device.getObveToSwitchStatus()).toString());
                // A switch status of 1 closes the dialog, and any other status opens the guide.
                if (device.getObveToSwitchStatus() != 1) {
                    connectedViewState.openObveToGuide();
                } else {
                    connectedViewState.activity.finishDialog();
                }
            }
            // Reported after both inner branches, so completion is counted even when the dialog
            // simply closes.
            connectedViewState.reportAction(DiscoveryAction2.ACTION_COMPLETE);
        } else {
            connectedViewState.openSettings(view);
            connectedViewState.reportAction(DiscoveryAction2.ACTION_GO_SETTINGS);
        }
    }

    public ConnectedStateClickListener(DiscoveryDialogActivity.ConnectedViewState connectedViewState, boolean fromNewDiscovery, DiscoveryDevice device) {
        this.presenter = connectedViewState;
        this.fromNewDiscovery = fromNewDiscovery;
        this.vo = device;
    }

}
