/*
 * Immutable record of one part's firmware version, set once through the constructor and read
 * through getters. The fields are final and the class is Serializable, so instances share no
 * mutable state.
 */
package com.oplus.melody.btsdk.ota;

import java.io.Serializable;

/**
 * Firmware version of one part of the earphone: device type (1 left, 2 right, 3 case), version
 * kind (2 = software version read over AT or SPP) and the version text.
 */
public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mDeviceType;
    private final int mVersionType;
    /**
     * Stored as given and may be null, in which case toString prints "null".
     */
    private final String mVersion;

    public VersionInfo(int deviceType, int versionType, String version) {
        this.mDeviceType = deviceType;
        this.mVersionType = versionType;
        this.mVersion = version;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getVersionType() {
        return mVersionType;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return "VersionInfo{type=" + mDeviceType + ", versionType=" + mVersionType + ", version=" + mVersion + '}';
    }
}
