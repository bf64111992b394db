/*
 * Immutable noise-mode index decoded from one unsigned packet byte.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;

/** The mode chosen by intelligent (adaptive) noise control. Packet form: mode index byte. */
public class IntelligentNoiseModeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mCurrentNoiseReductionModeIndex;

    public IntelligentNoiseModeInfo(int offset, byte[] data) {
        // Null data or an offset at or past the end gives -1, which no real byte value 0..255 can
        // produce, so callers can tell the value is missing.
        this.mCurrentNoiseReductionModeIndex = data != null && offset < data.length ? data[offset] & 0xFF : -1;
    }

    public int getCurrentNoiseReductionModeIndex() {
        return mCurrentNoiseReductionModeIndex;
    }

    @Override
    public String toString() {
        return "IntelligentNoiseModeInfo{index=" + mCurrentNoiseReductionModeIndex + '}';
    }
}
