// Stand-in for the HeyTap MyDevices SDK (com.heytap.mydevices.sdk, part of another app; no registry serves it).
package com.heytap.mydevices.sdk;

import android.util.Log;

/** The SDK's log helper (tag "MyDevicesSdk" when none is given). */
public final class LogUtils {
    private static final String DEFAULT_TAG = "MyDevicesSdk";

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, msg);
    }
}
