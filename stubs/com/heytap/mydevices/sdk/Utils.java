// Stand-in for the HeyTap MyDevices SDK (com.heytap.mydevices.sdk, part of another app; no registry serves it).
package com.heytap.mydevices.sdk;

import android.net.Uri;

/** URI helper of the SDK. */
public final class Utils {
    private Utils() {
    }

    /** content://authority/path */
    public static Uri getUri(String authority, String path) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(path).build();
    }
}
