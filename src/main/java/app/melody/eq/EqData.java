/*
 * Bean for one EQ preset: its id, selection flag, name, dB limits and per-band arrays. It converts
 * to and from EqInfo in both directions. Both conversions copy the arrays, and a null array
 * becomes an empty one, so an EqData and its EqInfo never share an array. The plain getters and
 * setters store and return the caller's arrays as they are.
 */
package app.melody.eq;

import com.oplus.melody.btsdk.protocol.commands.EqInfo;

import java.util.Arrays;

import diagnosis.BeanCopier;

public class EqData extends BeanCopier {
    private int mEqId;

    private int mIsSelected;

    private int[] mDbValue;

    private int[] mFrequency;

    private String mName;

    /**
     * Stays 0 unless it is set or copied from an EqInfo.
     */
    private int mNameLength = 0;

   
    private int mMaxValue;

    
    private int mMinValue;

    public EqData() {}

    /**
     * Returns an empty array for null, so the conversions never carry a null band list.
     */
    private static int[] copyOf(int[] arr) {
        if (arr == null) {
            return new int[0];
        }
        return Arrays.copyOf(arr, arr.length);
    }

    /**
     * Returns the stored array itself, so changes made through it alter this object.
     */
    public int[] getDbValue() {
        return this.mDbValue;
    }

    public int getEqId() {
        return this.mEqId;
    }

    public int[] getFrequency() {
        return this.mFrequency;
    }

    public int getIsSelected() {
        return this.mIsSelected;
    }

    public int getMaxValue() {
        return this.mMaxValue;
    }

    public int getMinValue() {
        return this.mMinValue;
    }

    public String getName() {
        return this.mName;
    }

    public int getNameLength() {
        return this.mNameLength;
    }

    public void setDbValue(int[] iArr) {
        this.mDbValue = iArr;
    }

    public void setEqId(int eqId) {
        this.mEqId = eqId;
    }

    public void setFrequency(int[] iArr) {
        this.mFrequency = iArr;
    }

    public void setIsSelected(int isSelected) {
        this.mIsSelected = isSelected;
    }

    public void setMaxValue(int maxValue) {
        this.mMaxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.mMinValue = minValue;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNameLength(int nameLength) {
        this.mNameLength = nameLength;
    }

    /**
     * Builds a fresh EqInfo from the fields. The frequency and dB arrays are copied, so later
     * edits to this object do not reach the EqInfo that was sent.
     */
    public EqInfo toEqInfo() {
        EqInfo eqInfo = new EqInfo();
        eqInfo.setIsSelected(this.mIsSelected);
        eqInfo.setMinValue(this.mMinValue);
        eqInfo.setMaxValue(this.mMaxValue);
        eqInfo.setEqId(this.mEqId);
        eqInfo.setNameLength(this.mNameLength);
        eqInfo.setName(this.mName);
        eqInfo.setFrequency(copyOf(this.mFrequency));
        eqInfo.setDbValue(copyOf(this.mDbValue));
        return eqInfo;
    }

    /**
     * The reverse of toEqInfo(): scalar fields are read directly and the arrays are copied; a null
     * array from eqInfo becomes empty.
     */
    public EqData(EqInfo eqInfo) {
        this.mIsSelected = eqInfo.getIsSelected();
        this.mMinValue = eqInfo.getMinValue();
        this.mMaxValue = eqInfo.getMaxValue();
        this.mEqId = eqInfo.getEqId();
        this.mNameLength = eqInfo.getNameLength();
        this.mName = eqInfo.getName();
        this.mFrequency = copyOf(eqInfo.getFrequency());
        this.mDbValue = copyOf(eqInfo.getDbValue());
    }
}
