/*
 * Carries one restore-data block in three forms: as packet bytes via getDataBytes, as a Parcelable
 * across processes, and as Serializable. The packet header is three bytes, so getDataByteLength
 * and getDataBytes must agree on that 3. The data array is held and returned by reference, so
 * changes made through getData show up in later packets.
 */
package com.oplus.melody.btsdk.protocol.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One block of hearing-restore data kept by the earphone. Packet form: id byte, 2-byte big-endian
 * length, data.
 */
public class EarRestoreDataInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private final byte mDataId;
    private final int mDataLength;
    private final byte[] mData;

    public EarRestoreDataInfo(byte dataId, int dataLength, byte[] data) {
        this.mDataId = dataId;
        this.mDataLength = dataLength;
        this.mData = data;
    }

    public byte getDataId() {
        return mDataId;
    }

    public int getDataLength() {
        return mDataLength;
    }

    public byte[] getData() {
        return mData;
    }

    /** Size of the packet form: id, length and data. */
    public int getDataByteLength() {
        // Uses the declared mDataLength, not mData.length, so a declared length of 5 always gives
        // an 8-byte packet.
        return 3 + mDataLength;
    }

    /** The packet form; the data is cut or padded with zeros to the declared length. */
    public byte[] getDataBytes() {
        byte[] bytes = new byte[getDataByteLength()];
        bytes[0] = mDataId;
        // Only the low 16 bits of mDataLength reach the header. For example, 300 = 0x012C is
        // written as 0x01 then 0x2C.
        bytes[1] = (byte) ((mDataLength >> 8) & 0xFF);
        bytes[2] = (byte) (mDataLength & 0xFF);
        if (mData != null) {
            // Copying min(mData.length, mDataLength) bytes cuts data that is too long, and shorter
            // data leaves the new array's trailing zeros. For example, 2 data bytes with length 4
            // give id, 0, 4, d0, d1, 0, 0.
            System.arraycopy(mData, 0, bytes, 3, Math.min(mData.length, mDataLength));
        }
        return bytes;
    }

    /**
     * Reads byte, int, then byte array, in the order writeToParcel writes them. createByteArray
     * returns null when a null array was written.
     */
    protected EarRestoreDataInfo(Parcel in) {
        this.mDataId = in.readByte();
        this.mDataLength = in.readInt();
        this.mData = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(mDataId);
        out.writeInt(mDataLength);
        out.writeByteArray(mData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EarRestoreDataInfo> CREATOR = new Parcelable.Creator<EarRestoreDataInfo>() {
        @Override
        public EarRestoreDataInfo createFromParcel(Parcel in) {
            return new EarRestoreDataInfo(in);
        }

        @Override
        public EarRestoreDataInfo[] newArray(int size) {
            return new EarRestoreDataInfo[size];
        }
    };
}
