// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.bean.response;

/** The file hosts the resource paths are relative to. */
public class FileHost {
    private String auto;
    private String manual;

    public String getAuto() {
        return auto;
    }

    public String getManual() {
        return manual;
    }
}
