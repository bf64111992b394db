// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.bean.response;

/** One downloadable file: its path on the file host, its size and its MD5 checksum. */
public class Resource {
    private String path;
    private int size;
    private String md5;

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }
}
