// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.linkage;

/** The state of a device as seen by its peer (host screen, call, busy, connection, auto switch). */
public class PeerDevice {
    private final String deviceId;
    private final boolean screenOn;
    private final boolean inCalling;
    private final boolean inBusy;
    private final boolean connected;
    private final boolean autoSwitchLinkOn;

    public PeerDevice(String deviceId, boolean screenOn, boolean inCalling, boolean inBusy, boolean connected, boolean autoSwitchLinkOn) {
        this.deviceId = deviceId;
        this.screenOn = screenOn;
        this.inCalling = inCalling;
        this.inBusy = inBusy;
        this.connected = connected;
        this.autoSwitchLinkOn = autoSwitchLinkOn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public boolean isInCalling() {
        return inCalling;
    }

    public boolean isInBusy() {
        return inBusy;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAutoSwitchLinkOn() {
        return autoSwitchLinkOn;
    }
}
