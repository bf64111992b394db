// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk;

import android.text.TextUtils;

import com.heytap.mydevices.sdk.DeviceInfoManager;
import com.oplus.mydevices.sdk.device.DeviceInfo;

import java.util.List;

/**
 * The SDK's device-card store: the cards this app publishes to MyDevices, kept as rows of the
 * app's own device provider (one row per MAC address, the card as JSON), where the MyDevices app
 * reads them. The rows are written through the SDK's provider side (DeviceInfoManager), which the
 * provider initialises when it is created. One instance per process.
 */
public final class MyDeviceManager {
    public static final MyDeviceManager INSTANCE = new MyDeviceManager();

    private MyDeviceManager() {
    }

    private static DeviceInfoManager store() {
        return DeviceInfoManager.Companion.getInstance();
    }

    /** Every card in the provider's table. */
    public synchronized List<DeviceInfo> getDevices() {
        return store().queryDevices();
    }

    /** Adds a card, replacing the row of the same MAC address. */
    public synchronized void addDevice(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            store().insertOrUpdate(deviceInfo);
        }
    }

    /** Replaces the row of the same MAC address; returns false when there is none. */
    public synchronized boolean updateDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || findDevice(deviceInfo.getMacAddress()) == null) {
            return false;
        }
        store().insertOrUpdate(deviceInfo);
        return true;
    }

    /** Deletes the row of this device's MAC address; returns whether there was one. */
    public synchronized boolean removeDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || findDevice(deviceInfo.getMacAddress()) == null) {
            return false;
        }
        store().remove(deviceInfo);
        return true;
    }

    /** The card of a MAC address, or null. */
    public synchronized DeviceInfo findDevice(String macAddress) {
        return TextUtils.isEmpty(macAddress) ? null : store().query(macAddress);
    }

    /** The card with this card id, or null. */
    public synchronized DeviceInfo findDeviceById(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        for (DeviceInfo deviceInfo : getDevices()) {
            if (deviceId.equals(deviceInfo.getDeviceId())) {
                return deviceInfo;
            }
        }
        return null;
    }
}
