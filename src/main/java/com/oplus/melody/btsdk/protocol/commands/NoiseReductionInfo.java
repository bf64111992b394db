/*
 * Decodes a noise-reduction state from four consecutive bytes of a received buffer and keeps them
 * as read-only ints. Being Serializable, the decoded object can be passed on as it is.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;

/**
 * Noise reduction switch state. Packet form from offset: object type, action, level, then the
 * bit mask of supported modes.
 */
public class NoiseReductionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mType;
    private int mAction;
    private int mLevel;
    private int mSupportNoiseReductionMode;

    /**
     * Each byte is read only when its index lies inside the array, so a short packet leaves the
     * later fields at 0 and a null array leaves all four at 0. Masking with 0xFF reads a byte 0xFF
     * as 255 rather than -1; for example, a two-byte array at offset 0 sets type and action and
     * leaves level and supported modes at 0.
     */
    public NoiseReductionInfo(int offset, byte[] data) {
        if (data == null) {
            return;
        }
        if (offset < data.length) {
            mType = data[offset] & 0xFF;
        }
        if (offset + 1 < data.length) {
            mAction = data[offset + 1] & 0xFF;
        }
        if (offset + 2 < data.length) {
            mLevel = data[offset + 2] & 0xFF;
        }
        if (offset + 3 < data.length) {
            mSupportNoiseReductionMode = data[offset + 3] & 0xFF;
        }
    }

    public int getType() {
        return mType;
    }

    public int getAction() {
        return mAction;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getSupportNoiseReductionMode() {
        return mSupportNoiseReductionMode;
    }

    @Override
    public String toString() {
        return "NoiseReductionInfo{type=" + mType + ", action=" + mAction + ", level=" + mLevel + ", support=" + mSupportNoiseReductionMode + '}';
    }
}
