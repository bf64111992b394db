/*
 * Describes one supported Bluetooth device: its id, name, brand, type, minimum RSSI, UUID, SPP
 * support flag and default colour. It can be sent across processes as a Parcelable. The Parcel
 * constructor and writeToParcel handle the eight fields in one fixed order. Changing or adding a
 * field means updating both methods in step, or every later value will be read from the wrong
 * position.
 */
package com.oplus.melody.btsdk.manager.support;

import android.os.Parcel;
import android.os.Parcelable;

import diagnosis.BeanCopier;

public class SupportDeviceConfig extends BeanCopier implements Parcelable {
    public final String mId;
    public final String mName;
    public final String mBrand;
    public final String mType;
    /**
     * An int signal-strength limit, carried unchanged through parcelling.
     */
    public final int mMinRssi;
    public final String mUuid;
    public final boolean mIsSupportSpp;
    public final int mDefaultColor;

    public SupportDeviceConfig(String id, String name, String brand, String type, int minRssi, String uuid, boolean isSupportSpp, int defaultColor) {
        this.mId = id;
        this.mName = name;
        this.mBrand = brand;
        this.mType = type;
        this.mMinRssi = minRssi;
        this.mUuid = uuid;
        this.mIsSupportSpp = isSupportSpp;
        this.mDefaultColor = defaultColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays. It calls the Parcel constructor below.
     */
    public static final Parcelable.Creator<SupportDeviceConfig> CREATOR = new Parcelable.Creator<SupportDeviceConfig>() {
        @Override
        public SupportDeviceConfig createFromParcel(Parcel parcel) {
            return new SupportDeviceConfig(parcel);
        }

        @Override
        public SupportDeviceConfig[] newArray(int size) {
            return new SupportDeviceConfig[size];
        }
    };

    public SupportDeviceConfig(Parcel parcel) {
        this.mId = parcel.readString();
        this.mName = parcel.readString();
        this.mBrand = parcel.readString();
        this.mType = parcel.readString();
        this.mMinRssi = parcel.readInt();
        this.mUuid = parcel.readString();
        // The boolean travels as one byte. The reader treats any non-zero byte as true, which
        // matches the 1 or 0 that writeToParcel writes.
        this.mIsSupportSpp = parcel.readByte() != 0;
        this.mDefaultColor = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mName);
        out.writeString(mBrand);
        out.writeString(mType);
        out.writeInt(mMinRssi);
        out.writeString(mUuid);
        out.writeByte((byte) (mIsSupportSpp ? 1 : 0));
        out.writeInt(mDefaultColor);
    }
}
