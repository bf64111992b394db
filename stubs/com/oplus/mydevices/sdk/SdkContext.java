// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The application context the SDK was initialised with (null before init) and its card callbacks. */
public final class SdkContext {
    public static volatile Context context;

    /** Callbacks registered by the app; guarded by the list itself. */
    public static final List<DeviceCardCallback> callbacks = new ArrayList<>();

    private SdkContext() {
    }

    public static void init(Context appContext) {
        context = appContext == null ? null : appContext.getApplicationContext();
    }

    /**
     * Whether the MyDevices service lets a client unbind when idle (instead of being kept alive).
     * The stand-in has no service to keep alive, so it does.
     */
    public static boolean isNotKeepAliveSupported() {
        return true;
    }
}
