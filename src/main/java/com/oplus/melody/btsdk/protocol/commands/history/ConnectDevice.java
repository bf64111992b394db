/*
 * Immutable record of one host in the earphone's connection history. The constructor decodes the
 * name once from raw bytes, and the getters only return the stored values.
 */
package com.oplus.melody.btsdk.protocol.commands.history;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/** A phone or other host the earphone was connected to, with how often. */
public class ConnectDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mAddress;
    private final int mConnectTimes;
    private final String mDeviceName;

    /** nameBytes holds the raw name; only its first nameLength bytes are used. */
    public ConnectDevice(String address, int connectTimes, byte[] nameBytes, int nameLength) {
        this.mAddress = address;
        this.mConnectTimes = connectTimes;
        if (nameBytes == null || nameLength <= 0) {
            this.mDeviceName = "";
        } else {
            this.mDeviceName = new String(nameBytes, 0, Math.min(nameLength, nameBytes.length), StandardCharsets.UTF_8);
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public int getConnectTimes() {
        return mConnectTimes;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public String toString() {
        return "ConnectDevice{times=" + mConnectTimes + '}';
    }
}
