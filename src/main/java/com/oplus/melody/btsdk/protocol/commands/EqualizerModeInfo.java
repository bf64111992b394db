/*
 * Immutable single mode value, given directly or read as one unsigned byte from a packet.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;

/** The equalizer mode in use. Packet form: one mode byte at the offset. */
public class EqualizerModeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mEqualizerModeType;

    public EqualizerModeInfo(int mode) {
        this.mEqualizerModeType = mode;
    }

    public EqualizerModeInfo(int offset, byte[] data) {
        // Delegates to the int constructor after masking, so byte 0xFF becomes 255 rather than -1.
        // offset must lie inside data.
        this(data[offset] & 0xFF);
    }

    public int getEqualizerModeType() {
        return mEqualizerModeType;
    }

    @Override
    public String toString() {
        return "EqualizerModeInfo{mode=" + mEqualizerModeType + '}';
    }
}
