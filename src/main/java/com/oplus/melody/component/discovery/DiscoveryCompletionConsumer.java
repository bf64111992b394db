/*
 * Holds up to three captured values and, by kind, handles the completion of an asynchronous step:
 * finishing the discovery video, recording a paired address after a connect attempt, attaching a
 * firmware upgrade notification, or applying or resetting a zen mode active scene. For kinds 1 and
 * above the two callback arguments are treated as a result and a Throwable; kind 0 ignores both.
 * Every kind other than 0, 1 and 2 takes the zen mode branch.
 */
package com.oplus.melody.component.discovery;

import app.model.card.StateImageRes;
import android.text.TextUtils;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import firmware.FirmwareRepository;
import firmware.UpgradeNotifier;
import scene.SceneInfo;
import util.Logger2;

import java.util.function.BiConsumer;

public final class DiscoveryCompletionConsumer implements BiConsumer {
    public final int kind;
    public final Object value;
    public final Object value2;
    public final Object value3;

    public DiscoveryCompletionConsumer(Object value, Object value2, Object value3, int kind) {
        this.kind = kind;
        this.value = value;
        this.value2 = value2;
        this.value3 = value3;
    }

    @Override
    public final void accept(Object object, Object object2) {
        switch (this.kind) {
            case 0: {
                DiscoveryDialogActivity activity = (DiscoveryDialogActivity) this.value;
                DiscoveryConfig deviceConfig = (DiscoveryConfig) this.value2;
                StateImageRes stateConfig = (StateImageRes) this.value3;
                activity.onVideoEnd(deviceConfig, stateConfig);
                return;
            }
            case 1: {
                EarphoneRepositoryServerImpl repository = (EarphoneRepositoryServerImpl) this.value;
                String address = (String) this.value2;
                String action = (String) this.value3;
                DeviceInfo deviceInfo = (DeviceInfo) object;
                Throwable e = (Throwable) object2;
                // Only a success with non-null device info records the address in the
                // dialog-paired set; a null result without an error is logged as a failure with a
                // null throwable.
                if (e == null && deviceInfo != null) {
                    repository.dialogPairedAddresses.add(address);
                    Logger2.debug("EarphoneRepository", action + " from future");
                } else {
                    Logger2.log(6, "EarphoneRepository", action + " exceptionally", e);
                }
                // Runs on success and failure alike, so the address's entry in connectFutures is
                // cleared either way.
                repository.connectFutures.remove(address);
                return;
            }
            case 2: {
                FirmwareRepository repository = (FirmwareRepository) this.value;
                String address = (String) this.value2;
                String status = (String) this.value3;
                Throwable e = (Throwable) object2;
                if (e == null) {
                    // An empty or null status stores null instead of an UpgradeNotifier; the
                    // result argument itself is ignored.
                    repository.getValueHolder(address).setNotification(TextUtils.isEmpty(status) ? null : new UpgradeNotifier(status));
                } else {
                    Logger2.log(6, "FirmwareRepository", "startForegroundUpgrade", e);
                }
                return;
            }
            default: {
                ZenModeRepository2 repository = (ZenModeRepository2) this.value;
                String address = (String) this.value2;
                String sceneKey = (String) this.value3;
                SceneInfo sceneInfo = (SceneInfo) object;
                Throwable e = (Throwable) object2;
                // A missing scene or any error resets the address's active scene, tagged with the
                // getActiveSceneV2 source name.
                if (sceneInfo != null && e == null) {
                    repository.updateActiveScene(address, sceneInfo, sceneKey);
                } else {
                    repository.resetActiveScene(address, "getActiveSceneV2");
                }
                return;
            }
        }
    }
}
