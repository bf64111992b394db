package app.command;

import protocol.packet.Packet;

/**
 * Sends packets to a connected earphone. The SDK managers (poll, notification, upgrade) hold the
 * headset core service through this type.
 */
public interface CommandSender {

    /** Sends a packet that needs no confirm from the device. */
    void sendPacket(String address, Packet packet);

    /** Sends a command packet; the answer comes back through the receive path. */
    void sendCommand(String address, Packet packet);
}
