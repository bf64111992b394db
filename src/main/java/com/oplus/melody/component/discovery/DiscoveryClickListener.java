/*
 * Handles clicks for the dialog's item presenters. Kind 0 finishes the discovery dialog and
 * reports completion from a connected view state. Any other kind retries from a failed view state
 * by unbinding the current device. The holder must be a ConnectedViewState for kind 0 and a
 * FailedViewState otherwise, or the cast throws on click.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import tracking.DiscoveryAction2;

public final class DiscoveryClickListener implements View.OnClickListener {
    public final int kind;
    public final Object holder;

    public DiscoveryClickListener(DiscoveryDialogActivity.DiscoveryItemPresenter discoveryItemPresenter, int kind) {
        this.kind = kind;
        this.holder = discoveryItemPresenter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DiscoveryDialogActivity.DiscoveryItemPresenter discoveryItemPresenter = (DiscoveryDialogActivity.ConnectedViewState) this.holder;
                DiscoveryDialogActivity discoveryDialogActivity = discoveryItemPresenter.activity;
                View[] sharedViews = DiscoveryDialogActivity.sharedViews;
                // The dialog is finished before the completion action is reported.
                discoveryDialogActivity.finishDiscovery();
                discoveryItemPresenter.reportAction(DiscoveryAction2.ACTION_COMPLETE);
                return;
            default:
                DiscoveryDialogActivity.DiscoveryItemPresenter retryPresenter = (DiscoveryDialogActivity.FailedViewState) this.holder;
                DiscoveryDevice currentDevice = retryPresenter.getDevice();
                DiscoveryDialogViewModel discoveryDialogViewModel = retryPresenter.activity.viewModel;
                // A retry needs both a device and a view model; if either is missing, the click
                // neither unbinds nor reports.
                if (currentDevice != null && discoveryDialogViewModel != null) {
                    discoveryDialogViewModel.unbind(currentDevice.getId());
                    retryPresenter.reportAction(DiscoveryAction2.ACTION_RETRY);
                    return;
                }
                return;
        }
    }
}
