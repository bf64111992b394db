/*
 * Runnable with two unrelated jobs chosen by type. Type 0 puts a discovery presenter's activity
 * into connection state 2 and display mode 5, then calls onShow. Any other type treats the target
 * as a DiscoveryDevice and, when allowed, opens the guide-entrance screen in multi-connect intro
 * mode with the device's details.
 */
package com.oplus.melody.component.discovery;

import app.helper.MelodyPreferences;
import app.startup.AppConfig;
import com.oplus.melody.ui.component.control.guide.GuideConstants;
import navigation.MelodyUiManager;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

public final class OpenObveToGuideRunnable implements Runnable {
    public final int type;
    /**
     * Its class depends on type: a DiscoveryPresenter for 0 and a DiscoveryDevice otherwise. A
     * mismatch fails the cast.
     */
    public final Object target;

    public OpenObveToGuideRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                DiscoveryDialogActivity.DiscoveryPresenter discoveryPresenter = (DiscoveryDialogActivity.DiscoveryPresenter) this.target;
                DiscoveryDialogActivity.setConnectionState(discoveryPresenter.activity, 2);
                DiscoveryDialogActivity.setDisplayMode(discoveryPresenter.activity, 5);
                discoveryPresenter.onShow();
                return;
            default:
                DiscoveryDevice discoveryDevice = (DiscoveryDevice) this.target;
                // Navigation happens if any one of these holds: DeviceCheck.isSupported returns
                // false, the app is in export-region mode, or the privacy statement is accepted.
                // Only a supported, non-export setup without accepted privacy skips it.
                if (!DeviceCheck.isSupported(AppContext.context) || AppConfig.getInstance().isExportRegion()
                        || MelodyPreferences.isPrivacyStatementAccepted()) {
                    Logger2.debug("DiscoveryDialogActivity", "showOpenObveToSwitchGuideDialog router GUIDE_ENTRANCE!");
                    MelodyUiManager.Navigator buildRoute = MelodyUiManager.getInstance().buildRoute("/home/guide_entrance");
                    buildRoute.withArgument("device_mac_info", discoveryDevice.getId());
                    buildRoute.withArgument("product_id", discoveryDevice.getProductId());
                    buildRoute.withArgument("device_name", discoveryDevice.getName());
                    buildRoute.withArgument("product_color", String.valueOf(discoveryDevice.getProductColorId()));
                    buildRoute.withArgument("route_value", GuideConstants.EntranceMode.INTRO_OPEN_MULTI_CONNECT.name());
                    buildRoute.navigate(AppContext.context);
                }
                return;
        }
    }
}
