/*
 * Sets the ready dialog's title to the product name looked up by the device's product id, with no
 * formatting or account text.
 */
package com.oplus.melody.component.discovery;

public final class TitleUpdateRunnable implements Runnable {
    public final DiscoveryDialogActivity.ReadyViewState viewState;
    public final DiscoveryDevice device;

    public TitleUpdateRunnable(DiscoveryDialogActivity.ReadyViewState readyViewState, DiscoveryDevice discoveryDevice) {
        this.viewState = readyViewState;
        this.device = discoveryDevice;
    }

    @Override
    public final void run() {
        DiscoveryDialogActivity.ViewState viewState = this.viewState;
        DiscoveryDevice discoveryDevice = this.device;
        // This touches a view, so the runnable has to run on the main thread.
        viewState.titleView.setText(viewState.activity.productNames.getProductName(discoveryDevice.getProductId()));
    }
}
