/*
 * Describes one firmware package and carries it between processes through Android's Parcel
 * mechanism. A Parcel keeps no field names, so the Parcel constructor and writeToParcel must
 * handle the ten fields in exactly the same order and with the same read and write types. The
 * framework rebuilds instances through CREATOR, and all other members are plain accessors.
 */
package com.oplus.melody.model.repository.firmware;

import android.os.Parcel;
import android.os.Parcelable;

import diagnosis.BeanCopier;

/**
 * A firmware package found on the server for one product: which hardware/vendor it fits, its
 * software version, the download (url, size, SHA-256) and the update notes. Crosses processes
 * as a Parcelable.
 */
public class FirmwareDTO extends BeanCopier implements Parcelable {
    private String mProductId;
    private String mProductName;
    private String mName;
    private String mSoftwareVersion;
    private String mHardwareVersion;
    private String mVendorCode;
    private String mDownloadUrl;
    /**
     * Kept as a long and parcelled with writeLong/readLong, so changing its type means changing
     * both parcel methods together.
     */
    private long mDownloadSize;
    private String mDownloadSha256;
    private String mUpdateInfo;

    public FirmwareDTO() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. A new field must go into the same
     * position in both methods, otherwise every later field is read shifted. Null strings come
     * back as null because Parcel.writeString accepts null.
     */
    protected FirmwareDTO(Parcel in) {
        mProductId = in.readString();
        mProductName = in.readString();
        mName = in.readString();
        mSoftwareVersion = in.readString();
        mHardwareVersion = in.readString();
        mVendorCode = in.readString();
        mDownloadUrl = in.readString();
        mDownloadSize = in.readLong();
        mDownloadSha256 = in.readString();
        mUpdateInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(mProductId);
        dest.writeString(mProductName);
        dest.writeString(mName);
        dest.writeString(mSoftwareVersion);
        dest.writeString(mHardwareVersion);
        dest.writeString(mVendorCode);
        dest.writeString(mDownloadUrl);
        dest.writeLong(mDownloadSize);
        dest.writeString(mDownloadSha256);
        dest.writeString(mUpdateInfo);
    }

    @Override
    public int describeContents() {
        // Only strings and a long are written and no file descriptors, so no special contents flag
        // is reported.
        return 0;
    }

    /**
     * The framework finds this field by the exact name CREATOR when unparcelling, so it must stay
     * public, static and named this way.
     */
    public static final Creator<FirmwareDTO> CREATOR = new Creator<FirmwareDTO>() {
        @Override
        public FirmwareDTO createFromParcel(Parcel in) {
            return new FirmwareDTO(in);
        }

        @Override
        public FirmwareDTO[] newArray(int size) {
            // Returns an array of nulls of the requested length, which the framework fills itself.
            return new FirmwareDTO[size];
        }
    };

    public String getProductId() { return mProductId; }
    public void setProductId(String productId) { mProductId = productId; }
    public String getProductName() { return mProductName; }
    public void setProductName(String productName) { mProductName = productName; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public String getSoftwareVersion() { return mSoftwareVersion; }
    public void setSoftwareVersion(String softwareVersion) { mSoftwareVersion = softwareVersion; }
    public String getHardwareVersion() { return mHardwareVersion; }
    public void setHardwareVersion(String hardwareVersion) { mHardwareVersion = hardwareVersion; }
    public String getVendorCode() { return mVendorCode; }
    public void setVendorCode(String vendorCode) { mVendorCode = vendorCode; }
    public String getDownloadUrl() { return mDownloadUrl; }
    public void setDownloadUrl(String downloadUrl) { mDownloadUrl = downloadUrl; }
    public long getDownloadSize() { return mDownloadSize; }
    public void setDownloadSize(long downloadSize) { mDownloadSize = downloadSize; }
    public String getDownloadSha256() { return mDownloadSha256; }
    public void setDownloadSha256(String downloadSha256) { mDownloadSha256 = downloadSha256; }
    public String getUpdateInfo() { return mUpdateInfo; }
    public void setUpdateInfo(String updateInfo) { mUpdateInfo = updateInfo; }
}
