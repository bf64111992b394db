/*
 * Reacts to two broadcasts once AppEnvironment.b accepts the package manager: a reset-alarm action
 * is passed to ScreenUtils.a, and a Bluetooth connection-state change for one named device starts
 * the app's service with the device address. When that check fails, it instead schedules message
 * 102 on the shared MainHandler one second later.
 */
package com.coloros.oppopods.receiver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.coloros.oppopods.i.AppEnvironment;
import com.coloros.oppopods.i.DeviceLogger;
import com.coloros.oppopods.i.IntentUtils;
import com.coloros.oppopods.i.LogUtils;
import com.coloros.oppopods.i.ScreenUtils;
import com.coloros.oppopods.service.OppoPodsService;
import com.coloros.oppopods.MainHandler;

public class SmartEarphoneBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SmartEarphoneBroadcastReceiver";

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The context is kept in a field before the null check and read back by the branches
        // below.
        this.context = context;
        LogUtils.a("SmartEarphoneBroadcastReceiver", "onReceive() " + action);
        if (context == null) {
            LogUtils.b("SmartEarphoneBroadcastReceiver", "context is null");
            return;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            LogUtils.b("SmartEarphoneBroadcastReceiver", "pm is null");
            return;
        }

        if (AppEnvironment.b(pm)) {
            String deviceAddr;
            String deviceName;
            if ("oppo.intent.action.OPPOPODS_RESET_ALARM".equals(action)) {
                ScreenUtils.a(this.context);
            } else if ("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED".equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Address and name start empty, so a broadcast without a device extra never
                // matches the name test and starts nothing.
                deviceAddr = "";
                deviceName = "";
                if (device != null) {
                    deviceAddr = device.getAddress();
                    deviceName = device.getName();
                    DeviceLogger.a(TAG, deviceAddr, deviceName, "");
                }
                if ("OPPO O-Free".equals(deviceName)) {
                    // Integer.MIN_VALUE is the fallback when the extra is missing; it never equals
                    // STATE_CONNECTED, so only an explicit connected state starts the service.
                    int connState = IntentUtils.a(intent, "android.bluetooth.adapter.extra.CONNECTION_STATE", Integer.MIN_VALUE);
                    LogUtils.a(TAG, "state: " + connState);
                    if (connState == BluetoothHeadset.STATE_CONNECTED) {
                        // The address travels under the mac_address key, with a fixed action set
                        // on the intent.
                        Intent startIntent = new Intent(this.context, OppoPodsService.class);
                        Bundle args = new Bundle();
                        args.putString("mac_address", deviceAddr);
                        startIntent.putExtras(args);
                        startIntent.setAction("com.oppopods.start.service");
                        this.context.startService(startIntent);
                    }
                }
            }
        } else {
            LogUtils.a(TAG, "onReceive not support Oppo O_Free ");
            // Dropping any pending message before sending again collapses a burst: broadcasts at 0
            // ms and 600 ms leave a single message 102, due at 1600 ms.
            if (MainHandler.a().hasMessages(102)) {
                MainHandler.a().removeMessages(102);
            }
            MainHandler.a().sendEmptyMessageDelayed(102, 1000);
        }
    }
}
