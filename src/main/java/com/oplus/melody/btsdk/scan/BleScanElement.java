package com.oplus.melody.btsdk.scan;

import android.bluetooth.BluetoothDevice;

/**
 * An earphone found by the LE scan, parsed from its advertisement (app.scan.ScanManager):
 * product id (and colour), pairing state, earbud/box status and battery levels.
 */
public class BleScanElement {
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

    @Override
    public String toString() {
        return "BleScanElement{productId=" + Integer.toHexString(mProductId) + ", color=" + mColor
                + ", state=" + mState + ", flag=" + mFlag + ", rssi=" + mRssi + "}";
    }
}
