/*
 * Holds one hearing-detection point and converts it both ways between ints and the 3-byte wire
 * form, and to and from a parcel. The byte constructor decodes incoming data, getData encodes
 * outgoing data, and only the dB byte is treated as signed.
 */
package com.oplus.melody.btsdk.protocol.commands.hearingenhance;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hearing-detection point as the earphone exchanges it: 3 bytes, the ear (device type), the
 * tested frequency index (type) and the threshold in dB.
 */
public class HearingDetectingInfo implements Parcelable {
    /**
     * Size of the array getData returns and of the array the byte constructor expects.
     */
    public static final int LENGTH = 3;

    private int mDeviceType;
    private int mType;
    private int mDbValue;

    public HearingDetectingInfo(int deviceType, int type, int dbValue) {
        this.mDeviceType = deviceType;
        this.mType = type;
        this.mDbValue = dbValue;
    }

    /** Parses the 3-byte form; missing bytes count as 0. The dB byte is signed. */
    public HearingDetectingInfo(byte[] data) {
        if (data != null) {
            this.mDeviceType = data.length > 0 ? data[0] & 0xFF : 0;
            this.mType = data.length > 1 ? data[1] & 0xFF : 0;
            this.mDbValue = data.length > 2 ? data[2] : 0;
        }
    }

    /**
     * Reads the three ints in the order writeToParcel writes them.
     */
    protected HearingDetectingInfo(Parcel in) {
        this.mDeviceType = in.readInt();
        this.mType = in.readInt();
        this.mDbValue = in.readInt();
    }

    /** The 3-byte form sent to the earphone. */
    public byte[] getData() {
        // Each cast keeps only the low 8 bits, so a dbValue of -10 goes out as 0xF6 and reads back
        // as -10. Values outside one byte wrap; for example, a type of 256 is sent as 0.
        return new byte[]{(byte) mDeviceType, (byte) mType, (byte) mDbValue};
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getType() {
        return mType;
    }

    public int getDbValue() {
        return mDbValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDeviceType);
        dest.writeInt(mType);
        dest.writeInt(mDbValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HearingDetectingInfo> CREATOR = new Creator<HearingDetectingInfo>() {
        @Override
        public HearingDetectingInfo createFromParcel(Parcel in) {
            return new HearingDetectingInfo(in);
        }

        @Override
        public HearingDetectingInfo[] newArray(int size) {
            return new HearingDetectingInfo[size];
        }
    };

    @Override
    public String toString() {
        return "HearingDetectingInfo{deviceType=" + mDeviceType + ", type=" + mType + ", dbValue=" + mDbValue + "}";
    }
}
