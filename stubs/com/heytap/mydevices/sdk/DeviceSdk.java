// Stand-in for the HeyTap MyDevices SDK (com.heytap.mydevices.sdk, part of another app; no registry serves it).
package com.heytap.mydevices.sdk;

import android.content.Context;

/** SDK set-up: the application context and the authority of the app's device provider. */
public final class DeviceSdk {
    private static volatile Context applicationContext;
    public static volatile String mAuthority;

    private DeviceSdk() {
    }

    public static void init(Context context, String authority) {
        applicationContext = context == null ? null : context.getApplicationContext();
        mAuthority = authority;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
