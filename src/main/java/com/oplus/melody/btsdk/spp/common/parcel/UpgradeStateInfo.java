/*
 * Carries the progress of one transfer to an earphone between processes as a Parcelable, keyed by
 * the device address. CREATOR builds it through the Parcel constructor, which reads the four
 * fields in the same order writeToParcel writes them. The no-argument constructor leaves the
 * address null and all three numbers at 0 until a caller sets the public fields.
 */
package com.oplus.melody.btsdk.spp.common.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of a transfer to the earphone (firmware OTA, dress/tone files): state, percent done and,
 * once finished, the finish status (0 = success).
 */
public class UpgradeStateInfo implements Parcelable {
    public String mAddress;
    public int mUpgradeState;
    public int mUpgradePercent;
    public int mUpgradeFinishStatus;

    public UpgradeStateInfo() {
    }

    public UpgradeStateInfo(String address, int upgradeState, int upgradePercent, int upgradeFinishStatus) {
        this.mAddress = address;
        this.mUpgradeState = upgradeState;
        this.mUpgradePercent = upgradePercent;
        this.mUpgradeFinishStatus = upgradeFinishStatus;
    }

    /**
     * Reads the address, state, percent and finish status in writeToParcel's order. The three ints
     * carry no tags, so a changed order on one side silently mixes them up.
     */
    protected UpgradeStateInfo(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeInt(mUpgradeState);
        dest.writeInt(mUpgradePercent);
        dest.writeInt(mUpgradeFinishStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpgradeStateInfo> CREATOR = new Creator<UpgradeStateInfo>() {
        @Override
        public UpgradeStateInfo createFromParcel(Parcel in) {
            return new UpgradeStateInfo(in);
        }

        @Override
        public UpgradeStateInfo[] newArray(int size) {
            return new UpgradeStateInfo[size];
        }
    };

    @Override
    public String toString() {
        return "UpgradeStateInfo{state=" + mUpgradeState + ", percent=" + mUpgradePercent + ", finish="
                + mUpgradeFinishStatus + "}";
    }
}
