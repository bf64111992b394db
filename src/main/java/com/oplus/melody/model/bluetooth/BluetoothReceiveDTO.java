/*
 * Carries a Bluetooth event id with an optional Parcelable payload across a Parcel, writing the
 * payload's class name so the reader can fetch a matching class loader before unpacking it.
 */
package com.oplus.melody.model.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;


import diagnosis.BeanCopier;

import app.livedata.ClassLoaderHelper;
import util.Logger2;

public final class BluetoothReceiveDTO<T extends Parcelable> extends BeanCopier implements Parcelable {
    private static final String TAG = "BluetoothReceiveDTO";
    private final T mData;
    private final int mEventId;

    /**
     * Null data is accepted but logged together with the event id.
     */
    public BluetoothReceiveDTO(int eventId, T data) {
        mEventId = eventId;
        mData = data;
        if (mData == null) {
            Logger2.log(6, TAG, "<init> data is null, eventId=" + eventId);
        }
    }

    public T getData() {
        return mData;
    }

    public int getEventId() {
        return mEventId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is the event id, then the payload class name, then the payload; a null payload
        // writes an empty name and nothing after it.
        dest.writeInt(mEventId);
        if (mData == null) {
            dest.writeString("");
            return;
        }
        dest.writeString(mData.getClass().getName());
        dest.writeParcelable(mData, flags);
    }

    public static final Creator<BluetoothReceiveDTO> CREATOR = new Creator<BluetoothReceiveDTO>() {
        @Override
        public BluetoothReceiveDTO createFromParcel(Parcel in) {
            return new BluetoothReceiveDTO(in);
        }

        @Override
        public BluetoothReceiveDTO[] newArray(int size) {
            return new BluetoothReceiveDTO[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them; when no class is loaded for the name,
     * data stays null and the payload is not read.
     */
    public BluetoothReceiveDTO(Parcel in) {
        mEventId = in.readInt();
        String name = in.readString();
        Class<?> clazz = ClassLoaderHelper.loadClass(name).clazz;
        if (clazz == null) {
            mData = null;
        } else {
            mData = in.readParcelable(clazz.getClassLoader());
        }
    }
}
