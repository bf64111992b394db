/*
 * Acts as a Function whose work is picked by kind, with an owner and an argument captured when it
 * is built. Most kinds log the Throwable handed to apply and then report the failure or put UI
 * state back, often by posting the UI work to the main thread. The remaining kind merges an image
 * list through MelodyCompatImageView.updateImageList and returns that result. Each branch casts
 * owner and argument directly, so the creator must pass the types that match the kind.
 */
package com.oplus.melody.component.discovery;

import android.content.Context;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.melody.mydevices.devicecard.DeviceCardManager;
import com.oplus.melody.ui.component.detail.noisereduction.NoiseReductionItem;
import com.oplus.melody.ui.widget.MelodyCompatImageView;
import com.oplus.mydevices.sdk.BondedDevice;
import com.oplus.mydevices.sdk.DeviceCardHandler;
import app.livedata.MelodyThreads;
import app.dispatch.DispatchTask;
import util.AppContext;
import util.Logger2;
import app.settings.VoiceAssistFragment;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.Function;

public final class DiscoveryCallbackFunction implements Function {
    /**
     * Chooses the branch in apply; kind 4 and any value above 6 reach the default image-list
     * branch.
     */
    public final int kind;
    public final Object owner;
    public final Object argument;

    public DiscoveryCallbackFunction(Object owner, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }


    @Override
    public final Object apply(Object value) {
        // Kinds 0 to 3, 5 and 6 receive the Throwable of a failed future and return null. Every
        // value not listed computes a result from value instead.
        switch (this.kind) {
            case 0:
                DiscoveryDialogActivity.ConnectedViewState connectedViewState = (DiscoveryDialogActivity.ConnectedViewState) this.owner;
                DiscoveryDevice connectedDevice = (DiscoveryDevice) this.argument;
                Throwable connectError = (Throwable) value;
                Objects.requireNonNull(connectedViewState);
                Logger2.log(6, "DiscoveryDialogActivity", "ConnectedViewState getCompatibleDeviceName throw exception: ", connectError);
                // When the compatible-name lookup fails, the product name for the device's product
                // id is passed to a DiscoveryStatusConsumer of kind 1 on the main thread, so the
                // view still receives a name.
                MelodyThreads.runOnMainThread(() -> new DiscoveryStatusConsumer(connectedViewState, connectedDevice, 1)
                        .accept(connectedViewState.activity.productNames.getProductName(connectedDevice.getProductId())));
                return null;
            case 1:
                DiscoveryDialogActivity.ReadyViewState readyViewState = (DiscoveryDialogActivity.ReadyViewState) this.owner;
                DiscoveryDevice readyDevice = (DiscoveryDevice) this.argument;
                Throwable readyError = (Throwable) value;
                Objects.requireNonNull(readyViewState);
                Logger2.log(6, "DiscoveryDialogActivity", "ReadyViewState getCompatibleDeviceName throw exception: ", readyError);
                // The ready view is refreshed by a TitleUpdateRunnable posted to the main thread
                // rather than on the calling thread.
                MelodyThreads.runOnMainThread(new TitleUpdateRunnable(readyViewState, readyDevice));
                return null;
            case 2:
                ZenModeListener zenModeListener = (ZenModeListener) this.owner;
                String resourceKey = (String) this.argument;
                Throwable downloadError = (Throwable) value;
                Logger2.log(6, "ZenModeRepository", "downloadZenModeAudioResource", downloadError);
                // The failure goes to the listener for the same resource key, with code 0 and a
                // fixed text.
                zenModeListener.onDetailEvent(resourceKey, 0, "Download zenmode audio file fail!");
                return null;
            case 3:
                DeviceCardHandler deviceCardCallback = (DeviceCardManager.DeviceCardRemoveListener) this.owner;
                BondedDevice bondedDevice = (BondedDevice) this.argument;
                Throwable removeError = (Throwable) value;
                Objects.requireNonNull(deviceCardCallback);
                Logger2.log(6, "DeviceCardManager", "removeAccountBondedDevice onEnter", removeError);
                // The removal failure is reported with the device that was not removed, code -1
                // and a localized text read through the app context.
                deviceCardCallback.onRemoveFailed(bondedDevice, -1, AppContext.context.getString(R.string.melody_common_delete_device_failed));
                return null;
            case 5:
                NoiseReductionItem.NoiseReductionModeListener noiseReductionModeListener = (NoiseReductionItem.NoiseReductionModeListener) this.owner;
                Context context = (Context) this.argument;
                Throwable modeError = (Throwable) value;
                Objects.requireNonNull(noiseReductionModeListener);
                // A CancellationException cause counts as a canceled operation: only a short line
                // is logged and the view is left as it is.
                if (modeError.getCause() instanceof CancellationException) {
                    Logger2.log(6, "NoiseReductionItem", "user operator canceled, return");
                } else {
                    // The redraw is posted to the content view, so it runs on that view's thread;
                    // it rebuilds the view from the current mode and the stored info, and does
                    // nothing if no info is stored yet.
                    NoiseReductionItem.getContentView(noiseReductionModeListener.item).post(() -> {
                        NoiseReductionItem item = noiseReductionModeListener.item;
                        if (NoiseReductionItem.getNoiseReductionInfo(item) != null) {
                            NoiseReductionItem.updateNoiseReductionView(item, NoiseReductionItem.getCurrentMode(item), NoiseReductionItem.getNoiseReductionInfo(item).getNoiseReductionModeList(),
                                    NoiseReductionItem.getNoiseReductionInfo(item).getSupportNoiseReductionInfo(), NoiseReductionItem.getNoiseReductionInfo(item).getCurrentNoiseReductionModeIndex());
                        }
                    });
                    Logger2.log(6, "NoiseReductionItem", "onModeActionClick exception", modeError);
                }
                return null;
            case 6:
                VoiceAssistFragment voiceAssistFragment = (VoiceAssistFragment) this.owner;
                Boolean enabled = (Boolean) this.argument;
                Throwable wakeError = (Throwable) value;
                Objects.requireNonNull(voiceAssistFragment);
                // A DispatchTask of kind 24 with the requested enabled value is posted to the main
                // thread before the failure is logged.
                MelodyThreads.runOnMainThread(new DispatchTask(voiceAssistFragment, enabled, 24));
                Logger2.log(6, "VoiceAssistFragment", "set voice wake", wakeError);
                return null;
            default:
                // Here value is a list rather than a Throwable; the owner image view, the list
                // held in argument and the incoming list go to updateImageList, and its result is
                // returned.
                return MelodyCompatImageView.updateImageList((MelodyCompatImageView) this.owner, (List) this.argument, (List) value);
        }
    }
}
