package connection;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import link.DeviceSession;

/**
 * The session side of the SDK link layer (DeviceConnectionImpl): one DeviceSession per device
 * address above the connections of its ConnectionManager.
 */
public interface DeviceConnectionBase {
    /** The session of the device, created on first use; null when the device cannot have one. */
    DeviceSession getOrCreateDevice(DeviceInfo deviceInfo);
}
