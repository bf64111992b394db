// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.bean.response;

import java.util.List;

/** The payload of a device-resource answer. */
public class Data {
    private int bizVersion;
    private FileHost fileHost;
    private List<ResourceDataList> list;

    public int getBizVersion() {
        return bizVersion;
    }

    public FileHost getFileHost() {
        return fileHost;
    }

    public List<ResourceDataList> getList() {
        return list;
    }
}
