// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.device;

/** Connection state of a device card. */
public enum ConnectState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
