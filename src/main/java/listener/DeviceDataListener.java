/*
 * Declares a callback that receives raw data bytes along with the device they came from.
 */
package listener;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

public interface DeviceDataListener {
    void onDataReceived(DeviceInfo deviceInfo, byte[] data);
}
