/*
 * Supplies the "new connected device" notification text on demand: each invoke reads that string
 * resource through the stored Context.
 */
package app.melody.rssi;

import android.content.Context;

public final class NewConnectDeviceNotifyText implements kotlin.jvm.functions.Function0 {
    public final Context context;

    @Override
    public final Object invoke() {
        return this.context.getString(com.coloros.oppopods.R.string.melody_app_notify_new_connect_device_2);
    }

    public NewConnectDeviceNotifyText(Context context) {
        this.context = context;
    }
}
