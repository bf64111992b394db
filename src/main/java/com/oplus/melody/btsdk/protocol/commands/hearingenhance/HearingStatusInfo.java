/*
 * Immutable Parcelable holding a hearing-test type and its status for one earphone address.
 * EarScanStatusInfo reuses its fields, parcel layout and toString, which is why the parcel
 * constructor is protected rather than private.
 */
package com.oplus.melody.btsdk.protocol.commands.hearingenhance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A status change of a hearing test on the earphone (event 1048621): which test (hearing type)
 * and its status.
 */
public class HearingStatusInfo implements Parcelable {
    private String mAddress;
    private int mHearingType;
    private int mStatus;

    public HearingStatusInfo(String address, int hearingType, int status) {
        this.mAddress = address;
        this.mHearingType = hearingType;
        this.mStatus = status;
    }

    protected HearingStatusInfo(Parcel in) {
        // Java evaluates the arguments left to right, so address, type and status are read in the
        // same order writeToParcel writes them.
        this(in.readString(), in.readInt(), in.readInt());
    }

    public String getAddress() {
        return mAddress;
    }

    public int getHearingType() {
        return mHearingType;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeInt(mHearingType);
        dest.writeInt(mStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HearingStatusInfo> CREATOR = new Creator<HearingStatusInfo>() {
        @Override
        public HearingStatusInfo createFromParcel(Parcel in) {
            return new HearingStatusInfo(in);
        }

        @Override
        public HearingStatusInfo[] newArray(int size) {
            return new HearingStatusInfo[size];
        }
    };

    @Override
    public String toString() {
        // Uses the runtime class name, so a subclass prints its own name, e.g.
        // "EarScanStatusInfo{hearingType=1, status=2}"; the address is left out.
        return getClass().getSimpleName() + "{hearingType=" + mHearingType + ", status=" + mStatus + "}";
    }
}
