/*
 * Both calls name the device they concern. A send has no return value, so its result reaches the
 * caller only through the ResultCallback.
 */
package link;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import app.spp.ResultCallback;
import protocol.packet.Packet;

/**
 * The session of one device above its connection: packets go out through sendData, bytes read
 * from the connection come in through receiveData.
 */
public interface DeviceSession {
    void sendData(DeviceInfo deviceInfo, Packet packet, ResultCallback<Void> callback);

    void receiveData(DeviceInfo deviceInfo, byte[] data);
}
