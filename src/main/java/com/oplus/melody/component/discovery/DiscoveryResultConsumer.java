/*
 * Handles a loaded DiscoveryConfig in one of two ways by kind: binding a recycler item's image, or
 * refreshing the battery shown by the connected dialog state. The constructor types the second
 * value as BeanCopier while the branches cast it to an item or a device, so those classes must be
 * BeanCopier subtypes.
 */
package com.oplus.melody.component.discovery;

import diagnosis.BeanCopier;
import app.model.card.DiscoveryStates;
import app.model.card.StateImageRes;
import com.oplus.melody.model.zipdata.MelodyResourceDO;
import util.Logger2;

import java.util.function.Consumer;

public final class DiscoveryResultConsumer implements Consumer {
    public final int kind;
    public final Object value;
    public final Object value2;

    public DiscoveryResultConsumer(Object value, BeanCopier value2, int kind) {
        this.kind = kind;
        this.value = value;
        this.value2 = value2;
    }

    @Override
    public final void accept(Object object) {
        switch (this.kind) {
            case 0: {
                DiscoveryRecycleViewHolder discoveryRecycleViewHolder = (DiscoveryRecycleViewHolder) this.value;
                DiscoveryRecycleItemVO discoveryRecycleItemVO = (DiscoveryRecycleItemVO) this.value2;
                DiscoveryConfig deviceConfig = (DiscoveryConfig) object;
                // The null checks walk config, discovery states, ready state and image; any gap
                // binds with a null resource, which shows only the type placeholder.
                if (deviceConfig != null) {
                    DiscoveryStates discoveryStates = deviceConfig.getDiscoveryStates();
                    if (discoveryStates != null) {
                        StateImageRes readyState = discoveryStates.getReadyState();
                        if (readyState != null) {
                            MelodyResourceDO imageRes = readyState.getImageRes();
                            if (imageRes != null) {
                                discoveryRecycleViewHolder.bindResource(imageRes, deviceConfig, discoveryRecycleItemVO);
                                return;
                            }
                        }
                    }
                }
                // Reached with a possibly null config, which is still passed on as the device
                // info.
                discoveryRecycleViewHolder.bindResource(null, deviceConfig, discoveryRecycleItemVO);
                return;
            }
            default: {
                DiscoveryDialogActivity.ConnectedViewState connectedViewState = (DiscoveryDialogActivity.ConnectedViewState) this.value;
                DiscoveryDevice discoveryDevice = (DiscoveryDevice) this.value2;
                DiscoveryConfig deviceConfig = (DiscoveryConfig) object;
                // The battery is only updated when this device still equals the state's device and
                // its battery differs from what is shown.
                if (discoveryDevice.equals(connectedViewState.getDevice())) {
                    if (discoveryDevice.isBatteryEquals(connectedViewState.batteryInfo)) {
                        Logger2.debug("DiscoveryDialogActivity", "onBindEarphone IGNORE_BATTERY because same");
                    } else {
                        connectedViewState.updateBattery(discoveryDevice, deviceConfig);
                    }
                } else {
                    Logger2.debug("DiscoveryDialogActivity", "onBindEarphone IGNORE_BATTERY because earphone changed");
                }
                return;
            }
        }
    }
}
