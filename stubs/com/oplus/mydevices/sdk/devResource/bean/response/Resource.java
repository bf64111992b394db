// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.bean.response;

/** One downloadable file: its path on the file host and its size. */
public class Resource {
    private String path;
    private int size;

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }
}
