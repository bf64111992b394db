/*
 * Supplies the "new ear" notification text on demand: each invoke formats that string resource
 * with the stored device name through the stored Context.
 */
package app.melody.rssi;

import android.content.Context;

public final class NewEarNotifyText implements kotlin.jvm.functions.Function0 {
    public final Context context;
    public final String deviceName;

    @Override
    public final Object invoke() {
        return this.context.getString(com.coloros.oppopods.R.string.melody_app_notify_new_ear, new Object[]{this.deviceName});
    }

    public NewEarNotifyText(Context context, String deviceName) {
        this.context = context;
        this.deviceName = deviceName;
    }
}
