/*
 * Room entity for the connected_device table, holding one row per MAC address, with plain getters
 * and setters over each column. It extends BeanCopier and adds no logic of its own.
 */
package com.oplus.melody.model.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import diagnosis.BeanCopier;

@Entity(tableName = "connected_device")
public class DeviceInfoEntity extends BeanCopier {
    /**
     * Column names given here are the SQL names. Renaming a Java field leaves the stored schema
     * unchanged.
     */
    @ColumnInfo(name = "brand")
    private String mBrand;
    @ColumnInfo(name = "cover_image")
    private String mCoverImage;
    @ColumnInfo(name = "id")
    private String mId;
    /**
     * mac_address is the non-null primary key. Two rows can never share an address, and saving an
     * entity requires this value to be set.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "mac_address")
    private String mMacAddress;
    @ColumnInfo(name = "name")
    private String mName;
    /**
     * The only public field, so it can be written directly as well as through setTime.
     */
    @ColumnInfo(name = "time")
    public long mTime;
    @ColumnInfo(name = "type")
    private String mType;

    public String getBrand() {
        return this.mBrand;
    }

    public String getCoverImage() {
        return this.mCoverImage;
    }

    public String getId() {
        return this.mId;
    }

    public String getMacAddress() {
        return this.mMacAddress;
    }

    public String getName() {
        return this.mName;
    }

    public long getTime() {
        return this.mTime;
    }

    public String getType() {
        return this.mType;
    }

    public void setBrand(String brand) {
        this.mBrand = brand;
    }

    public void setCoverImage(String coverImage) {
        this.mCoverImage = coverImage;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
