/*
 * Queue entry for the write loop: request id, payload, command bytes, length.
 */
package bluetooth.spp;

public class SppPacket {
    public long requestId;
    public int length;
    public byte[] data;
    public byte[] command;
}
