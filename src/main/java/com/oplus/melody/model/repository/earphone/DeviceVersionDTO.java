/*
 * Bean that EarCapabilityUtils.convertVersionList fills once for each part. findMainDevice then
 * reads it to pick the version that stands for the whole earphone.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

/**
 * Firmware version of one part of the earphone (bud, box or main unit), converted from the
 * VersionInfo the earphone reports.
 */
public class DeviceVersionDTO extends BeanCopier {
    /** Part the version belongs to: 1 left bud, 2 right bud, 3 box (0 or other values for the main unit). */
    private int mDeviceType;
    /** Firmware version that runs now. */
    private String mRunning;
    /**
     * Set from version type 1 entries. It stays null when the part reported no hardware version.
     */
    private String mHardware;
    /**
     * Set from version type 3 entries. Every type other than 1 or 3 goes to the running version
     * instead.
     */
    private String mVendorCode;
    /**
     * convertVersionList never sets this, so it stays null on converted entries.
     */
    private String mName;

    public int getDeviceType() {
        return this.mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public String getRunning() {
        return this.mRunning;
    }

    public void setRunning(String running) {
        this.mRunning = running;
    }

    public String getHardware() {
        return this.mHardware;
    }

    public void setHardware(String hardware) {
        this.mHardware = hardware;
    }

    public String getVendorCode() {
        return this.mVendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.mVendorCode = vendorCode;
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

}
