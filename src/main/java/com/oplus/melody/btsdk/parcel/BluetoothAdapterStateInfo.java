/*
 * Wraps the adapter state int so it can cross component or process boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor write and read that single int. CREATOR is what Android
 * calls to rebuild the object from a Parcel.
 */
package com.oplus.melody.btsdk.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** The Bluetooth adapter state (BluetoothAdapter.STATE_*) as event 1048579 carries it. */
public class BluetoothAdapterStateInfo implements Parcelable {
    private final int mState;

    public BluetoothAdapterStateInfo(int state) {
        this.mState = state;
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order, so adding a field means
     * changing both.
     */
    protected BluetoothAdapterStateInfo(Parcel in) {
        this.mState = in.readInt();
    }

    public int getState() {
        return mState;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mState);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<BluetoothAdapterStateInfo> CREATOR = new Creator<BluetoothAdapterStateInfo>() {
        @Override
        public BluetoothAdapterStateInfo createFromParcel(Parcel in) {
            return new BluetoothAdapterStateInfo(in);
        }

        @Override
        public BluetoothAdapterStateInfo[] newArray(int size) {
            return new BluetoothAdapterStateInfo[size];
        }
    };

    @Override
    public String toString() {
        return "BluetoothAdapterStateInfo{state=" + mState + "}";
    }
}
