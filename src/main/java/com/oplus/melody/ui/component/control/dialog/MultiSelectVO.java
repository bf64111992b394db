/*
 * Value object for the multi-select dialog, written to and rebuilt from a Parcel. writeToParcel
 * and the parcel constructor list the same twelve values in the same order. A new field must be
 * added at the same position in both, or every later value would be read into the wrong field. The
 * string lists use writeStringList and createStringArrayList, so a null list stays null and a
 * rebuilt list is a new ArrayList. The boolean travels as the int 1 or 0.
 */
package com.oplus.melody.ui.component.control.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the noise-control multi-select dialog shows: the rows (entries, their values and
 * summaries), the chosen values, the choose mode and minimum count, the title and button texts and
 * the tip under the list. It is saved in the dialog fragment's state, so it is Parcelable.
 */
public class MultiSelectVO implements Parcelable {
    private String productId;
    private List<String> chooseValue;
    private List<String> entries;
    private List<String> entryValues;
    private List<String> entrySummaries;
    /**
     * The three resource ids stay 0 until set; 0 is never a valid Android resource id.
     */
    private int titleResId;
    private int positiveResId;
    private int negativeResId;
    private int chooseMode;
    /**
     * Stays 0 unless set, and is carried through the parcel unchanged.
     */
    private int minimumChooseCount;
    private String tipValue;
    private boolean cacheTips;

    public MultiSelectVO() {
    }

    protected MultiSelectVO(Parcel in) {
        productId = in.readString();
        // createStringArrayList returns null when null was written, so a dialog restored from
        // saved state keeps a null selection as null rather than empty.
        chooseValue = in.createStringArrayList();
        entries = in.createStringArrayList();
        entryValues = in.createStringArrayList();
        entrySummaries = in.createStringArrayList();
        titleResId = in.readInt();
        positiveResId = in.readInt();
        negativeResId = in.readInt();
        chooseMode = in.readInt();
        minimumChooseCount = in.readInt();
        tipValue = in.readString();
        // Any non-zero int reads as true; writeToParcel only ever writes 1 or 0.
        cacheTips = in.readInt() != 0;
    }

    /**
     * Android looks up this public static CREATOR by name to rebuild the object, for example when
     * the dialog fragment's saved state is restored.
     */
    public static final Creator<MultiSelectVO> CREATOR = new Creator<MultiSelectVO>() {
        @Override
        public MultiSelectVO createFromParcel(Parcel in) {
            return new MultiSelectVO(in);
        }

        @Override
        public MultiSelectVO[] newArray(int size) {
            return new MultiSelectVO[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeStringList(chooseValue);
        dest.writeStringList(entries);
        dest.writeStringList(entryValues);
        dest.writeStringList(entrySummaries);
        dest.writeInt(titleResId);
        dest.writeInt(positiveResId);
        dest.writeInt(negativeResId);
        dest.writeInt(chooseMode);
        dest.writeInt(minimumChooseCount);
        dest.writeString(tipValue);
        dest.writeInt(cacheTips ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 because nothing written here is a file descriptor.
        return 0;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public List<String> getChooseValue() {
        // Returns the stored list itself, not a copy: a caller who changes it changes this
        // object's selection, and the change goes into the next parcel.
        return chooseValue;
    }

    /** The list is copied, so later changes to the caller's list do not reach the dialog. */
    public void setChooseValue(List<String> chooseValue) {
        this.chooseValue = chooseValue == null ? null : new ArrayList<>(chooseValue);
    }

    public List<String> getEntries() {
        return entries;
    }

    /**
     * Unlike setChooseValue, the caller's list is kept as is, so later changes the caller makes to
     * it show up here. The same holds for the value and summary setters.
     */
    public void setEntries(List<String> entries) {
        this.entries = entries;
    }

    public List<String> getEntryValues() {
        return entryValues;
    }

    public void setEntryValues(List<String> entryValues) {
        this.entryValues = entryValues;
    }

    public List<String> getEntrySummaries() {
        return entrySummaries;
    }

    public void setEntrySummaries(List<String> entrySummaries) {
        this.entrySummaries = entrySummaries;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getPositiveResId() {
        return positiveResId;
    }

    public void setPositiveResId(int positiveResId) {
        this.positiveResId = positiveResId;
    }

    public int getNegativeResId() {
        return negativeResId;
    }

    public void setNegativeResId(int negativeResId) {
        this.negativeResId = negativeResId;
    }

    public int getChooseMode() {
        return chooseMode;
    }

    public void setChooseMode(int chooseMode) {
        this.chooseMode = chooseMode;
    }

    public int getMinimumChooseCount() {
        return minimumChooseCount;
    }

    public void setMinimumChooseCount(int minimumChooseCount) {
        this.minimumChooseCount = minimumChooseCount;
    }

    public String getTipValue() {
        return tipValue;
    }

    public void setTipValue(String tipValue) {
        this.tipValue = tipValue;
    }

    public boolean isCacheTips() {
        return cacheTips;
    }

    public void setCacheTips(boolean cacheTips) {
        this.cacheTips = cacheTips;
    }
}
