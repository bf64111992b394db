// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.device;

/** Which part a battery value belongs to. */
public enum BatteryType {
    SINGLE,
    LEFT,
    RIGHT,
    BOX
}
