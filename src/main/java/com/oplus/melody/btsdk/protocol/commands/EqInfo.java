/*
 * Mutable holder for one equalizer preset, filled field by field through setters. Nothing ties the
 * fields together. Keeping mNameLength in step with mName, and mFrequency in step with mDbValue,
 * is left to the code that fills it.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;
import java.util.Arrays;

/** One equalizer preset of the earphone: id, name, value range and the gain per frequency band. */
public class EqInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mEqId;
    /**
     * An int rather than a boolean, stored as given with no range check.
     */
    private int mIsSelected;
    private int mMinValue;
    private int mMaxValue;
    private int mNameLength;
    private String mName;
    /**
     * Paired with mDbValue band by band as the class comment describes. Nothing checks that the
     * two arrays have the same length.
     */
    private int[] mFrequency;
    private int[] mDbValue;

    public int getEqId() {
        return mEqId;
    }

    public void setEqId(int eqId) {
        this.mEqId = eqId;
    }

    public int getIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(int isSelected) {
        this.mIsSelected = isSelected;
    }

    public int getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        this.mMinValue = minValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        this.mMaxValue = maxValue;
    }

    public int getNameLength() {
        return mNameLength;
    }

    public void setNameLength(int nameLength) {
        this.mNameLength = nameLength;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int[] getFrequency() {
        return mFrequency;
    }

    /**
     * Both arrays are stored and returned by reference, so editing a returned array changes this
     * preset.
     */
    public void setFrequency(int[] frequency) {
        this.mFrequency = frequency;
    }

    public int[] getDbValue() {
        return mDbValue;
    }

    public void setDbValue(int[] dbValue) {
        this.mDbValue = dbValue;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset array, so toString also works before the
        // setters run.
        return "EqInfo{id=" + mEqId + ", selected=" + mIsSelected + ", name=" + mName + ", freq=" + Arrays.toString(mFrequency)
                + ", db=" + Arrays.toString(mDbValue) + '}';
    }
}
