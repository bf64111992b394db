// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.device;

/** Whether the device is the one in use. */
public enum UseState {
    UNUSED,
    USED
}
