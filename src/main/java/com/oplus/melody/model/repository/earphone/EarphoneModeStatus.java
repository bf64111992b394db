/*
 * Tracks a type code plus an on/off flag per noise reduction mode, keyed by an int mode id; a mode
 * that was never set reads as off.
 */
package com.oplus.melody.model.repository.earphone;

import android.util.SparseBooleanArray;

import diagnosis.BeanCopier;

public class EarphoneModeStatus extends BeanCopier {
    private int mType;
    /**
     * Sparse map from mode id to its opened flag; putting the same mode again overwrites the
     * earlier flag.
     */
    private final SparseBooleanArray mOpenNoiseReductionMode = new SparseBooleanArray();

    public int getType() {
        return this.mType;
    }

    public boolean isNoiseReductionModeOpened(int i) {
        return this.mOpenNoiseReductionMode.get(i, false);
    }

    public void setCurrentNoiseReductionModeValue(int i, boolean z) {
        this.mOpenNoiseReductionMode.put(i, z);
    }

    public void setType(int type) {
        this.mType = type;
    }
}
