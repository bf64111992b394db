/*
 * Immutable holder for one decoded spine-health record. The three ints are set once in the
 * constructor and only read afterwards. Serializable lets records be stored or passed on whole,
 * with no range checks on the values.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;

/** One spine-health record the earphone kept: when (seconds), what kind and the measured value. */
public class SpineHistoryDataInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mTime;
    private final int mType;
    private final int mValue;

    public SpineHistoryDataInfo(int time, int type, int value) {
        this.mTime = time;
        this.mType = type;
        this.mValue = value;
    }

    public int getTime() {
        return mTime;
    }

    public int getType() {
        return mType;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "SpineHistoryDataInfo{time=" + mTime + ", type=" + mType + ", value=" + mValue + '}';
    }
}
