/*
 * Holder whose nine public fields are set directly; its only behaviour is copying them into and
 * out of a Parcel in a fixed order.
 */
package com.oplus.melody.btsdk.scan;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An earphone found by classic (BR/EDR) discovery, matched to a whitelist product. Sent to the
 * service's clients inside a BluetoothReceiveData, so it is Parcelable.
 */
public class BrScanElement implements Parcelable {
    public BluetoothDevice mDevice;
    public String mMacAddress;
    public String mName;
    public int mRssi;
    public int mFlag;
    public int mType;
    public int mState;
    public int mProductId;
    public int mColor;

    /**
     * Fields stay at their Java defaults (null and 0) until the caller sets them.
     */
    public BrScanElement() {
    }

    /**
     * Field order mirrors writeToParcel exactly, so both must change together. Unlike
     * BleScanElement there are no earbuds status or battery fields, so the two Parcel layouts
     * differ.
     */
    protected BrScanElement(Parcel in) {
        // The BluetoothDevice class loader is used so the platform Parcelable can be recreated.
        this.mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.mMacAddress = in.readString();
        this.mName = in.readString();
        this.mRssi = in.readInt();
        this.mFlag = in.readInt();
        this.mType = in.readInt();
        this.mState = in.readInt();
        this.mProductId = in.readInt();
        this.mColor = in.readInt();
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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BrScanElement> CREATOR = new Creator<BrScanElement>() {
        @Override
        public BrScanElement createFromParcel(Parcel in) {
            return new BrScanElement(in);
        }

        @Override
        public BrScanElement[] newArray(int size) {
            return new BrScanElement[size];
        }
    };

    @Override
    public String toString() {
        // Only the hex product id and the RSSI are logged; product id 255, for example, prints as
        // ff.
        return "BrScanElement{productId=" + Integer.toHexString(mProductId) + ", rssi=" + mRssi + "}";
    }
}
