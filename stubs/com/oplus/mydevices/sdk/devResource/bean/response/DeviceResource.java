// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.bean.response;

/** A device-resource answer: code 0 or 200 with data, anything else with msg. */
public class DeviceResource {
    private int code;
    private String msg;
    private Data data;
    /** Request trace id the server echoes (for logs). */
    private String traceId;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public String getTraceId() {
        return traceId;
    }
}
