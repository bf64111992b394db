/*
 * Mutable bean that collects the host's type and address plus a list of RelatedDevice entries,
 * filled through setters and Serializable as a whole.
 */
package com.oplus.melody.btsdk.protocol.commands.triangle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the phone tells the earphone about the devices around it (command 1032): the host (this
 * phone, its type and address) and the related devices with their type and connect state.
 */
public class RelatedDeviceInfo implements Serializable {
    private String mHostAddress;
    private int mHostType;
    /**
     * Starts empty and is never set to null by this class, so size() in toString and callers'
     * loops need no null check.
     */
    private List<RelatedDevice> mRelatedDevices = new ArrayList<>();

    public String getHostAddress() {
        return mHostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.mHostAddress = hostAddress;
    }

    public int getHostType() {
        return mHostType;
    }

    public void setHostType(int hostType) {
        this.mHostType = hostType;
    }

    /** Never null. */
    public List<RelatedDevice> getRelatedDevices() {
        return mRelatedDevices;
    }

    public void setRelatedDevices(List<RelatedDevice> relatedDevices) {
        // A null argument is replaced with a new empty list. A non-null list is kept by reference,
        // so later changes to it show up here too.
        this.mRelatedDevices = relatedDevices == null ? new ArrayList<>() : relatedDevices;
    }

    @Override
    public String toString() {
        return "RelatedDeviceInfo{hostType=" + mHostType + ", devices=" + mRelatedDevices.size() + "}";
    }
}
