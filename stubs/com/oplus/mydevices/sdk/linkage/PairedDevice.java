// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.linkage;

/** An account bind (action 1) or unbind (action 3) request for one device. */
public class PairedDevice {
    private final int action;
    private final String ssoid;
    private final String accountKey;
    private final String deviceType;
    private final String deviceId;
    private final String name;
    private final String mac;
    private final String productId;
    private final String colorId;
    private final long time;
    private final String extra;
    private final int modeType;
    private final int markType;

    public PairedDevice(int action, String ssoid, String accountKey, String deviceType, String deviceId, String name, String mac,
            String productId, String colorId, long time, String extra, int modeType, int markType) {
        this.action = action;
        this.ssoid = ssoid;
        this.accountKey = accountKey;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.name = name;
        this.mac = mac;
        this.productId = productId;
        this.colorId = colorId;
        this.time = time;
        this.extra = extra;
        this.modeType = modeType;
        this.markType = markType;
    }

    public int getAction() {
        return action;
    }

    public String getSsoid() {
        return ssoid;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getProductId() {
        return productId;
    }

    public String getColorId() {
        return colorId;
    }

    public long getTime() {
        return time;
    }

    public String getExtra() {
        return extra;
    }

    public int getModeType() {
        return modeType;
    }

    public int getMarkType() {
        return markType;
    }
}
