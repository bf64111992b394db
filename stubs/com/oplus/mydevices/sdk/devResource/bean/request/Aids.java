// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.bean.request;

/** One requested resource: "productId&colorId" and the version the caller already has. */
public class Aids {
    private final String aid;
    private final int version;

    public Aids(String aid, int version) {
        this.aid = aid;
        this.version = version;
    }

    public String getAid() {
        return aid;
    }

    public int getVersion() {
        return version;
    }
}
