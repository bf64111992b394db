// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.linkage;

/** A device that can take the earphone over, with its peer state. */
public class AvailableDevice {
    private final String deviceId;
    private final String address;
    private final boolean multiConnectionOpened;
    private final PeerDevice peerDevice;

    public AvailableDevice(String deviceId, String address, boolean multiConnectionOpened, PeerDevice peerDevice) {
        this.deviceId = deviceId;
        this.address = address;
        this.multiConnectionOpened = multiConnectionOpened;
        this.peerDevice = peerDevice;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAddress() {
        return address;
    }

    public boolean isMultiConnectionOpened() {
        return multiConnectionOpened;
    }

    public PeerDevice getPeerDevice() {
        return peerDevice;
    }
}
