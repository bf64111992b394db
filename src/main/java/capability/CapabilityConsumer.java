/*
 * Copies an earphone's capability report into its status record. It writes the capability list and
 * the multi-device and account-binding support, and then marks the capabilities ready.
 */
package capability;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import util.Logger2;

/**
 * Applies the capability report of an earphone (event 1048649, "capability init complete") to its
 * record. Kind 4 takes the capability list of the DeviceInfo given at construction and marks the
 * capabilities ready; the event's own DeviceInfo (first argument) is the same report.
 */
public final class CapabilityConsumer implements BiConsumer<DeviceInfo, EarphoneStatus> {
    public final int kind;
    public final DeviceInfo deviceInfo;

    public CapabilityConsumer(DeviceInfo deviceInfo, int kind) {
        this.kind = kind;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void accept(DeviceInfo info, EarphoneStatus status) {
        // The DeviceInfo fixed at construction wins; the event's own argument is used only when
        // none was given.
        DeviceInfo source = this.deviceInfo != null ? this.deviceInfo : info;
        Logger2.debug("EarphoneRepository", "refreshCapability kind=" + this.kind + " capability=" + source.getCapability());
        // The list is copied into a fresh ArrayList, so later changes to the report do not reach
        // the status, and a null list becomes an empty one.
        status.setEarCapability(source.getCapability() != null ? new ArrayList<>(source.getCapability()) : new ArrayList<>());
        status.setSupportMultiDeviceConnect(source.getSupportMultiDeviceConnect());
        status.setSupportBindAccount(source.isSupportBindAccount());
        // Set last, so the ready flag is raised only after every capability field is in place.
        status.setCapabilityReady(true);
    }
}
