/*
 * Parcelable pair of a firmware module id and the log level for it, used as an element of a
 * feature's module list. It has no setters, and the two ints travel through a parcel in the order
 * module, then level.
 */
package com.oplus.melody.btsdk.protocol.commands.debug;

import android.os.Parcel;
import android.os.Parcelable;

/** One firmware module and the log level it should use (command 3844). */
public class DebugModuleInfo implements Parcelable {
    private int mModule;
    private int mLevel;

    public DebugModuleInfo(int module, int level) {
        this.mModule = module;
        this.mLevel = level;
    }

    protected DebugModuleInfo(Parcel in) {
        // Left-to-right argument evaluation reads module before level, matching writeToParcel;
        // swapping either side would silently swap the two values.
        this(in.readInt(), in.readInt());
    }

    public int getModule() {
        return mModule;
    }

    public int getLevel() {
        return mLevel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mModule);
        dest.writeInt(mLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DebugModuleInfo> CREATOR = new Creator<DebugModuleInfo>() {
        @Override
        public DebugModuleInfo createFromParcel(Parcel in) {
            return new DebugModuleInfo(in);
        }

        @Override
        public DebugModuleInfo[] newArray(int size) {
            return new DebugModuleInfo[size];
        }
    };

    @Override
    public String toString() {
        return "DebugModuleInfo{module=" + mModule + ", level=" + mLevel + "}";
    }
}
