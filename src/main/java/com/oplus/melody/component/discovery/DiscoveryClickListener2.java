/*
 * Click handler for the connected-device view of the discovery dialog. Type 0 opens the detail
 * guide for the holder's current device: it calls prepareGuide, navigates to the guide route with
 * the device's address, product id and color, then calls finishGuide. Any other type passes the
 * clicked view to openSettings.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import tracking.DiscoveryAction2;
import navigation.MelodyUiManager;
import util.AppContext;

public final class DiscoveryClickListener2 implements View.OnClickListener {
    public final int type;
    public final DiscoveryDialogActivity.ConnectedViewState holder;

    public DiscoveryClickListener2(DiscoveryDialogActivity.ConnectedViewState connectedViewState, int type) {
        this.type = type;
        this.holder = connectedViewState;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // The holder is used through its DiscoveryItemPresenter type, which supplies the
                // device, the activity and action reporting.
                DiscoveryDialogActivity.DiscoveryItemPresenter discoveryItemPresenter = this.holder;
                DiscoveryDevice device = discoveryItemPresenter.getDevice();
                // With no device, no navigation happens, but the guide action is still reported
                // below.
                if (device != null) {
                    View[] animatedViews = DiscoveryDialogActivity.animatedViews;
                    discoveryItemPresenter.activity.prepareGuide();
                    MelodyUiManager.Navigator buildRoute = MelodyUiManager.getInstance().buildRoute("/home/detail/guide");
                    buildRoute.withArgument("device_mac_info", device.getId());
                    buildRoute.withArgument("product_id", device.getProductId());
                    // The color id is passed as a string, so 3 becomes "3".
                    buildRoute.withArgument("product_color", String.valueOf(device.getProductColorId()));
                    buildRoute.addFlags(1);
                    buildRoute.navigate(AppContext.context);
                    discoveryItemPresenter.activity.finishGuide();
                }
                discoveryItemPresenter.reportAction(DiscoveryAction2.ACTION_GO_GUIDE);
                return;
            default:
                this.holder.openSettings(view);
                return;
        }
    }
}
