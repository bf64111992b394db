/*
 * Holds one earphone part's battery reading, either from explicit values or decoded from two
 * packet bytes. Fields are public and mutable, and the decoding constructor sets all three.
 */
package com.oplus.melody.btsdk.ota;

import java.io.Serializable;

/**
 * Battery level of one part of the earphone. Device type 1 left bud, 2 right bud, 3 case; level in
 * percent; mCharging 1 while charging.
 */
public class BatteryInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mDeviceType;
    public int mLevel;
    public int mCharging;

    public BatteryInfo() {
    }

    /**
     * mCharging is not set here and stays 0.
     */
    public BatteryInfo(int deviceType, int level) {
        this.mDeviceType = deviceType;
        this.mLevel = level;
    }

    /**
     * One packet entry: device type byte, then a byte whose low 7 bits are the level and whose
     * top bit is the charging flag.
     */
    public BatteryInfo(int offset, byte[] data) {
        // There is no bounds or null check, so data must hold bytes at offset and offset + 1.
        // Otherwise ArrayIndexOutOfBoundsException is thrown.
        this.mDeviceType = data[offset] & 0xFF;
        // Masking with 0xFF reads the byte as unsigned. For example, 0xD5 gives 213, so the level
        // is 0x55 = 85 and the charging flag is 1.
        int value = data[offset + 1] & 0xFF;
        this.mLevel = value & 0x7F;
        this.mCharging = (value & 0x80) != 0 ? 1 : 0;
    }

    @Override
    public String toString() {
        return "BatteryInfo{type=" + mDeviceType + ", level=" + mLevel + ", charging=" + mCharging + '}';
    }
}
