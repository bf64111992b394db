/*
 * Receives broadcasts but does no work inside onReceive. It posts a DispatchTask carrying itself,
 * the intent and code 10 to the repository's handler, so the intent is processed on that handler's
 * thread.
 */
package app.devicecard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dispatch.DispatchTask;

public class DeviceCardReceiver extends BroadcastReceiver {
    public static final int TYPE_DEFAULT = 0;
    public final EarDeviceCardRepositoryImpl host;

    public DeviceCardReceiver(EarDeviceCardRepositoryImpl earDeviceCardRepositoryImpl) {
        this.host = earDeviceCardRepositoryImpl;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.host.handler.post(new DispatchTask(this, intent, 10));
    }
}
