/*
 * Updates the title of the connected-device view for one device. Type 0 reacts to a tip-clean DTO:
 * when it names this device's address and is enabled, it sets tipCleanShown, shows the tip-clean
 * title and registers a LifecycleStopListener on the activity. Other types receive a name string,
 * build the connected title, and may replace it with the account-bound title. Because
 * tipCleanShown blocks the ordinary title, a tip-clean message stays in place once shown.
 */
package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.headsettip.HeadsetTipCleanDTO;
import util.Logger2;

import java.util.Locale;
import java.util.function.Consumer;

public final class DiscoveryStatusConsumer implements Consumer {
    public final DiscoveryDialogActivity.ConnectedViewState holder;
    public final int type;
    public final DiscoveryDevice device;

    public DiscoveryStatusConsumer(DiscoveryDialogActivity.ConnectedViewState connectedViewState, DiscoveryDevice discoveryDevice, int type) {
        this.type = type;
        this.holder = connectedViewState;
        this.device = discoveryDevice;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                DiscoveryDialogActivity.ConnectedViewState connectedViewState = this.holder;
                DiscoveryDevice discoveryDevice = this.device;
                HeadsetTipCleanDTO headsetTipCleanDTO = (HeadsetTipCleanDTO) obj;
                connectedViewState.getClass();
                // Events for other addresses, or with tip-clean disabled, are ignored.
                if (!headsetTipCleanDTO.getAddress().equals(discoveryDevice.getId()) || !headsetTipCleanDTO.getEnable()) {
                    return;
                }
                Logger2.debug("DiscoveryDialogActivity", "show tipclean address:" + Logger2.maskAddress(discoveryDevice.getId()));
                connectedViewState.tipCleanShown = true;
                connectedViewState.titleView.setText(R.string.melody_common_tip_clean_headset);
                connectedViewState.activity.lifecycleRegistry.addObserver(new LifecycleStopListener(connectedViewState, discoveryDevice));
                return;
            default:
                DiscoveryDialogActivity.ConnectedViewState connectedViewState2 = this.holder;
                DiscoveryDevice discoveryDevice2 = this.device;
                String str = (String) obj;
                String format = connectedViewState2.getTitleFormat();
                // With a format, the name fills it. Without one, an empty name gives the connected
                // text alone; otherwise the name is joined with a space, so "Buds" gives the
                // connected text plus " Buds".
                String string = format != null ? String.format(Locale.getDefault(), format, str) : TextUtils.isEmpty(str) ? connectedViewState2.activity.getString(R.string.melody_app_discovery_connected) : connectedViewState2.activity.getString(R.string.melody_app_discovery_connected) + " " + str;
                if (!connectedViewState2.tipCleanShown) {
                    connectedViewState2.titleView.setText(string);
                }
                // Stops here unless binding is supported or active.
                if (!connectedViewState2.activity.bindingHelper.isBindingSupported() && !connectedViewState2.activity.bindingHelper.isBindingActive()) {
                    return;
                }
                // Binding state 3 with result code 4 marks the account as bound. This title
                // replaces even the tip-clean title.
                if (discoveryDevice2.getAccountBindingState() == 3 && discoveryDevice2.getAccountBindingResultCode() == 4) {
                    connectedViewState2.accountBound = true;
                    connectedViewState2.titleView.setText(connectedViewState2.activity.getString(R.string.melody_common_earphone_account_binded, str));
                    return;
                }
                return;
        }
    }
}
