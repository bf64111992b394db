// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.constants;

/** Event kinds MyDevices puts in its content-change notifications ("myDeviceEvent"). */
public enum ContentEventType {
    DEVICE_INFO("device_info"),
    PRIVACY("privacy_statement");

    private final String typeKey;

    ContentEventType(String typeKey) {
        this.typeKey = typeKey;
    }

    public String getTypeKey() {
        return typeKey;
    }
}
