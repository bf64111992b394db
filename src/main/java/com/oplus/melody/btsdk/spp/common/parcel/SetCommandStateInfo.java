/*
 * Carries one earphone's answer to a set command between processes as a Parcelable: the device
 * address, the response key and its status byte. CREATOR rebuilds it through the Parcel
 * constructor, which must read the three fields in the same order that writeToParcel writes them.
 * A receiver uses isSuccess and the is...Rsp checks to learn which set command was answered and
 * whether it worked.
 */
package com.oplus.melody.btsdk.spp.common.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The earphone's answer to a set command (event 1048576): the response key (command | 0x8000)
 * and its status byte (0 = success).
 */
public class SetCommandStateInfo implements Parcelable {
    /** Set command of the noise-reduction mode (HeadsetCommandManager.setModeByte; read back with 268). */
    public static final int CMD_SET_NOISE_REDUCTION = 1042;
    /** Set command of the equalizer mode (read back with 271). */
    public static final int CMD_SET_EQ = 1030;
    /** Set command of the free-dialog ("BrivoLio") recovery time. */
    public static final int CMD_SET_BRIVO_LIO = 1044;

    public String mAddress;
    public int mResponseCommand;
    public int mSetStatus;

    public SetCommandStateInfo(String address, int responseCommand, int setStatus) {
        this.mAddress = address;
        this.mResponseCommand = responseCommand;
        this.mSetStatus = setStatus;
    }

    /**
     * Reads the address, the response key and the status in writeToParcel's order. The two ints
     * carry no tags, so reordering either side swaps them without any error.
     */
    protected SetCommandStateInfo(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt());
    }

    public String getAddress() {
        return mAddress;
    }

    public int getSetStatus() {
        return mSetStatus;
    }

    public boolean isSuccess() {
        return mSetStatus == 0;
    }

    /**
     * Masks off the 0x8000 response bit, so both the raw command and its response key match:
     * 0x8412 & ~0x8000 gives 0x412, which is 1042, so isNoiseReductionRsp is true.
     */
    private boolean answers(int command) {
        return (mResponseCommand & ~0x8000) == command;
    }

    public boolean isNoiseReductionRsp() {
        return answers(CMD_SET_NOISE_REDUCTION);
    }

    public boolean isSetEqStatusRsp() {
        return answers(CMD_SET_EQ);
    }

    public boolean isSetBrivoLioRsp() {
        return answers(CMD_SET_BRIVO_LIO);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeInt(mResponseCommand);
        dest.writeInt(mSetStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SetCommandStateInfo> CREATOR = new Creator<SetCommandStateInfo>() {
        @Override
        public SetCommandStateInfo createFromParcel(Parcel in) {
            return new SetCommandStateInfo(in);
        }

        @Override
        public SetCommandStateInfo[] newArray(int size) {
            return new SetCommandStateInfo[size];
        }
    };

    @Override
    public String toString() {
        // Prints the key in hex, so a noise-reduction answer shows as rsp=0x8412.
        return "SetCommandStateInfo{rsp=0x" + Integer.toHexString(mResponseCommand) + ", status=" + mSetStatus + "}";
    }
}
