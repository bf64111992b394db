/*
 * Handles a click in one of several unrelated ways, picked by kind, the constructor's third
 * argument; first and second hold the two objects that branch needs. Kind 0 acts on a
 * connected-device view state. Kind 1 drives the ready-to-connect view state and its activity to
 * the next page. Kind 2 forwards to a battery item's reconnect handler, and any other kind plays
 * or updates a zen-mode scene. Each branch casts first and second to the types it expects, so the
 * creator must pass the matching pair for the kind, or the click throws ClassCastException.
 */
package com.oplus.melody.component.discovery;

import android.content.Context;
import android.view.View;

import app.helper.OperatorClickGuard;
import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.ui.component.detail.batteryinfo.BatteryInfoItem;
import btsdk.util.BtsdkUtils;
import app.track.AppTrackHelper;
import tracking.DiscoveryAction2;
import util.Logger2;
import app.zen.scene.SceneItem;
import app.zen.scene.ZenModeSceneFragmentV2;

import java.util.Objects;

public final class DiscoveryButtonClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1 and 2 have their own cases, and every other value,
     * negative ones too, reaches the zen-mode scene branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DiscoveryButtonClickListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DiscoveryDialogActivity.ConnectedViewState connectedViewState = (DiscoveryDialogActivity.ConnectedViewState) this.first;
                DiscoveryDevice discoveryDevice = (DiscoveryDevice) this.second;
                Objects.requireNonNull(connectedViewState);
                // A null device, or a switch status of 1, starts a connection at once; any other
                // status opens the guide. The guide action is reported after either path.
                if (discoveryDevice == null || discoveryDevice.getObveToSwitchStatus() == 1) {
                    connectedViewState.startConnect(true);
                } else {
                    connectedViewState.openGuide();
                }
                connectedViewState.reportAction(DiscoveryAction2.ACTION_GO_GUIDE);
                return;
            case 1:
                DiscoveryDialogActivity.ReadyViewState readyViewState = (DiscoveryDialogActivity.ReadyViewState) this.first;
                DiscoveryDialogActivity discoveryDialogActivity = (DiscoveryDialogActivity) this.second;
                // The pending timeout is removed first, so it cannot fire while this click moves
                // the dialog to another page.
                readyViewState.activity.handler.removeCallbacks(readyViewState.timeoutRunnable);
                DiscoveryDevice currentDevice = readyViewState.getDevice();
                DiscoveryDialogViewModel discoveryDialogViewModel = readyViewState.activity.viewModel;
                // Without a device or without a view model the click does nothing more, not even
                // the tracking call.
                if (currentDevice != null && discoveryDialogViewModel != null) {
                    Logger2.verbose("DiscoveryDialogActivity", "mBtnConnect click ,lastEarphoneVO = " + currentDevice, null);
                    String id = currentDevice.getId();
                    // The device is force-disconnected before any page decision, whichever branch
                    // follows.
                    EarphoneRepository.getInstance().forceDisconnect(id);
                    // Only binding state 1 together with binding enabled or earphone supported for
                    // the product leads to page 4 or 5; binding state 0, say, always takes the
                    // inner branch.
                    if (currentDevice.getAccountBindingState() != 1 || (!DiscoveryDialogViewModel.isBindingEnabled(readyViewState.productInfo) && !DiscoveryDialogViewModel.isEarphoneSupported(readyViewState.productInfo))) {
                        // Page 3 is shown only when the MAC is not connected and the pairing state
                        // is not 1; otherwise the device is unbound through the view model and no
                        // page is switched here.
                        if (!DiscoveryDialogViewModel.isDeviceConnected(readyViewState.getMacAddress()) && currentDevice.getPairingState() != 1) {
                            discoveryDialogActivity.switchPage(3);
                        } else {
                            discoveryDialogViewModel.unbind(currentDevice.getId());
                        }
                    } else {
                        Logger2.debug("DiscoveryDialogActivity", "mBtnConnect click ,vo.getConnectState() = " + currentDevice.getConnectState());
                        // Connect state 2 selects page 5; any other connect state selects page 4.
                        if (currentDevice.getConnectState() == 2) {
                            readyViewState.activity.switchPage(5);
                        } else {
                            readyViewState.activity.switchPage(4);
                        }
                    }
                    AppTrackHelper.trackDiscoveryDialogAction(currentDevice.getProductId(), currentDevice.getId(), EarCapabilityUtils.getFirmwareVersion(discoveryDialogViewModel.queryDeviceState(currentDevice.getId())), readyViewState.source, DiscoveryAction2.ACTION_CONFIRM, readyViewState.sourceEnabled);
                    return;
                }
                return;
            case 2:
                BatteryInfoItem.dispatchReconnectClick((BatteryInfoItem) this.first, (Context) this.second, view);
                return;
            default:
                ZenModeSceneFragmentV2.SceneAdapter sceneAdapter = (ZenModeSceneFragmentV2.SceneAdapter) this.first;
                SceneItem sceneItem = (SceneItem) this.second;
                Objects.requireNonNull(sceneAdapter);
                // Repeated fast taps on the same view id are dropped before anything is logged or
                // sent to the repository.
                if (OperatorClickGuard.isFastDoubleClickAt(view.getId())) {
                    return;
                }
                Logger2.debug("ZenModeSceneFragmentV2", "onPlayClick " + sceneItem.getData().getResId());
                // While the adapter is updating, the scene's model file is updated; otherwise a
                // toast is shown and the model itself is updated for the same device MAC.
                if (sceneAdapter.updating) {
                    ZenModeRepository.getInstance().updateModelFile(sceneAdapter.deviceMac, sceneItem.getData(), "ZenModeSceneFragmentV2");
                    return;
                } else {
                    BtsdkUtils.showToastRes(view.getContext(), R.string.melody_ui_fit_detection_no_device);
                    ZenModeRepository.getInstance().updateModel(sceneAdapter.deviceMac, sceneItem.getData());
                    return;
                }
        }
    }
}
