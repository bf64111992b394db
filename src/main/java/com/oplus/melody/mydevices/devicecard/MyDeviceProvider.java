/*
 * Serves device-card data to the device-card SDK and reacts to its linkage events. call drops
 * empty methods and export-region builds, and hands unknown methods to the superclass. For a
 * linkage event of type 256 or 257 on a disconnected or connecting device, it records the start
 * time and queues a timeout task in SeizeConnectManager's per-address maps on the shared triangle
 * handler. Type 261 marks the host as manually occupied in TriangleHeadsetRepository. query
 * returns the superclass cursor unchanged and only logs battery details per row in debug or test
 * builds when the caller is the wireless settings package.
 */
package com.oplus.melody.mydevices.devicecard;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;


import app.util.BitUtils;
import app.devicecard.StringBuilderConsumer;
import logging.LogBuilder;
import app.startup.AppConfig;

import com.google.gson.GsonBuilder;
import com.oplus.melody.triangle.repository.TriangleHeadsetRepository;
import com.heytap.mydevices.sdk.DeviceAppProvider;
import com.oplus.mydevices.sdk.device.ConnectState;
import com.oplus.mydevices.sdk.device.DeviceInfo;

import seize.SeizeConnectManager;

import sync.triangle.TriangleHandler;

import util.DeviceCheck;
import util.Logger2;

public class MyDeviceProvider extends DeviceAppProvider {
    /**
     * Zero constant used both as the minimum row count in query and as the second argument to
     * StringBuilderConsumer.
     */
    public static final int ZERO = 0;

    /** The authority this provider is declared under (the related one when the related package is used). */
    @Override
    public String getAuthority() {
        return DeviceCheck.useRelatedProvider(getContext()) ? "com.coloros.oppopods.related.MyDeviceProvider" : "com.oplus.melody.devicecard.MyDeviceProvider";
    }

    /**
     * Every branch handled here returns null, so only methods other than the two notify names can
     * get a non-null Bundle, from the superclass.
     */
    @Override
    public Bundle call(String authority, String method, String arg, Bundle bundle) {
        Logger2.debug("MyDeviceProvider", LogBuilder.of("m_event_start.call from ").append(getCallingPackage()).toString());
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        // Checked before the method switch, so export-region builds answer null even for methods
        // the superclass would handle.
        if (AppConfig.getInstance().isExportRegion()) {
            return null;
        }
        Logger2.debug("MyDeviceProvider", "call method = " + method);
        // The bound-device-change method skips this block and only logs; any other unknown method
        // is delegated.
        if (!method.equals("notify_bound_device_change_event")) {
            if (!method.equals("notify_linkage_event")) {
                return super.call(authority, method, arg, bundle);
            }
            // A linkage event without a bundle returns null without logging.
            if (bundle != null) {
                String string = bundle.getString("devices");
                if (TextUtils.isEmpty(string)) {
                    Logger2.log(6, "MyDeviceProvider", "notify jsonDevice is null");
                    return null;
                }
                DeviceInfo deviceInfo = BitUtils.parseDeviceInfo(string);
                if (deviceInfo == null) {
                    Logger2.log(6, "MyDeviceProvider", "notify deviceInfo is null");
                    return null;
                }
                // Bundle.getInt gives 0 for a missing key, which matches none of the event types
                // below, so the event is ignored.
                int eventType = bundle.getInt("event_type");
                Logger2.debug("MyDeviceProvider", "notify METHOD_NOTIFY_LINKAGE_EVENT eventType = " + eventType);
                if (eventType == 256 || eventType == 257) {
                    Logger2.debug("MyDeviceProvider", LogBuilder.of("notify deviceInfo name:")
                            .append(Logger2.maskName(deviceInfo.getName())).append("  address:")
                            .append(Logger2.maskAddress(deviceInfo.getMacAddress())).append("  connectState:")
                            .append(deviceInfo.getMConnectState()).toString());
                    ConnectState mConnectState = deviceInfo.getMConnectState();
                    // Connected and other states are only logged; a seize starts only for
                    // disconnected or connecting devices.
                    if (mConnectState == ConnectState.DISCONNECTED || mConnectState == ConnectState.CONNECTING) {
                        // Start a seize attempt for this address unless one is still running, with a 16 s timeout
                        SeizeConnectManager seizeConnectManager = SeizeConnectManager.SeizeManagerHolder.INSTANCE;
                        String macAddress = deviceInfo.getMacAddress();
                        if (TextUtils.isEmpty(macAddress)) {
                            Logger2.log(6, "SeizeConnectManager", "startSeizeByMyDevice address is empty return");
                        } else {
                            // An entry that exists and has not timed out blocks a new start, while
                            // an absent or timed-out entry is replaced. For example, a second 257
                            // event on the same address within 16 s only logs.
                            SeizeConnectManager.SeizeTimeoutTask seizeTimeoutTask = seizeConnectManager.pendingSeizeTasks.get(macAddress);
                            if (seizeTimeoutTask != null && !seizeTimeoutTask.timedOut) {
                                Logger2.debug("SeizeConnectManager", LogBuilder.of("startSeizeByMyDevice has not finish task show capsule, address:").append(Logger2.maskAddress(macAddress)).toString());
                            } else {
                                Logger2.debug("SeizeConnectManager", LogBuilder.of("startSeizeByMyDevice address:").append(Logger2.maskAddress(macAddress)).toString());
                                // elapsedRealtime is monotonic, so the recorded start time is
                                // unaffected by wall-clock changes.
                                seizeConnectManager.myDeviceSeizes.put(macAddress, SystemClock.elapsedRealtime());
                                SeizeConnectManager.SeizeTimeoutTask seizeTimeoutTask2 = seizeConnectManager.new SeizeTimeoutTask(macAddress);
                                // Stored before posting, so an event arriving before the timeout
                                // fires finds the running task.
                                seizeConnectManager.pendingSeizeTasks.put(macAddress, seizeTimeoutTask2);
                                TriangleHandler.SingletonHolder.INSTANCE.handler.postDelayed(seizeTimeoutTask2, 16000L);
                            }
                        }
                    }
                } else if (eventType == 261) {
                    TriangleHeadsetRepository.getInstance().syncHostIsOccupyManual(deviceInfo.getMacAddress(), true);
                }
            }
            return null;
        }
        Logger2.debug("MyDeviceProvider", "call METHOD_NOTIFY_BOUND_DEVICE_CHANGE_EVENT");
        return null;
    }

    /**
     * The cursor from the superclass is returned whatever happens in the logging block; logging is
     * the only extra effect.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor query = super.query(uri, projection, selection, selectionArgs, sortOrder);
        if ((Logger2.isDebugBuild() || Logger2.isTestBuild())
                && "com.oplus.wirelesssettings".equals(getCallingPackage())
                && query != null && query.getCount() > ZERO) {
            try {
                if (query.moveToFirst()) {
                    // Both accumulate across rows: a row that parses to null keeps the previous
                    // address, and each log line's battery text also holds the batteries of
                    // earlier rows.
                    String address = "";
                    StringBuilder batteries = new StringBuilder();
                    // If the column is missing the index is -1, getString throws, and the catch
                    // below only logs it.
                    int columnIndex = query.getColumnIndex("device_data");
                    do {
                        String string = query.getString(columnIndex);
                        DeviceInfo deviceInfo = new GsonBuilder().create().fromJson(string, DeviceInfo.class);
                        if (deviceInfo != null) {
                            address = deviceInfo.getMacAddress();
                            if (!deviceInfo.getBatteryInfoList().isEmpty()) {
                                deviceInfo.getBatteryInfoList().forEach(new StringBuilderConsumer(batteries, ZERO));
                            }
                        }
                        Logger2.log(5, "MyDeviceProvider", "m_bt_bat.onBatteryChange.query, callPkg: "
                                + getCallingPackage() + ", addr: " + Logger2.maskAddress(address) + ", count: " + query.getCount() + ", batteries: " + batteries);
                    } while (query.moveToNext());
                }
            } catch (Exception e) {
                Logger2.log(6, "MyDeviceProvider", "onBatteryChange.query", e);
            }
        }
        return query;
    }
}
