/*
 * Immutable snapshot of the bass engine's current value together with its minimum and maximum. All
 * three are set only through the constructor and read through getters.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;

/** Bass engine level of the earphone and its range. */
public class BassEngineInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mCurrentValue;
    private final int mMinValue;
    private final int mMaxValue;

    /**
     * Nothing checks that minValue <= currentValue <= maxValue, so the values are stored as given.
     */
    public BassEngineInfo(int currentValue, int minValue, int maxValue) {
        this.mCurrentValue = currentValue;
        this.mMinValue = minValue;
        this.mMaxValue = maxValue;
    }

    public int getCurrentValue() {
        return mCurrentValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    @Override
    public String toString() {
        return "BassEngineInfo{current=" + mCurrentValue + ", min=" + mMinValue + ", max=" + mMaxValue + '}';
    }
}
