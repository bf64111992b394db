/*
 * Result of one ear-scan step, filled through the constructor or setters. The address is not a
 * constructor argument, so setAddress must be called separately. The object crosses processes as a
 * Parcelable. equals and hashCode compare action, unique id and result bytes by content but ignore
 * the address, so equal results from two devices are equal.
 */
package com.oplus.melody.btsdk.protocol.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A result of the earphone's ear scan (hearing enhancement): the action it answers, the unique id
 * of the scan and the raw result bytes. Sent to the app as event 1048645 / 1048646.
 */
public class EarScanResult implements Parcelable {
    private String mAddress;
    private int mAction;
    private int mUniqueId;
    private byte[] mResultData;

    public EarScanResult() {
    }

    public EarScanResult(int action, int uniqueId, byte[] resultData) {
        this.mAction = action;
        this.mUniqueId = uniqueId;
        this.mResultData = resultData;
    }

    /**
     * Field order must match writeToParcel: address, action, uniqueId, then result bytes.
     */
    protected EarScanResult(Parcel in) {
        this.mAddress = in.readString();
        this.mAction = in.readInt();
        this.mUniqueId = in.readInt();
        this.mResultData = in.createByteArray();
    }

    public static final Creator<EarScanResult> CREATOR = new Creator<EarScanResult>() {
        @Override
        public EarScanResult createFromParcel(Parcel in) {
            return new EarScanResult(in);
        }

        @Override
        public EarScanResult[] newArray(int size) {
            return new EarScanResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAddress);
        dest.writeInt(this.mAction);
        dest.writeInt(this.mUniqueId);
        dest.writeByteArray(this.mResultData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public int getUniqueId() {
        return mUniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.mUniqueId = uniqueId;
    }

    /**
     * Returns the internal array itself, so a caller changing it also changes what equals and
     * hashCode see.
     */
    public byte[] getResultData() {
        return mResultData;
    }

    public void setResultData(byte[] resultData) {
        this.mResultData = resultData;
    }

    @Override
    public String toString() {
        // Logs only the length of the result bytes, not their contents, and counts null as 0.
        return "EarScanResult{action=" + mAction + ", uniqueId=" + mUniqueId + ", dataLength="
                + (mResultData == null ? 0 : mResultData.length) + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EarScanResult)) {
            return false;
        }
        EarScanResult other = (EarScanResult) o;
        // Arrays.equals treats two null arrays as equal and otherwise compares element by element.
        // The address takes no part.
        return mAction == other.mAction && mUniqueId == other.mUniqueId && Arrays.equals(mResultData, other.mResultData);
    }

    @Override
    public int hashCode() {
        // Combines the same fields equals uses. For example, action 1, uniqueId 2 and null data
        // give 31 * (31 + 2) + 0 = 1023.
        return 31 * (31 * mAction + mUniqueId) + Arrays.hashCode(mResultData);
    }
}
