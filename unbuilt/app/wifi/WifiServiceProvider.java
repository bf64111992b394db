/*
 * A binder hook typed on IWifiManager whose constructor sets the service name to "wifi".
 * obtainService looks up WifiManager through the application context and reads RuntimeFlags, and
 * onServiceObtained casts the object it is given to IWifiManager.
 */
package app.wifi;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiManager;

import hook.BinderHook;
import runtime.RuntimeFlags;

public class WifiServiceProvider extends BinderHook<IWifiManager> {
    public WifiServiceProvider() {
        serviceName = "wifi";
    }

    @Override
    public void obtainService(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
        int flags = RuntimeFlags.flags;
        throw null;
    }

    @Override
    public void onServiceObtained(Context context, Object iwifiManager) {
        int flags = RuntimeFlags.flags;
        IWifiManager obj = (IWifiManager) iwifiManager;
        throw null;
    }
}
