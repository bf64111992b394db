// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk;

import android.text.TextUtils;

import com.oplus.mydevices.sdk.device.DeviceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's device-card store: the cards this app publishes to MyDevices, kept in memory by MAC
 * address (the MyDevices app itself is not part of this build). One instance per process.
 */
public final class MyDeviceManager {
    public static final MyDeviceManager INSTANCE = new MyDeviceManager();

    private final Map<String, DeviceInfo> cards = new LinkedHashMap<>();

    private MyDeviceManager() {
    }

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase(java.util.Locale.ROOT);
    }

    /** A copy of every card, in the order they were added. */
    public synchronized List<DeviceInfo> getDevices() {
        return new ArrayList<>(cards.values());
    }

    /** Adds a card, replacing one with the same MAC address. */
    public synchronized void addDevice(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            cards.put(key(deviceInfo.getMacAddress()), deviceInfo);
        }
    }

    /** Replaces the stored card of the same MAC address; returns false when there is none. */
    public synchronized boolean updateDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || !cards.containsKey(key(deviceInfo.getMacAddress()))) {
            return false;
        }
        cards.put(key(deviceInfo.getMacAddress()), deviceInfo);
        return true;
    }

    /** Removes the card of this device's MAC address; returns whether one was removed. */
    public synchronized boolean removeDevice(DeviceInfo deviceInfo) {
        return deviceInfo != null && cards.remove(key(deviceInfo.getMacAddress())) != null;
    }

    /** The card of a MAC address (any letter case), or null. */
    public synchronized DeviceInfo findDevice(String macAddress) {
        return TextUtils.isEmpty(macAddress) ? null : cards.get(key(macAddress));
    }

    /** The card with this card id, or null. */
    public synchronized DeviceInfo findDeviceById(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        for (DeviceInfo deviceInfo : cards.values()) {
            if (deviceId.equals(deviceInfo.getDeviceId())) {
                return deviceInfo;
            }
        }
        return null;
    }
}
