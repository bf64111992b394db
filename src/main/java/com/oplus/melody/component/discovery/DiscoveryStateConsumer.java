/*
 * Holds one of two consumers, chosen by constructor: the ConnectedViewState one gives selector 0
 * and the (int, String) one selector 1. Selector 0 takes a DiscoveryConfig and a Throwable,
 * schedules the connected view's close and shows its state. Selector 1 ignores its first argument
 * and writes the ACL connection state code into an EarphoneStatus for the Bluetooth address in
 * target.
 */
package com.oplus.melody.component.discovery;

import com.oplus.melody.model.repository.earphone.EarphoneStatus;

import android.bluetooth.BluetoothAdapter;
import btsdk.util.BtsdkUtils;
import app.model.card.StateImageRes;
import app.model.card.DiscoveryStates;
import util.Logger2;

import java.util.function.BiConsumer;

public final class DiscoveryStateConsumer implements BiConsumer {
    public final int selector;
    public final int code;
    public final Object target;

    public DiscoveryStateConsumer(int code, String target) {
        this.selector = 1;
        this.code = code;
        this.target = target;
    }

    public DiscoveryStateConsumer(DiscoveryDialogActivity.ConnectedViewState connectedViewState, int code) {
        this.selector = 0;
        this.target = connectedViewState;
        this.code = code;
    }

    @Override
    public final void accept(Object object, Object object2) {
        switch (this.selector) {
            case 0: {
                DiscoveryDialogActivity.ConnectedViewState viewState =
                        (DiscoveryDialogActivity.ConnectedViewState) this.target;
                int code = this.code;
                DiscoveryConfig config = (DiscoveryConfig) object;
                Throwable throwable = (Throwable) object2;
                // Default close delay unless the config provides a positive one
                long delay = 5000L;
                DiscoveryStates discoveryStates;
                long infoFadeInDelay;
                // A null config or null states leave the 5000 ms close delay and a fade-in of 0; a
                // closeDelay of 0 keeps 5000, while 3000 replaces it.
                if (config != null && (discoveryStates = config.getDiscoveryStates()) != null) {
                    StateImageRes stateItem = viewState.selectState(discoveryStates);
                    long closeDelay = stateItem.getCloseDelay();
                    infoFadeInDelay = stateItem.getInfoFadeInDelay();
                    if (closeDelay > 0L) {
                        delay = closeDelay;
                    }
                } else {
                    infoFadeInDelay = 0L;
                }
                // Removing before posting leaves at most one pending close and restarts its timer
                // from now.
                viewState.activity.handler.removeCallbacks(viewState.closeRunnable);
                viewState.activity.handler.postDelayed(viewState.closeRunnable, delay);
                // Logged at level 5 together with the throwable, which may be null when the config
                // arrived.
                Logger2.log(5, "DiscoveryDialogActivity", "dialog close delay time = " + delay, throwable);
                // Visibility 0 is View.VISIBLE; the detail state is shown at once unless a fade-in
                // delay is set and the info view is visible, e.g. a 500 ms fade-in with the info
                // view visible skips it.
                if (infoFadeInDelay <= 0L || viewState.infoView.getVisibility() != 0) {
                    viewState.showState(code, 0, viewState.detailView);
                }
                return;
            }
            default: {
                int state = this.code;
                String address = (String) this.target;
                EarphoneStatus status = (EarphoneStatus) object2;
                status.setAclConnectionState(state);
                // ACL state 3 on an address the system does not report as connected forces
                // headset, A2DP and overall connection states to 3 as well.
                if (state == 3 && !BtsdkUtils.isConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))) {
                    status.setHeadsetConnectionState(3);
                    status.setA2dpConnectionState(3);
                    status.setConnectionState(3);
                }
                // Reset on every call, whatever the state code.
                status.setVersionListReceived(false);
                return;
            }
        }
    }
}
