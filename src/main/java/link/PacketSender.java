/*
 * Callers can tell an accepted write from a refused one by the return code before any callback
 * arrives.
 */
package link;

import app.spp.ResultCallback;
import protocol.packet.Packet;

/**
 * Writes one chunk of a packet to the device connection. Returns 10 when the write is pending
 * (the callback will tell the result) and a negative code when nothing was written.
 */
public interface PacketSender {
    int send(DataProcessor processor, Packet packet, byte[] data, ResultCallback<Void> callback);
}
