package device.connection2;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

/**
 * Owns the device connections (DeviceInteractionImpl) and turns their callbacks into
 * connection-state events for the registered listeners.
 */
public interface ConnectionManager {
    /** Asks the connection of the device to disconnect; it stays known until disconnect. */
    void disconnectDevice(DeviceInfo deviceInfo);

    /** Disconnects, releases and forgets the connection of the device. */
    void disconnect(DeviceInfo deviceInfo);
}
