/*
 * Serves the device SDK's provider calls: each call is logged with the calling package and all its
 * arguments, then passed unchanged to DeviceCommandRouter.dispatch, whose Bundle is returned.
 * getAuthority reports a fixed authority string.
 */
package com.coloros.oppopods.related;

import android.os.Bundle;
import android.util.Log;

import com.heytap.mydevices.sdk.DeviceAppProvider;

public class MyDeviceProvider extends DeviceAppProvider {

    private static final String TAG = "MyDeviceProvider";

    @Override
    public Bundle call(String authority, String method, String arg, Bundle extras) {
        Log.d(TAG, " call_pkg:" + getCallingPackage() + "  authority:" + authority + "  method:" + method + "  arg:" + arg + "  extras:" + extras);
        return DeviceCommandRouter.dispatch(method, arg, extras);
    }

    @Override
    public String getAuthority() {
        return "com.coloros.oppopods.related.MyDeviceProvider";
    }
}
