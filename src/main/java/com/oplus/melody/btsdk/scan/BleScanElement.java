/*
 * Plain holder whose public fields the scanner sets directly; they are copied field by field into
 * and out of a Parcel. The only logic is isBoxClose, which combines the support flag with one
 * status bit.
 */
package com.oplus.melody.btsdk.scan;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An earphone found by the LE scan, parsed from its advertisement (app.scan.ScanManager):
 * product id (and colour), pairing state, earbud/box status and battery levels. Sent to the
 * service's clients inside a BluetoothReceiveData, so it is Parcelable.
 */
public class BleScanElement implements Parcelable {
    /** Bit of the advertised earbuds status: the box cover is closed (same bit as the SPP status). */
    public static final int STATUS_BOX_COVER_CLOSED = 0x04;

    /**
     * May be null, which writeParcelable and readParcelable carry through as null.
     */
    public BluetoothDevice mDevice;
    public String mMacAddress;
    public String mName;
    public int mRssi;
    /** Advertisement flag bits (fast-pair flag etc.). */
    public int mFlag;
    /** 1 = current advertisement format. */
    public int mType;
    /** Pairing state of the earphone; 2 = ready to connect. */
    public int mState;
    public int mProductId;
    public int mColor;
    public boolean mIsSupportEarBudsStatus;
    public int mEarbudsStatus;
    /** Left, right and box battery, one byte each. */
    public int mBatteryStatus;

    /**
     * Leaves every field at its Java default until the scanner fills the public fields.
     */
    public BleScanElement() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go in at the same position
     * in both methods, or every later field is read shifted.
     */
    protected BleScanElement(Parcel in) {
        this.mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.mMacAddress = in.readString();
        this.mName = in.readString();
        this.mRssi = in.readInt();
        this.mFlag = in.readInt();
        this.mType = in.readInt();
        this.mState = in.readInt();
        this.mProductId = in.readInt();
        this.mColor = in.readInt();
        // The boolean travels as an int (1 or 0), and any non-zero int reads back as true.
        this.mIsSupportEarBudsStatus = in.readInt() != 0;
        this.mEarbudsStatus = in.readInt();
        this.mBatteryStatus = in.readInt();
    }

    /** True when the advertisement carries the earbuds status and it says the box is closed. */
    public boolean isBoxClose() {
        // Without the support flag the status is ignored. Status 0x06 gives true only when
        // mIsSupportEarBudsStatus is set, because 0x06 & 0x04 is 0x04; status 0x02 always gives
        // false.
        return this.mIsSupportEarBudsStatus && (this.mEarbudsStatus & STATUS_BOX_COVER_CLOSED) != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.mDevice, flags);
        out.writeString(this.mMacAddress);
        out.writeString(this.mName);
        out.writeInt(this.mRssi);
        out.writeInt(this.mFlag);
        out.writeInt(this.mType);
        out.writeInt(this.mState);
        out.writeInt(this.mProductId);
        out.writeInt(this.mColor);
        out.writeInt(this.mIsSupportEarBudsStatus ? 1 : 0);
        out.writeInt(this.mEarbudsStatus);
        out.writeInt(this.mBatteryStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleScanElement> CREATOR = new Creator<BleScanElement>() {
        @Override
        public BleScanElement createFromParcel(Parcel in) {
            return new BleScanElement(in);
        }

        @Override
        public BleScanElement[] newArray(int size) {
            return new BleScanElement[size];
        }
    };

    @Override
    public String toString() {
        // The product id prints in hex, so 4660 shows as 1234. Address, name and battery are not
        // printed.
        return "BleScanElement{productId=" + Integer.toHexString(mProductId) + ", color=" + mColor
                + ", state=" + mState + ", flag=" + mFlag + ", rssi=" + mRssi + "}";
    }
}
