/*
 * Parcelable record of one saved hearing detection. It holds string identifiers, a name and a
 * temporary name, an address, the nested DetectionProtocolDataWrapper, a creation time and a local
 * index. The object can be rebuilt through the Parcel constructor or refilled in place by
 * readFromParcel. Both must read fields in the order writeToParcel writes them.
 */
package com.coloros.oppopods.settings.functionlist.detection.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.coloros.oppopods.connectiondialog.ConfigInfo;

public class HearingDetectionInfo implements ConfigInfo, Parcelable {

    private String mUid;

    private String mName;

    private String mTempName;

    private String mAddress;

    private DetectionProtocolDataWrapper mData;

    private long mCreateTime;

    private String mLocalIndex;

    public HearingDetectionInfo() {
    }

    /**
     * Field order must match writeToParcel: uid, name, temp name, address, data, create time,
     * local index.
     */
    protected HearingDetectionInfo(Parcel in) {
        mUid = in.readString();
        mName = in.readString();
        mTempName = in.readString();
        mAddress = in.readString();
        // The wrapper's own class loader is passed so its CREATOR can be resolved. A null wrapper
        // written out comes back as null.
        mData = in.readParcelable(DetectionProtocolDataWrapper.class.getClassLoader());
        mCreateTime = in.readLong();
        mLocalIndex = in.readString();
    }

    public static final Creator<HearingDetectionInfo> CREATOR = new Creator<HearingDetectionInfo>() {
        @Override
        public HearingDetectionInfo createFromParcel(Parcel in) {
            return new HearingDetectionInfo(in);
        }

        @Override
        public HearingDetectionInfo[] newArray(int size) {
            return new HearingDetectionInfo[size];
        }
    };

    public String getAddress() {
        return mAddress;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public DetectionProtocolDataWrapper getData() {
        return mData;
    }

    public String getLocalIndex() {
        return mLocalIndex;
    }

    public String getName() {
        return mName;
    }

    public String getTempName() {
        return mTempName;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Refills an existing instance with the same read sequence as the Parcel constructor, so any
     * new field must be added to all three parcel methods in the same position.
     */
    public void readFromParcel(Parcel parcel){
        this.mUid = parcel.readString();
        this.mName = parcel.readString();
        this.mTempName = parcel.readString();
        this.mAddress = parcel.readString();
        this.mData = parcel.readParcelable(DetectionProtocolDataWrapper.class.getClassLoader());
        this.mCreateTime = parcel.readLong();
        this.mLocalIndex = parcel.readString();
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public void setData(DetectionProtocolDataWrapper data) {
        this.mData = data;
    }

    public void setLocalIndex(String localIndex) {
        this.mLocalIndex = localIndex;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setTempName(String tempName) {
        this.mTempName = tempName;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    @Override
    public String toString() {
        return "HearingDetectionInfo{" + "mUid='" + mUid + '\'' + ", mName='" + mName +
                '\'' + ", mTempName='" + mTempName + '\'' + ", mAddress='" + mAddress +
                '\'' + ", mData=" + mData + ", mCreateTime=" + mCreateTime +
                ", mLocalIndex='" + mLocalIndex + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUid);
        dest.writeString(mName);
        dest.writeString(mTempName);
        dest.writeString(mAddress);
        // flags are passed through so the nested wrapper is written under the same conditions as
        // this object.
        dest.writeParcelable(mData, flags);
        dest.writeLong(mCreateTime);
        dest.writeString(mLocalIndex);
    }
}
