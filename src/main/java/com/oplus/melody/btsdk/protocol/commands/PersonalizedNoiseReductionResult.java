/*
 * Carries the one result byte of a personalised noise-reduction test across processes as a
 * Parcelable. The decoding constructor reads only the result, so the address stays null until
 * setAddress is called. The parcel constructor and writeToParcel must keep the same field order:
 * address, then result.
 */
package com.oplus.melody.btsdk.protocol.commands;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of the personalised noise-reduction test (event 1048629): one byte at the given offset of
 * the payload.
 */
public class PersonalizedNoiseReductionResult implements Parcelable {
    /**
     * Not final because the address is attached after decoding, not taken from the payload.
     */
    private String mAddress;
    private final int mNoiseReductionResult;

    public PersonalizedNoiseReductionResult(int offset, byte[] payload) {
        // A null payload, a negative offset or an offset past the end gives -1. A masked byte
        // always lies in 0..255, so -1 marks a missing result; for example, offset 4 in a 4-byte
        // payload yields -1.
        this.mNoiseReductionResult = payload != null && offset >= 0 && offset < payload.length ? payload[offset] & 0xFF : -1;
    }

    /**
     * Reads in the order writeToParcel writes; reordering one side without the other would put the
     * wrong value in each field.
     */
    protected PersonalizedNoiseReductionResult(Parcel in) {
        this.mAddress = in.readString();
        this.mNoiseReductionResult = in.readInt();
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public int getNoiseReductionResult() {
        return mNoiseReductionResult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeInt(mNoiseReductionResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonalizedNoiseReductionResult> CREATOR = new Creator<PersonalizedNoiseReductionResult>() {
        @Override
        public PersonalizedNoiseReductionResult createFromParcel(Parcel in) {
            return new PersonalizedNoiseReductionResult(in);
        }

        @Override
        public PersonalizedNoiseReductionResult[] newArray(int size) {
            return new PersonalizedNoiseReductionResult[size];
        }
    };

    @Override
    public String toString() {
        return "PersonalizedNoiseReductionResult{result=" + mNoiseReductionResult + "}";
    }
}
