/*
 * Parcelable bundle of the frequency curves completed in one response from an earphone, keyed to
 * its address. Each curve is a FreqPacket, written and rebuilt with its full packet map through
 * FreqPacket's own parcel code.
 */
package com.oplus.melody.btsdk.protocol.commands.hearingenhance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The curves completed by one response of the earphone (events 1048622 / 1048647). */
public class FreqPacketInfo implements Parcelable {
    private String mAddress;
    /**
     * Kept as the empty list when the constructor gets null, so a constructed object never returns
     * null from getFreqPackets.
     */
    private List<FreqPacket> mFreqPackets = new ArrayList<>();

    public FreqPacketInfo(String address, List<FreqPacket> freqPackets) {
        this.mAddress = address;
        if (freqPackets != null) {
            // Stores the caller's list reference without copying, so later changes to it show
            // through here.
            this.mFreqPackets = freqPackets;
        }
    }

    protected FreqPacketInfo(Parcel in) {
        this.mAddress = in.readString();
        // Each element is rebuilt through FreqPacket.CREATOR, which restores its scalar fields and
        // its indexed pieces in the order they were written.
        this.mFreqPackets = in.createTypedArrayList(FreqPacket.CREATOR);
    }

    public String getAddress() {
        return mAddress;
    }

    public List<FreqPacket> getFreqPackets() {
        return mFreqPackets;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeTypedList(mFreqPackets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FreqPacketInfo> CREATOR = new Creator<FreqPacketInfo>() {
        @Override
        public FreqPacketInfo createFromParcel(Parcel in) {
            return new FreqPacketInfo(in);
        }

        @Override
        public FreqPacketInfo[] newArray(int size) {
            return new FreqPacketInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FreqPacketInfo{packets=" + mFreqPackets + "}";
    }
}
