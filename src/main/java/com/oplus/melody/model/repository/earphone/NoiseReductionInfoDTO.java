/*
 * Stores the noise reduction values read from an earphone and answers two questions about the
 * supported-mode bit mask: whether any bit is set, and whether one given bit is set.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

/**
 * Noise reduction state the earphone reports: action, type, level and the modes it supports.
 */
public class NoiseReductionInfoDTO extends BeanCopier {
    private int mAction;
    private int mType;
    private int mLevel;
    /** Bit mask of the supported noise reduction modes, as the earphone reports it. */
    private int mSupportNoiseReductionMode;

    public int getAction() {
        return this.mAction;
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public int getType() {
        return this.mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getLevel() {
        return this.mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public int getSupportNoiseReductionMode() {
        return this.mSupportNoiseReductionMode;
    }

    public void setSupportNoiseReductionMode(int supportNoiseReductionMode) {
        this.mSupportNoiseReductionMode = supportNoiseReductionMode;
    }

    /**
     * True when the earphone reported at least one selectable noise reduction mode.
     */
    public boolean isNoiseReductionModeInfo() {
        // Any non-zero mask counts, including one whose only set bit is the sign bit 31.
        return this.mSupportNoiseReductionMode != 0;
    }

    /**
     * True when the mode of the given protocol index is among the supported modes (bit
     * protocolIndex of the mask).
     */
    public boolean isSupportNoiseReductionModeValue(int protocolIndex) {
        // The range check keeps the shift meaningful, because Java takes int shift distances
        // modulo 32, so without it index 33 would test bit 1. Example: mask 0b0101 gives true for
        // 0 and 2, false for 1, and false for -1 or 32.
        return protocolIndex >= 0 && protocolIndex < Integer.SIZE && (this.mSupportNoiseReductionMode & (1 << protocolIndex)) != 0;
    }
}
