// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.linkage;

/** Kinds of capsule MyDevices can show. */
public enum CapsuleType {
    CONNECT,
    LOW_BATTERY,
    CONNECTED,
    SET_ACTIVE
}
