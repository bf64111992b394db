/*
 * Multi-connection list for one earphone address that can travel both by Java serialization and
 * inside a Parcel. When parcelled, the address is written as a string and the element list as one
 * serialized object, so the elements cross the parcel through Java serialization.
 */
package com.oplus.melody.btsdk.protocol.commands.multiconnect;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The multi-connection list the earphone with this address reported. */
public class MultiConnectInformations implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private final String mAddress;
    private final List<MultiConnectInformationElement> mObveToInformationList;

    public MultiConnectInformations(String address, List<MultiConnectInformationElement> list) {
        this.mAddress = address;
        this.mObveToInformationList = list;
    }

    @SuppressWarnings("unchecked")
    protected MultiConnectInformations(Parcel in) {
        this.mAddress = in.readString();
        // readSerializable returns Object, hence the unchecked cast; the elements come back as
        // fresh deserialized copies.
        this.mObveToInformationList = (List<MultiConnectInformationElement>) in.readSerializable();
    }

    /** Sent to the app as the payload of the multi-connection event (1048626). */
    public static final Creator<MultiConnectInformations> CREATOR = new Creator<MultiConnectInformations>() {
        @Override
        public MultiConnectInformations createFromParcel(Parcel in) {
            return new MultiConnectInformations(in);
        }

        @Override
        public MultiConnectInformations[] newArray(int size) {
            return new MultiConnectInformations[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.mAddress);
        // Copied into an ArrayList because writeSerializable needs a Serializable object and an
        // arbitrary List implementation may not be one; a null list stays null.
        out.writeSerializable(this.mObveToInformationList == null ? null : new ArrayList<>(this.mObveToInformationList));
    }

    public String getAddress() {
        return mAddress;
    }

    public List<MultiConnectInformationElement> getObveToInformationList() {
        // Returns the stored list itself, which is the reference given to the first constructor or
        // the deserialized copy.
        return mObveToInformationList;
    }

    @Override
    public String toString() {
        return "MultiConnectInformations{list=" + mObveToInformationList + '}';
    }
}
