package com.oplus.melody.btsdk.scan;

import android.bluetooth.BluetoothDevice;

/** An earphone found by classic (BR/EDR) discovery, matched to a whitelist product. */
public class BrScanElement {
    public BluetoothDevice mDevice;
    public String mMacAddress;
    public String mName;
    public int mRssi;
    public int mFlag;
    public int mType;
    public int mState;
    public int mProductId;
    public int mColor;

    @Override
    public String toString() {
        return "BrScanElement{productId=" + Integer.toHexString(mProductId) + ", rssi=" + mRssi + "}";
    }
}
