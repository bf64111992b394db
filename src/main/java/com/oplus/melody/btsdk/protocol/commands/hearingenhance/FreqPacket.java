/*
 * Gathers the numbered pieces of one frequency curve and hands out the joined left and right
 * halves once enough values have arrived. addPacket stores each piece under its unsigned index in
 * a TreeMap. allValues joins them in ascending index order, whatever order they arrived in.
 * isComplete compares the count against totalNum, which must be set first, and the two half
 * getters cut the joined list at totalNum / 2.
 */
package com.oplus.melody.btsdk.protocol.commands.hearingenhance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A frequency curve the earphone sends in several packets (hearing enhancement / ear scan).
 * totalNum is the number of float values of the whole curve (left ear first, then right ear, half
 * each); packets are kept by their index and joined in index order once all values arrived.
 */
public class FreqPacket implements Parcelable {
    private String mAddress;
    private int mTotalNum;
    private int mSamplingFrequency;
    private int mKey;
    private int mUid;
    private int mEnhanceType;
    private int mType;
    private int mVersion;
    /**
     * Sorted by index so joining needs no extra sort; the map is shared by addPacket, allValues
     * and writeToParcel, which all lock on this.
     */
    private final TreeMap<Integer, List<Float>> mPackets = new TreeMap<>();

    public FreqPacket() {
    }

    /**
     * The reads mirror writeToParcel: eight scalar fields, then the packet count and that many
     * pairs of index and float array.
     */
    protected FreqPacket(Parcel in) {
        mAddress = in.readString();
        mTotalNum = in.readInt();
        mSamplingFrequency = in.readInt();
        mKey = in.readInt();
        mUid = in.readInt();
        mEnhanceType = in.readInt();
        mType = in.readInt();
        mVersion = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int index = in.readInt();
            float[] values = in.createFloatArray();
            List<Float> list = new ArrayList<>(values.length);
            for (float value : values) {
                list.add(value);
            }
            // Re-inserting into the TreeMap restores index order even though the indices were
            // written in that order already.
            mPackets.put(index, list);
        }
    }

    /** Key of a curve being assembled: address and command. */
    public static String getMapKey(String address, int key) {
        // Joins the two parts with an underscore, e.g. address "X" and key 7 give "X_7".
        return address + "_" + key;
    }

    /** Stores the values of one packet; a repeated index replaces the earlier packet. */
    public synchronized void addPacket(String address, byte index, byte version, List<Float> values) {
        // Address and version are overwritten by every packet, so they end up with the values of
        // the last packet added.
        mAddress = address;
        mVersion = version & 0xFF;
        // Masking makes index bytes 0x80..0xFF sort as 128..255 after 127 instead of as negative
        // numbers. The values are copied so that later changes to the caller's list have no effect
        // here, and a null list becomes an empty piece.
        mPackets.put(index & 0xFF, values == null ? new ArrayList<>() : new ArrayList<>(values));
    }

    /**
     * Builds a new flat list on each call by walking the TreeMap in index order; for example,
     * pieces 2:[c] and 0:[a,b] give [a,b,c].
     */
    private synchronized List<Float> allValues() {
        List<Float> all = new ArrayList<>();
        for (Map.Entry<Integer, List<Float>> entry : mPackets.entrySet()) {
            all.addAll(entry.getValue());
        }
        return all;
    }

    /** True once at least totalNum values arrived (and totalNum is set). */
    public boolean isComplete() {
        // A totalNum of 0 or less never counts as complete. With totalNum 8 and pieces of 3, 3 and
        // 2 values, it turns true on the third piece; values beyond totalNum are dropped by the
        // half getters.
        return mTotalNum > 0 && allValues().size() >= mTotalNum;
    }

    /** The first half of the curve (left ear); empty while incomplete. */
    public List<Float> getLeftPerfectData() {
        if (!isComplete()) {
            return new ArrayList<>();
        }
        // Integer division sets the split point: with totalNum 9, the left half takes values 0..3
        // (four values) and the right half the rest.
        return new ArrayList<>(allValues().subList(0, mTotalNum / 2));
    }

    /** The second half of the curve (right ear); empty while incomplete. */
    public List<Float> getRightPerfectData() {
        if (!isComplete()) {
            return new ArrayList<>();
        }
        // The upper bound is totalNum, so extra values past it are left out; with totalNum 9, the
        // right half gets values 4..8 (five values).
        return new ArrayList<>(allValues().subList(mTotalNum / 2, mTotalNum));
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    public void setTotalNum(int totalNum) {
        mTotalNum = totalNum;
    }

    public int getSamplingFrequency() {
        return mSamplingFrequency;
    }

    public void setSamplingFrequency(int samplingFrequency) {
        mSamplingFrequency = samplingFrequency;
    }

    public int getKey() {
        return mKey;
    }

    public void setKey(int key) {
        mKey = key;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public int getEnhanceType() {
        return mEnhanceType;
    }

    public void setEnhanceType(int enhanceType) {
        mEnhanceType = enhanceType;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getVersion() {
        return mVersion;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeInt(mTotalNum);
        dest.writeInt(mSamplingFrequency);
        dest.writeInt(mKey);
        dest.writeInt(mUid);
        dest.writeInt(mEnhanceType);
        dest.writeInt(mType);
        dest.writeInt(mVersion);
        // The count goes first so that the parcel constructor knows how many index and array pairs
        // follow.
        dest.writeInt(mPackets.size());
        for (Map.Entry<Integer, List<Float>> entry : mPackets.entrySet()) {
            dest.writeInt(entry.getKey());
            List<Float> list = entry.getValue();
            // Unboxes each Float into a primitive array, because writeFloatArray takes float[].
            float[] values = new float[list.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = list.get(i);
            }
            dest.writeFloatArray(values);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FreqPacket> CREATOR = new Creator<FreqPacket>() {
        @Override
        public FreqPacket createFromParcel(Parcel in) {
            return new FreqPacket(in);
        }

        @Override
        public FreqPacket[] newArray(int size) {
            return new FreqPacket[size];
        }
    };

    @Override
    public String toString() {
        return "FreqPacket{key=" + mKey + ", uid=" + mUid + ", type=" + mType + ", totalNum=" + mTotalNum
                + ", packets=" + mPackets.size() + "}";
    }
}
