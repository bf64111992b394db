/*
 * Serializable description of one host in a multi-connection list, carried inside
 * MultiConnectInformations. Its fields are set only through the five-argument constructor, and
 * there are no setters.
 */
package com.oplus.melody.btsdk.protocol.commands.multiconnect;

import java.io.Serializable;

/**
 * One host in the earphone's multi-connection list: address, connection state (2 connected),
 * flag (0 = this phone), and the name with its byte length.
 */
public class MultiConnectInformationElement implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mAddress;
    private int mConnectionState;
    private int mFlag;
    /**
     * The name's byte length as given; nothing checks it against mDeviceName.
     */
    private int mLength;
    private String mDeviceName;

    /**
     * Leaves both strings null and every int 0; with no setters, such an instance keeps those
     * values.
     */
    public MultiConnectInformationElement() {
    }

    public MultiConnectInformationElement(String address, int connectionState, int flag, int length, String deviceName) {
        this.mAddress = address;
        this.mConnectionState = connectionState;
        this.mFlag = flag;
        this.mLength = length;
        this.mDeviceName = deviceName;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public int getFlag() {
        return mFlag;
    }

    public int getLength() {
        return mLength;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public String toString() {
        return "MultiConnectInformationElement{state=" + mConnectionState + ", flag=" + mFlag + '}';
    }
}
