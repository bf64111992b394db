// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.device;

/** Device kinds known to MyDevices; the type name is what the linkage messages carry. */
public enum DeviceType {
    PHONE("phone"),
    PAD("pad"),
    HEADSET("headset"),
    WATCH("watch"),
    TV("tv"),
    PC("pc"),
    OTHER("other");

    private final String typeName;

    DeviceType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
