/*
 * Parcelable bundle of one debug feature type and its per-module log levels, keyed to an earphone
 * address. Each module is a DebugModuleInfo, written and rebuilt through that class's own parcel
 * code. Field order is address, type, then module list, on both the writing and the reading side.
 */
package com.oplus.melody.btsdk.protocol.commands.debug;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Debug-log settings for an earphone: a feature type and the levels of its modules. */
public class DebugFeatureInfo implements Parcelable {
    private String mAddress;
    private int mType;
    /**
     * The initial empty list is always replaced by the constructor argument, so a null argument is
     * stored as null.
     */
    private List<DebugModuleInfo> mDebugModuleList = new ArrayList<>();

    public DebugFeatureInfo(String address, int type, List<DebugModuleInfo> debugModuleList) {
        this.mAddress = address;
        this.mType = type;
        // Stores the given list reference without copying, so later changes by the caller are
        // visible here.
        this.mDebugModuleList = debugModuleList;
    }

    protected DebugFeatureInfo(Parcel in) {
        // Java evaluates the arguments left to right, which reads the address, type and list in
        // exactly the order writeToParcel writes them.
        this(in.readString(), in.readInt(), in.createTypedArrayList(DebugModuleInfo.CREATOR));
    }

    public String getAddress() {
        return mAddress;
    }

    public int getType() {
        return mType;
    }

    public List<DebugModuleInfo> getDebugModuleList() {
        return mDebugModuleList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeInt(mType);
        // Each element is written by its own writeToParcel. A null list is written as a marker
        // that createTypedArrayList turns back into null.
        dest.writeTypedList(mDebugModuleList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DebugFeatureInfo> CREATOR = new Creator<DebugFeatureInfo>() {
        @Override
        public DebugFeatureInfo createFromParcel(Parcel in) {
            return new DebugFeatureInfo(in);
        }

        @Override
        public DebugFeatureInfo[] newArray(int size) {
            return new DebugFeatureInfo[size];
        }
    };

    @Override
    public String toString() {
        return "DebugFeatureInfo{type=" + mType + ", modules=" + mDebugModuleList + "}";
    }
}
