/*
 * Mutable hearing-enhancement record. It is built empty, filled through the setters and then
 * passed across processes as a Parcelable. The detection points are HearingDetectingInfo objects
 * written as a typed list, so each point is parcelled by its own code. Field order is address,
 * uid, name, then points, on both the writing and the reading side.
 */
package com.oplus.melody.btsdk.protocol.commands.hearingenhance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A hearing-enhancement record reported by the earphone (event 1048623): its uid, name and the
 * detection points it was built from.
 */
public class HearingEnhancementInfo implements Parcelable {
    private String mAddress;
    private String mUid;
    private String mName;
    /**
     * Starts empty, but the setter stores whatever it gets, including null. A null list is written
     * as a marker that createTypedArrayList reads back as null.
     */
    private List<HearingDetectingInfo> mHearingDetectingInfoList = new ArrayList<>();

    public HearingEnhancementInfo() {
    }

    /**
     * Reads the three strings and then the list in the order writeToParcel writes them.
     */
    protected HearingEnhancementInfo(Parcel in) {
        this.mAddress = in.readString();
        this.mUid = in.readString();
        this.mName = in.readString();
        this.mHearingDetectingInfoList = in.createTypedArrayList(HearingDetectingInfo.CREATOR);
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public List<HearingDetectingInfo> getHearingDetectingInfoList() {
        return mHearingDetectingInfoList;
    }

    public void setHearingDetectingInfoList(List<HearingDetectingInfo> list) {
        // Keeps the caller's reference without copying, so changes made to that list afterwards
        // show up here.
        this.mHearingDetectingInfoList = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeString(mUid);
        dest.writeString(mName);
        dest.writeTypedList(mHearingDetectingInfoList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HearingEnhancementInfo> CREATOR = new Creator<HearingEnhancementInfo>() {
        @Override
        public HearingEnhancementInfo createFromParcel(Parcel in) {
            return new HearingEnhancementInfo(in);
        }

        @Override
        public HearingEnhancementInfo[] newArray(int size) {
            return new HearingEnhancementInfo[size];
        }
    };

    @Override
    public String toString() {
        // Each point is printed by HearingDetectingInfo.toString; the address is left out.
        return "HearingEnhancementInfo{uid=" + mUid + ", name=" + mName + ", points=" + mHearingDetectingInfoList + "}";
    }
}
