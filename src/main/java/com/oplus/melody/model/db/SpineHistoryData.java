/*
 * Room entity filled in two ways: from a SpineHistoryDataInfo decoded from the earphone protocol,
 * which sets only time, type and value, and by the DAO, which fills every field from a cursor
 * through the setters. The mac address and product fields stay null until they are set, and are
 * then stored as NULL.
 */
package com.oplus.melody.model.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.oplus.melody.btsdk.protocol.commands.SpineHistoryDataInfo;

import diagnosis.BeanCopier;

/**
 * One spine (neck posture) record the earphone reported: when (time, as the earphone counts it),
 * which measurement (type) and its value, with the earphone it came from. Table spine_history_data.
 */
@Entity(tableName = "spine_history_data")
public class SpineHistoryData extends BeanCopier {
    /**
     * An id of 0 means the row is not stored yet: the insert binds it through nullif(?, 0), so
     * SQLite assigns the next key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long mId;
    /**
     * Stored and compared as a plain int; getLatest and getByRange order and filter on this
     * column.
     */
    @ColumnInfo(name = "time")
    private int mTime;
    @ColumnInfo(name = "type")
    private int mType;
    @ColumnInfo(name = "value")
    private int mValue;
    @ColumnInfo(name = "mac_address")
    private String mMacAddress;
    @ColumnInfo(name = "product_id")
    private String mProductId;
    @ColumnInfo(name = "product_name")
    private String mProductName;

    /**
     * Used by the DAO when it rebuilds rows from a cursor.
     */
    public SpineHistoryData() {
    }

    /**
     * Leaves the id at 0, so the row is inserted as a new one.
     */
    public SpineHistoryData(SpineHistoryDataInfo info) {
        this.mTime = info.getTime();
        this.mType = info.getType();
        this.mValue = info.getValue();
    }

    public long getId() {
        return this.mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public int getTime() {
        return this.mTime;
    }

    public void setTime(int time) {
        this.mTime = time;
    }

    public int getType() {
        return this.mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getValue() {
        return this.mValue;
    }

    public void setValue(int value) {
        this.mValue = value;
    }

    public String getMacAddress() {
        return this.mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public String getProductName() {
        return this.mProductName;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }
}
