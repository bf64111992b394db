/*
 * Carries the check data for one file transfer and turns it into the byte packet the earphone
 * compares the received file against. The four values are fixed at construction and cross
 * processes through the Parcel constructor and writeToParcel. getData builds a fresh packet on
 * every call from these values and keeps no packet cached.
 */
package com.oplus.melody.btsdk.protocol.commands.tone;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Check data of a file sent to the earphone (tone, command 1047; the zen-mode variant uses 1040):
 * id (1 byte), size (4 bytes), CRC32 (4 bytes), name length (1 byte) and the UTF-8 name, big-endian.
 */
public class ToneFileVertifyInformation implements Parcelable {
    private final int mId;
    private final int mSize;
    private final long mCrc32;
    private final String mName;

    public ToneFileVertifyInformation(int id, int size, long crc32, String name) {
        this.mId = id;
        this.mSize = size;
        this.mCrc32 = crc32;
        this.mName = name;
    }

    protected ToneFileVertifyInformation(Parcel in) {
        this(in.readInt(), in.readInt(), in.readLong(), in.readString());
    }

    /** The bytes the earphone checks the transferred file against; empty for an invalid size. */
    public byte[] getData() {
        // A size of zero or less yields an empty array instead of a packet, so callers must treat
        // an empty result as nothing to send.
        if (mSize <= 0) {
            return new byte[0];
        }
        byte[] name = mName == null ? new byte[0] : mName.getBytes(StandardCharsets.UTF_8);
        // The name length has to fit its one length byte, and the packet holds 10 fixed bytes (1
        // id, 4 size, 4 CRC, 1 length). A 300-byte name is cut to 255 and gives a 265-byte packet;
        // the name "abc" gives 3 and a 13-byte packet.
        int nameLength = Math.min(name.length, 255);
        ByteBuffer buffer = ByteBuffer.allocate(10 + nameLength);
        // The cast keeps only the low 8 bits of the id, so 256 would be sent as 0.
        buffer.put((byte) mId);
        buffer.putInt(mSize);
        // The cast keeps the low 32 bits of the long. For example, a CRC of 0xFFFFFFFF becomes int
        // -1, and its four bytes FF FF FF FF are what is sent.
        buffer.putInt((int) mCrc32);
        buffer.put((byte) nameLength);
        buffer.put(name, 0, nameLength);
        return buffer.array();
    }

    public int getId() {
        return mId;
    }

    public int getSize() {
        return mSize;
    }

    public long getCrc32() {
        return mCrc32;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor, which reads id, size, CRC and name back
        // in this order.
        dest.writeInt(mId);
        dest.writeInt(mSize);
        dest.writeLong(mCrc32);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ToneFileVertifyInformation> CREATOR = new Creator<ToneFileVertifyInformation>() {
        @Override
        public ToneFileVertifyInformation createFromParcel(Parcel in) {
            return new ToneFileVertifyInformation(in);
        }

        @Override
        public ToneFileVertifyInformation[] newArray(int size) {
            return new ToneFileVertifyInformation[size];
        }
    };

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + mId + ", size=" + mSize + ", crc32=" + mCrc32 + ", name=" + mName + "}";
    }
}
