/*
 * The DeviceInfo travels with every call in both directions. A sent packet's outcome comes back
 * only through its ResultCallback, never as a return value.
 */
package link;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import app.spp.ResultCallback;
import protocol.packet.Packet;

/**
 * Turns packets into framed chunks for the connection (through a PacketSender) and received
 * chunks back into packets (through a TransceiverCallback).
 */
public interface DataProcessor {
    void sendMessage(DeviceInfo deviceInfo, Packet packet, ResultCallback<Void> callback);

    void receiveMessage(DeviceInfo deviceInfo, byte[] data);

    /** Drops everything still queued in either direction. */
    void cleanMessage();
}
