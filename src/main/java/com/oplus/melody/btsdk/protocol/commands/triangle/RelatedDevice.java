/*
 * Mutable holder for one related device, filled through its setters and Serializable so lists of
 * it can be kept in RelatedDeviceInfo and DeviceInfo.
 */
package com.oplus.melody.btsdk.protocol.commands.triangle;

import java.io.Serializable;

/** A device related to the earphone (for example the user's watch or tablet): type, address, state. */
public class RelatedDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mType;
    private String mAddress;
    private int mState;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    @Override
    public String toString() {
        // The address is left out of the log text; only type and state are printed.
        return "RelatedDevice{type=" + mType + ", state=" + mState + '}';
    }
}
