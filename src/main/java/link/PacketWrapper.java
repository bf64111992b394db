package link;

import java.util.List;

import app.frame.FrameData;

/**
 * Link-layer framing of one device session (OPO V1 frames for SPP and SPP-over-GATT devices,
 * a pass-through for others). The session wraps each outgoing packet into frames and splices the
 * received byte stream back into frames.
 */
public interface PacketWrapper {
    /** Product type of the packets that follow (101 SPP, 102 GATT); changes the frame size. */
    void setDeviceType(int deviceType);

    /** Pause in milliseconds between two written chunks. */
    int getTimeout();

    /** Largest chunk handed to the connection in one write. */
    int getMaxLength();

    /** Parses one received frame; null when it is not a valid frame. */
    FrameData parseResponsePacket(byte[] data);

    /** Cuts a received chunk into whole frames, keeping a partial frame for the next chunk. */
    List<byte[]> spliceMtuPackage(byte[] data);

    /** Splits one outgoing packet into frames. */
    List<byte[]> splitData(byte[] data);

    /** Drops any partial frame kept between chunks. */
    void reset();
}
