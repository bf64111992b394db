// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.bean.response;

/** The 3D model and 2D picture of one product colour. */
public class ResourceDataList {
    private String aid;
    private int verCode;
    private Resource resource3D;
    private Resource resource2D;

    public String getAid() {
        return aid;
    }

    public int getVerCode() {
        return verCode;
    }

    public Resource getResource3D() {
        return resource3D;
    }

    public Resource getResource2D() {
        return resource2D;
    }
}
