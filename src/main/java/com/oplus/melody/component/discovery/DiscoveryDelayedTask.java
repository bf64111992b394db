/*
 * Each constructor fixes kind and packs its arguments into shared slots: value1 holds the expected
 * video position or the connect state, while value2 and value3 hold the two configs or the device
 * info and receive data. run casts the slots back according to kind. With all fields final and
 * only these two constructors, kind is always 0 or 1.
 */
package com.oplus.melody.component.discovery;

import app.model.card.StateImageRes;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.repository.earphone.BluetoothReceiveRunnable;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyException;
import util.Logger2;

import java.util.concurrent.CompletableFuture;

/**
 * Runnable that carries one of two deferred actions, chosen by kind: 0 rechecks video playback in
 * the discovery dialog, 1 applies an ACL report in the earphone repository.
 */
public final class DiscoveryDelayedTask implements Runnable {
    public final int kind;
    public final Object value;
    /**
     * Expected video position for kind 0, compared against getCurrentPosition; connect state for
     * kind 1.
     */
    public final int value1;
    public final Object value2;
    public final Object value3;

    public DiscoveryDelayedTask(DiscoveryDialogActivity discoveryDialogActivity, int expectedPosition, DiscoveryConfig deviceConfig, StateImageRes stateConfig) {
        this.kind = 0;
        this.value = discoveryDialogActivity;
        this.value1 = expectedPosition;
        this.value2 = deviceConfig;
        this.value3 = stateConfig;
    }

    public DiscoveryDelayedTask(EarphoneRepositoryServerImpl earphoneRepositoryServerImpl, DeviceInfo deviceInfo, int connectState, BluetoothReceiveDTO bluetoothReceiveDTO) {
        this.kind = 1;
        this.value = earphoneRepositoryServerImpl;
        this.value2 = deviceInfo;
        this.value1 = connectState;
        this.value3 = bluetoothReceiveDTO;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DiscoveryDialogActivity activity = (DiscoveryDialogActivity) this.value;
                int expectedPosition = this.value1;
                DiscoveryConfig deviceConfig = (DiscoveryConfig) this.value2;
                StateImageRes stateConfig = (StateImageRes) this.value3;
                long position = activity.videoView.getCurrentPosition();
                // The video is still playing and has not reached the expected end yet, so wait again.
                if (16L + position <= expectedPosition && activity.videoView.isPlaying()) {
                    Logger2.debug("DiscoveryDialogActivity", "onVideoEndDelayed expect " + expectedPosition + " but " + position);
                    // Re-arms the delayed check with the same expected position, so the loop
                    // repeats until the tolerance is met or playback stops.
                    activity.onVideoEndDelayed(deviceConfig, stateConfig, expectedPosition);
                } else {
                    activity.onVideoEnd(deviceConfig, stateConfig);
                }
                return;
            }
            default: {
                EarphoneRepositoryServerImpl repository = (EarphoneRepositoryServerImpl) this.value;
                DeviceInfo deviceInfo = (DeviceInfo) this.value2;
                int connectState = this.value1;
                BluetoothReceiveDTO receiveDTO = (BluetoothReceiveDTO) this.value3;
                // Device info is cached before the state check, so reports in every state update
                // it.
                repository.cacheDeviceInfo(deviceInfo);
                if (connectState == 2) {
                    // SPP support only picks the runnable's mode, 1 or 0; both are dispatched with
                    // the same receive data.
                    if (deviceInfo.isSupportSpp()) {
                        repository.dispatchReceive(receiveDTO, new BluetoothReceiveRunnable(repository, receiveDTO, 1));
                    } else {
                        repository.dispatchReceive(receiveDTO, new BluetoothReceiveRunnable(repository, receiveDTO, 0));
                    }
                    // After dispatching, the device is reported connected with the ACL source and
                    // its address is posted to connectedAddress.
                    repository.onDeviceConnected(deviceInfo, "ACL");
                    LiveDataExtensionsKt.postValueSafely(repository.connectedAddress, deviceInfo.getDeviceAddress());
                } else {
                    // Any state other than 2 removes the pending connect future for the address
                    // and fails it with the state in the message; with no pending future nothing
                    // happens.
                    CompletableFuture future = repository.connectFutures.remove(deviceInfo.getDeviceAddress());
                    if (future != null) {
                        future.completeExceptionally(MelodyException.create("ACL connect state changed " + connectState));
                    }
                }
                return;
            }
        }
    }
}
