/*
 * Decodes one bud's fit-test entry from two packet bytes into immutable unsigned ints.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;

/** Fit-test result of one bud. Packet form: device type byte, fit status byte. */
public class CompactnessDetectionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mDeviceType;
    private final int mConpactStatus;

    /**
     * There is no null or bounds check, so two bytes must remain from offset. & 0xFF turns a byte
     * such as -1 into 255.
     */
    public CompactnessDetectionInfo(int offset, byte[] data) {
        this.mDeviceType = data[offset] & 0xFF;
        this.mConpactStatus = data[offset + 1] & 0xFF;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getConpactStatus() {
        return mConpactStatus;
    }

    @Override
    public String toString() {
        return "CompactnessDetectionInfo{type=" + mDeviceType + ", status=" + mConpactStatus + '}';
    }
}
