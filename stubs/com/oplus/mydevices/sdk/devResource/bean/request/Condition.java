// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.bean.request;

/** Who asks: the app package and the phone model code. */
public class Condition {
    private final String packageName;
    private final String deviceCode;

    public Condition(String packageName, String deviceCode) {
        this.packageName = packageName;
        this.deviceCode = deviceCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }
}
