/*
 * Holds three mapping steps, selected by kind. Kind 0 merges a discovered device with an earphone
 * record through the view model. Kind 1 picks a display name through a chain of fallbacks. Any
 * other kind chooses an active scene from a list. The three-argument constructor fixes kind 1; the
 * four-argument one takes kind directly, and extra must then hold the earphone, the device or the
 * resource id that the branch casts it to.
 */
package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;

import app.livedata.MelodyException;
import scene.SceneInfo;
import util.Logger2;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public final class DeviceNameFunction implements Function {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final String macAddress;

    public DeviceNameFunction(Object target, String macAddress, Object obj2, int kind) {
        this.kind = kind;
        this.target = target;
        this.macAddress = macAddress;
        this.extra = obj2;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind){
            case 0:
                // extra must be the EarphoneDTO, and obj the DiscoveryDevice to combine with it
                // for this address.
                return ((DiscoveryDialogViewModel) target).combineDeviceInfo(macAddress, (EarphoneDTO) extra, (DiscoveryDevice) obj);
            case 1:
                DiscoveryDialogViewModel discoveryDialogViewModel = (DiscoveryDialogViewModel) target;
                String str = (String) obj;
                DiscoveryDevice discoveryDevice = (DiscoveryDevice) extra;
                String str2 = macAddress;
                Objects.requireNonNull(discoveryDialogViewModel);
                // Fallback example: if obj is empty and the device name is "Buds", the result is
                // "Buds". If both are empty, the product's default name is used.
                String discoveryDeviceNameAll = TextUtils.isEmpty(str) ? discoveryDevice.getName() : str;
                if (TextUtils.isEmpty(discoveryDeviceNameAll)) {
                    discoveryDeviceNameAll = discoveryDialogViewModel.getDefaultDeviceName(discoveryDevice.getProductId());
                }
                Logger2.info("DiscoveryDialogViewModel", "getCompatibleDeviceName name='" + discoveryDeviceNameAll + "' mac=" + str2, null);
                // Never returns null: a missing default name becomes the empty string.
                return discoveryDeviceNameAll == null ? "" : discoveryDeviceNameAll;
            default:
                ZenModeRepository2 zenModeRepository2 = (ZenModeRepository2) target;
                String str3 = macAddress;
                String str4 = (String) extra;
                List<SceneInfo> list = (List) obj;
                Objects.requireNonNull(zenModeRepository2);
                // A null or empty scene list fails with MelodyException, and the address is masked
                // in the message.
                if (list == null || list.isEmpty()) {
                    throw MelodyException.create("getActiveSceneV2 " + Logger2.mask(str3) + " EMPTY");
                }
                for (SceneInfo sceneInfo2 : list) {
                    // Returns the first scene whose resource id matches extra and whose cache file
                    // exists. A match with no cache file is passed over.
                    if (TextUtils.equals(sceneInfo2.getResId(), str4) && zenModeRepository2.getCacheFile(sceneInfo2).exists()) {
                        return sceneInfo2;
                    }
                }
                // Otherwise the first scene is made the active scene for this address and
                // returned.
                SceneInfo sceneInfo3 = list.get(0);
                zenModeRepository2.setActiveScene(str3, sceneInfo3.getResId());
                return sceneInfo3;
        }
    }

    public DeviceNameFunction(DiscoveryDialogViewModel discoveryDialogViewModel, DiscoveryDevice discoveryDevice, String macAddress) {
        this.kind = 1;
        this.target = discoveryDialogViewModel;
        this.extra = discoveryDevice;
        this.macAddress = macAddress;
    }
}
