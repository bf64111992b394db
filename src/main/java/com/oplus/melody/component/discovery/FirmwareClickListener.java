/*
 * Ties one click to a route: the listener keeps the card's view state, the device and the hint
 * text, and on click builds the firmware upgrade route from the device's own fields.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import navigation.MelodyUiManager;
import util.AppContext;
import util.Logger2;

/**
 * Click on the "new firmware" hint of the connected card: opens the firmware upgrade page of the
 * device, then the popup goes away as it does for the other pages opened from the card. version
 * is the hint's version text (":1.2.3"), logged only.
 */
public final class FirmwareClickListener implements View.OnClickListener {
    public final DiscoveryDialogActivity.ConnectedViewState viewState;
    public final DiscoveryDevice device;
    public final String version;
    public final int kind;

    public FirmwareClickListener(DiscoveryDialogActivity.ConnectedViewState viewState, DiscoveryDevice device, String version, int kind) {
        this.viewState = viewState;
        this.device = device;
        this.version = version;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        Logger2.debug("DiscoveryDialogActivity", "firmware hint clicked " + this.version);
        // The activity's prepareGuide runs before the page is opened and finishGuide after it, in
        // that order, around the whole navigation.
        this.viewState.activity.prepareGuide();
        MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute("/home/detail/firmware_upgrade");
        // The device id goes under device_mac_info, and the color id is sent as a decimal string,
        // so a color id of 3 becomes "3".
        navigator.withArgument("device_mac_info", this.device.getId());
        navigator.withArgument("product_id", this.device.getProductId());
        navigator.withArgument("device_name", this.device.getName());
        navigator.withArgument("product_color", String.valueOf(this.device.getProductColorId()));
        navigator.addFlags(1);
        // The page is started from the application context, not from the activity.
        navigator.navigate(AppContext.context);
        this.viewState.activity.finishGuide();
    }
}
