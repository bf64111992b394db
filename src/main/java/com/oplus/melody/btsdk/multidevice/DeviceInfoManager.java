/*
 * Caches one DeviceInfo per earphone address in a process-wide singleton. Entries are created only
 * for devices whose Bluetooth name exactly matches an entry of SupportConfigManager's configMap.
 * The lookup by BluetoothDevice and both addDevice methods end in addDevice(BluetoothDevice). That
 * method fills the entry from the matching config (type, parsed product id, SPP support) and from
 * the device's bond state. retainWhitelisted re-checks every cached name against the current
 * configs, and removeDevice drops a single address.
 */
package com.oplus.melody.btsdk.multidevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.oplus.melody.btsdk.manager.support.SupportDeviceConfig;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.support.SupportConfigManager;
import btsdk.util.BtsdkUtils;

/**
 * The SDK's cache of DeviceInfo, one per earphone address. Entries are created for whitelisted
 * earphones when the system reports them (bond, ACL, profile connection) and stay until the
 * whitelist no longer names them.
 */
public class DeviceInfoManager {
    private static final String TAG = "DeviceInfoManager";

    /** Keyed by device address; never holds a null key (callers look up "" for null). */
    public final ConcurrentHashMap<String, DeviceInfo> deviceInfoMap = new ConcurrentHashMap<>();

    public static DeviceInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** The cached info of the address, or null when the earphone is not known. */
    public DeviceInfo getDeviceInfo(String address) {
        // TextUtils.isEmpty also covers null, which ConcurrentHashMap.get would reject with an
        // exception.
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        return deviceInfoMap.get(address);
    }

    /**
     * The cached info of the device. A whitelisted device seen for the first time is added, so
     * system broadcasts for a newly paired earphone find an entry; other devices give null.
     */
    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        // Nothing is cached for a device that is not whitelisted, so every lookup of it goes
        // through addDevice and is rejected again.
        DeviceInfo info = deviceInfoMap.get(device.getAddress());
        if (info == null) {
            info = addDevice(device);
        }
        return info;
    }

    /** Every cached device, as a new list. */
    public List<DeviceInfo> getDeviceInfoList() {
        // A snapshot: later adds and removes do not change the returned list, but the DeviceInfo
        // objects in it are the cached ones.
        return new ArrayList<>(deviceInfoMap.values());
    }

    /**
     * Adds the earphone with this address if the adapter knows it and the whitelist names it.
     * protocolVersion is the whitelist protocol version of the caller; only a positive version
     * marks a device that speaks the SDK protocol.
     */
    public DeviceInfo addDevice(String address, int protocolVersion) {
        // The address is checked first because getRemoteDevice throws IllegalArgumentException for
        // a malformed address.
        if (protocolVersion <= 0 || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        return addDevice(adapter.getRemoteDevice(address));
    }

    /** Adds a whitelisted device (or returns its existing entry); null for other devices. */
    public DeviceInfo addDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        String address = device.getAddress();
        DeviceInfo existing = deviceInfoMap.get(address);
        if (existing != null) {
            return existing;
        }
        String name;
        try {
            // Reading the name can throw SecurityException when the Bluetooth connect permission
            // is missing; without a name nothing can be matched, so no entry is made.
            name = device.getName();
        } catch (SecurityException e) {
            BtsdkUtils.logWarn(TAG, "addDevice no permission to read the name");
            return null;
        }
        // A missing name or no exact match gives null, and the device stays out of the cache.
        SupportDeviceConfig config = findConfig(name);
        if (config == null) {
            return null;
        }
        DeviceInfo info = new DeviceInfo(device);
        info.setDeviceName(name);
        info.setType(config.mType);
        info.setProductId(parseProductId(config.mId));
        info.setSupportSpp(config.mIsSupportSpp);
        // A missing permission here only leaves the bond state unset; the entry is still added.
        try {
            info.setDeviceBondState(device.getBondState());
        } catch (SecurityException e) {
            BtsdkUtils.logWarn(TAG, "addDevice no permission to read bond state");
        }
        // putIfAbsent settles a race between two callers adding the same address: the loser
        // returns the winner's entry, so every caller holds the same object.
        DeviceInfo previous = deviceInfoMap.putIfAbsent(address, info);
        return previous != null ? previous : info;
    }

    /** Drops the entries whose names the whitelist no longer holds. */
    public void retainWhitelisted() {
        // Removing entries while iterating is allowed on a ConcurrentHashMap. An entry whose name
        // is null or empty is always dropped, because findConfig returns null for it.
        for (Map.Entry<String, DeviceInfo> entry : deviceInfoMap.entrySet()) {
            if (findConfig(entry.getValue().getDeviceName()) == null) {
                deviceInfoMap.remove(entry.getKey());
            }
        }
    }

    public void removeDevice(String address) {
        if (address != null) {
            deviceInfoMap.remove(address);
        }
    }

    private static SupportDeviceConfig findConfig(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // The name must match exactly, case included; if two configs share a name, the first one
        // in the map's iteration order wins.
        for (SupportDeviceConfig config : SupportConfigManager.getInstance().configMap.values()) {
            if (config.mName != null && name.equals(config.mName)) {
                return config;
            }
        }
        return null;
    }

    /** Whitelist ids are hex strings, with or without a "0x" prefix; 0 when unreadable. */
    static int parseProductId(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        // Example: "0x1A2B" becomes "1A2B" and parses to 6699. Input that is not hex, such as
        // "zz", or that exceeds Integer.MAX_VALUE, such as "FFFFFFFF", throws and gives 0.
        String hex = id.startsWith("0x") || id.startsWith("0X") ? id.substring(2) : id;
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static class InstanceHolder {
        /**
         * Created by class initialization on the first getInstance call, which the JVM makes
         * thread-safe.
         */
        static final DeviceInfoManager INSTANCE = new DeviceInfoManager();
    }
}
