// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.linkage;

import com.oplus.mydevices.sdk.device.BatteryInfo;

import java.util.List;

/** A capsule (small system popup) MyDevices shows for a device. */
public class CapsuleInfo {
    private final String deviceId;
    private final String address;
    private final String imagePath;
    private final String title;
    private final String content;
    private final CapsuleType capsuleType;
    private final String defaultImagePath;
    private final List<BatteryInfo> batteryInfos;
    private final int priority;

    public CapsuleInfo(String deviceId, String address, String imagePath, String title, String content, CapsuleType capsuleType,
            String defaultImagePath, List<BatteryInfo> batteryInfos, int priority) {
        this.deviceId = deviceId;
        this.address = address;
        this.imagePath = imagePath;
        this.title = title;
        this.content = content;
        this.capsuleType = capsuleType;
        this.defaultImagePath = defaultImagePath;
        this.batteryInfos = batteryInfos;
        this.priority = priority;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAddress() {
        return address;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public CapsuleType getCapsuleType() {
        return capsuleType;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public List<BatteryInfo> getBatteryInfos() {
        return batteryInfos;
    }

    public int getPriority() {
        return priority;
    }
}
