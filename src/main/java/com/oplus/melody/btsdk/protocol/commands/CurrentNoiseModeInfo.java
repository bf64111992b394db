/*
 * Holds the active noise-control mode, either decoded from a packet or set later through
 * setCurrentNoiseReductionModeValue. mType starts at 1 and changes only through setType, never
 * through the decoder.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;

/**
 * The noise-control mode in use. Packet form after the object type byte: mode index, then an
 * optional flag byte (1 = the value was set by the user on the earphone).
 */
public class CurrentNoiseModeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mType = 1;
    private int mCurrentNoiseReductionModeIndex;
    private boolean mSetByUser;

    public CurrentNoiseModeInfo() {
    }

    /**
     * Decoding is lenient. Null data or an offset past the end leaves index 0 and setByUser false,
     * and a missing flag byte leaves setByUser false. For example, data {3} at offset 0 gives
     * index 3 and byUser false.
     */
    public CurrentNoiseModeInfo(int offset, byte[] data) {
        if (data != null && offset < data.length) {
            this.mCurrentNoiseReductionModeIndex = data[offset] & 0xFF;
            if (offset + 1 < data.length) {
                // Only exactly 1 counts as true, so a flag byte of 2 reads as false.
                this.mSetByUser = data[offset + 1] == 1;
            }
        }
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getCurrentNoiseReductionModeIndex() {
        return mCurrentNoiseReductionModeIndex;
    }

    public boolean isSetByUser() {
        return mSetByUser;
    }

    public void setCurrentNoiseReductionModeValue(int index, boolean setByUser) {
        this.mCurrentNoiseReductionModeIndex = index;
        this.mSetByUser = setByUser;
    }

    @Override
    public String toString() {
        return "CurrentNoiseModeInfo{type=" + mType + ", index=" + mCurrentNoiseReductionModeIndex + ", byUser=" + mSetByUser + '}';
    }
}
