/*
 * Carries the one byte telling whether a personalised noise-reduction result exists, for passing
 * across processes as a Parcelable. Only the byte comes from the payload. The address is attached
 * later with setAddress, and parcelling writes and reads the address first, then the byte.
 */
package com.oplus.melody.btsdk.protocol.commands;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether the earphone holds a personalised noise-reduction result (response 33050 / event
 * 1048630): one byte at the given offset of the payload.
 */
public class PersonalizedNoiseReductionResultExist implements Parcelable {
    /**
     * Left null by the decoding constructor and filled in afterwards through setAddress.
     */
    private String mAddress;
    private final int mExistResult;

    public PersonalizedNoiseReductionResultExist(int offset, byte[] payload) {
        // Out-of-range or null input yields -1, which a masked byte (0..255) can never produce, so
        // callers can tell "no byte" from a real 0. For example, payload {1} at offset 0 gives 1,
        // and at offset 1 gives -1.
        this.mExistResult = payload != null && offset >= 0 && offset < payload.length ? payload[offset] & 0xFF : -1;
    }

    /**
     * Must read in the same order writeToParcel writes: the string first, then the int.
     */
    protected PersonalizedNoiseReductionResultExist(Parcel in) {
        this.mAddress = in.readString();
        this.mExistResult = in.readInt();
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public int getExistResult() {
        return mExistResult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeInt(mExistResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonalizedNoiseReductionResultExist> CREATOR = new Creator<PersonalizedNoiseReductionResultExist>() {
        @Override
        public PersonalizedNoiseReductionResultExist createFromParcel(Parcel in) {
            return new PersonalizedNoiseReductionResultExist(in);
        }

        @Override
        public PersonalizedNoiseReductionResultExist[] newArray(int size) {
            return new PersonalizedNoiseReductionResultExist[size];
        }
    };

    @Override
    public String toString() {
        return "PersonalizedNoiseReductionResultExist{exist=" + mExistResult + "}";
    }
}
