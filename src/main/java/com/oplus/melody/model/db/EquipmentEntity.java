/*
 * Row type for the Room table melody_equipment, keyed by the MAC address. It holds one device's
 * name, colour id, location fields and the other listed fields as plain getters and setters. The
 * MAC address, name, country name and location address are the four strings that
 * EquipmentEncryptMapper decrypts. It then fills the two coordinate fields from the decrypted
 * address. setMacAddress is the only setter with a rule of its own.
 */
package com.oplus.melody.model.db;

import androidx.room.Entity;

import android.text.TextUtils;

import diagnosis.BeanCopier;

@Entity(tableName = "melody_equipment", primaryKeys = {"macAddress"})
public class EquipmentEntity extends BeanCopier {
    // Starts at -1, unlike the other int field, which starts at the int default of 0.
    private int mAutoOTASwitch = -1;
    private int mColorId;
    private String mCountryName;
    private String mFirmwareVersionIgnored;
    private String mLocationAddress;
    // When a row is decrypted, EquipmentEncryptMapper overwrites both coordinate fields with
    // values derived from the MAC address.
    private double mLocationLatitude;
    private double mLocationLongitude;
    // Non-null from construction because it is the primary key, and setMacAddress can never set it
    // to null or empty.
    private String mMacAddress = "00:00:00:00:00:00";
    private String mMacLeft;
    private String mMacRight;
    private String mName;
    private String mProductId;
    private long mTimestamp;

    public int getAutoOTASwitch() {
        return this.mAutoOTASwitch;
    }

    public int getColorId() {
        return this.mColorId;
    }

    public String getCountryName() {
        return this.mCountryName;
    }

    public String getFirmwareVersionIgnored() {
        return this.mFirmwareVersionIgnored;
    }

    public String getLocationAddress() {
        return this.mLocationAddress;
    }

    public double getLocationLatitude() {
        return this.mLocationLatitude;
    }

    public double getLocationLongitude() {
        return this.mLocationLongitude;
    }

    public String getMacAddress() {
        return this.mMacAddress;
    }

    public String getMacLeft() {
        return this.mMacLeft;
    }

    public String getMacRight() {
        return this.mMacRight;
    }

    public String getName() {
        return this.mName;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public long getTimestamp() {
        return this.mTimestamp;
    }

    public void setAutoOTASwitch(int autoOTASwitch) {
        this.mAutoOTASwitch = autoOTASwitch;
    }

    public void setColorId(int colorId) {
        this.mColorId = colorId;
    }

    public void setCountryName(String countryName) {
        this.mCountryName = countryName;
    }

    public void setFirmwareVersionIgnored(String firmwareVersionIgnored) {
        this.mFirmwareVersionIgnored = firmwareVersionIgnored;
    }

    public void setLocationAddress(String locationAddress) {
        this.mLocationAddress = locationAddress;
    }

    public void setLocationLatitude(double locationLatitude) {
        this.mLocationLatitude = locationLatitude;
    }

    public void setLocationLongitude(double locationLongitude) {
        this.mLocationLongitude = locationLongitude;
    }

    public void setMacAddress(String macAddress) {
        // TextUtils.isEmpty is true for both null and a zero-length string, so either input keeps
        // the current address; for example, setMacAddress(null) after setMacAddress("AA") leaves
        // "AA".
        if (TextUtils.isEmpty(macAddress)) {
            return;
        }
        this.mMacAddress = macAddress;
    }

    public void setMacLeft(String macLeft) {
        this.mMacLeft = macLeft;
    }

    public void setMacRight(String macRight) {
        this.mMacRight = macRight;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }
}
