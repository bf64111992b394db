/*
 * Bean for one connection report. It can be built empty and filled by setters, or filled all at
 * once through the four-argument constructor. No field is checked.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

/**
 * One connection report of an earphone as the repository's device-event stream publishes it
 * (every report, repeats included): the address, the reported state (2 connected, 3
 * disconnected, ...) and the product of the earphone.
 */
public class DeviceEventDTO extends BeanCopier {
    private String mMacAddress;
    /**
     * The empty constructor leaves this at 0. That is neither 2 nor 3, so such an instance reads
     * as neither connected nor disconnected until the state is set.
     */
    private int mConnectionState;
    private String mProductId;
    private String mName;

    public DeviceEventDTO() {
    }

    /**
     * Stores the four values as given, with no null or range checks.
     */
    public DeviceEventDTO(String macAddress, int connectionState, String productId, String name) {
        this.mMacAddress = macAddress;
        this.mConnectionState = connectionState;
        this.mProductId = productId;
        this.mName = name;
    }

    public String getMacAddress() {
        return this.mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    public void setConnectionState(int connectionState) {
        this.mConnectionState = connectionState;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
