/*
 * Wraps an event id and an optional Parcelable payload so they can travel through a Parcel
 * together. Because the payload type is generic, the payload's class name is written before the
 * payload itself. On reading, that name is resolved through ClassLoaderHelper, and its class
 * loader is used to unparcel the payload.
 */
package com.oplus.melody.btsdk.manager.notify;

import android.os.Parcel;
import android.os.Parcelable;

import diagnosis.BeanCopier;

import app.livedata.ClassLoaderHelper;

public class BluetoothReceiveData<T extends Parcelable> extends BeanCopier implements Parcelable {
    private static final String TAG = "BluetoothReceiveData";
    private final T mData;
    private final int mEventId;

    public BluetoothReceiveData(int eventId, T data) {
        this.mEventId = eventId;
        this.mData = data;
    }

    public static final Parcelable.Creator<BluetoothReceiveData> CREATOR = new Parcelable.Creator<BluetoothReceiveData>() {
        @Override
        public BluetoothReceiveData<?> createFromParcel(Parcel parcel) {
            return new BluetoothReceiveData<>(parcel);
        }

        @Override
        public BluetoothReceiveData<?>[] newArray(int size) {
            return new BluetoothReceiveData[size];
        }
    };

    /**
     * The reads must follow writeToParcel's order exactly: first the int, then the class name,
     * then the payload.
     */
    public BluetoothReceiveData(Parcel parcel) {
        this.mEventId = parcel.readInt();
        // If the lookup yields no class, readParcelable is skipped and mData stays null.
        Class<?> clz = ClassLoaderHelper.findClass(parcel.readString()).clazz;
        if (clz == null) {
            this.mData = null;
        } else {
            this.mData = parcel.readParcelable(clz.getClassLoader());
        }

    }

    public T getData() {
        return mData;
    }

    public int getEventId() {
        return mEventId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mEventId);
        // A null payload writes an empty class name and no Parcelable, so nothing extra follows
        // the name.
        if (mData == null) {
            out.writeString("");
        } else {
            out.writeString(mData.getClass().getName());
            out.writeParcelable(mData, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
