// Stand-in for the HeyTap MyDevices SDK (com.heytap.mydevices.sdk, part of another app; no registry serves it).
package com.heytap.mydevices.sdk.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.heytap.mydevices.sdk.DeviceConstants;
import com.heytap.mydevices.sdk.LogUtils;
import com.oplus.mydevices.sdk.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes device cards in the app's own device provider table (one row per MAC, the card
 * as JSON in device_data). Writes are queued and applied by commit().
 */
public final class DeviceService {
    private static final String TAG = "DeviceService";
    private final ContentResolver resolver;
    private final Uri uri;
    private final Gson gson = new Gson();
    private final List<Runnable> pending = new ArrayList<>();

    private DeviceService(Context context, Uri uri) {
        this.resolver = context.getContentResolver();
        this.uri = uri;
    }

    public static DeviceService create(Context context, Uri uri) {
        return context == null || uri == null ? null : new DeviceService(context, uri);
    }

    private ContentValues toValues(DeviceInfo deviceInfo) {
        ContentValues values = new ContentValues();
        values.put(DeviceConstants.KEY_DEVICE_ID, deviceInfo.getDeviceId());
        values.put(DeviceConstants.KEY_DEVICE_MAC, deviceInfo.getMacAddress());
        values.put(DeviceConstants.KEY_AUTHORITY, uri.getAuthority());
        values.put(DeviceConstants.KEY_DEVICE_DATA, gson.toJson(deviceInfo));
        return values;
    }

    public synchronized void add(DeviceInfo deviceInfo) {
        pending.add(() -> resolver.insert(uri, toValues(deviceInfo)));
    }

    /** The provider replaces a row of the same MAC on insert, so this is an insert. */
    public synchronized void insertOrUpdate(DeviceInfo deviceInfo) {
        add(deviceInfo);
    }

    public synchronized boolean update(DeviceInfo deviceInfo) {
        if (queryByMac(deviceInfo.getMacAddress()) == null) {
            return false;
        }
        pending.add(() -> resolver.update(uri, toValues(deviceInfo), DeviceConstants.KEY_DEVICE_MAC + "=?",
                new String[]{deviceInfo.getMacAddress()}));
        return true;
    }

    public synchronized void remove(DeviceInfo deviceInfo) {
        pending.add(() -> resolver.delete(uri, DeviceConstants.KEY_DEVICE_MAC + "=?", new String[]{deviceInfo.getMacAddress()}));
    }

    public synchronized void clear() {
        pending.add(() -> resolver.delete(uri, null, null));
    }

    /** Applies the queued writes in order; a failing write is logged and the rest still run. */
    public synchronized void commit() {
        for (Runnable runnable : pending) {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                LogUtils.e(TAG, "commit " + e);
            }
        }
        pending.clear();
    }

    public DeviceInfo queryByMac(String mac) {
        for (DeviceInfo deviceInfo : query(DeviceConstants.KEY_DEVICE_MAC + "=?", new String[]{mac})) {
            return deviceInfo;
        }
        return null;
    }

    public List<DeviceInfo> queryAll() {
        return query(null, null);
    }

    private List<DeviceInfo> query(String selection, String[] args) {
        List<DeviceInfo> result = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            if (cursor == null) {
                return result;
            }
            int index = cursor.getColumnIndex(DeviceConstants.KEY_DEVICE_DATA);
            while (index >= 0 && cursor.moveToNext()) {
                DeviceInfo deviceInfo = gson.fromJson(cursor.getString(index), DeviceInfo.class);
                if (deviceInfo != null) {
                    result.add(deviceInfo);
                }
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "query " + e);
        }
        return result;
    }
}
