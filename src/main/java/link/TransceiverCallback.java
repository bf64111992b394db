/*
 * The processor that reassembled the packet is passed along, so one callback can serve several
 * processors.
 */
package link;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

/**
 * Receives each complete packet a DataProcessor has reassembled.
 */
public interface TransceiverCallback {
    void onReceived(DataProcessor processor, DeviceInfo deviceInfo, byte[] data);
}
