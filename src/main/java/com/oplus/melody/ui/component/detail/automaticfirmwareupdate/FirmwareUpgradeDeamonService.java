/*
 * Keeps a foreground notification up while one earphone's firmware upgrade runs. onStartCommand
 * posts the notification, then moves its observer onto the upgrade LiveData of the address in the
 * device_info bundle. onDestroy detaches that observer and removes the notification. The
 * notification reopens FirmwareUpgradeActivity with that bundle's extras.
 */
package com.oplus.melody.ui.component.detail.automaticfirmwareupdate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LiveData;

import com.coloros.oppopods.R;

import app.headset.ChangeObserver;
import firmware.FirmwareStatus;
import firmware.FirmwareUpgradeManager;
import util.Logger2;

/**
 * Foreground service started by the firmware page when it is left during a download or upgrade:
 * it keeps the process alive with an "upgrading" notification until the upgrade state of the
 * earphone reports the end (ChangeObserver case 16 stops it). Tapping the notification opens the
 * firmware page again with the same arguments ("device_info").
 */
public class FirmwareUpgradeDeamonService extends Service {
    private static final String TAG = "FirmwareUpgradeDeamonService";
    private static final String CHANNEL_ID = "firmware_upgrade_channel";
    private static final int NOTIFICATION_ID = 20230;

    /**
     * Upgrade state for the address of the latest start; replaced on each start.
     */
    private LiveData<FirmwareStatus> mStatusLiveData;
    private final ChangeObserver mStatusObserver = new ChangeObserver(this, 16);

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle deviceInfo = intent == null ? null : intent.getBundleExtra("device_info");
        String address = deviceInfo == null ? null : deviceInfo.getString("device_mac_info");
        // Called before the address check, so even a start that stops at once posts the
        // notification first.
        startForeground(NOTIFICATION_ID, buildNotification(deviceInfo));
        if (TextUtils.isEmpty(address)) {
            Logger2.log(5, TAG, "onStartCommand: no address, stop");
            stopSelf();
            return START_NOT_STICKY;
        }
        // A repeated start removes the observer from the earlier LiveData first, so only the
        // newest address is watched and the observer is never on two sources.
        if (mStatusLiveData != null) {
            mStatusLiveData.removeObserver(mStatusObserver);
        }
        mStatusLiveData = FirmwareUpgradeManager.getInstance().queryUpgradeInfo(address);
        // observeForever has no lifecycle to end it, so onDestroy must remove it.
        mStatusLiveData.observeForever(mStatusObserver);
        // START_NOT_STICKY: the system does not recreate the service after killing its process.
        return START_NOT_STICKY;
    }

    private Notification buildNotification(Bundle deviceInfo) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // The channel is created once and then reused; low importance keeps the notification
        // silent.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.melody_common_firmware_upgrade_title), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, FirmwareUpgradeActivity.class);
        if (deviceInfo != null) {
            open.putExtras(deviceInfo);
        }
        // NEW_TASK is needed to start an activity from a service; SINGLE_TOP reuses the page if it
        // is already on top.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is shared by every build, so FLAG_UPDATE_CURRENT gives an earlier pending
        // intent this one's extras. Current Android versions require the mutability flag, here
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String name = deviceInfo == null ? null : deviceInfo.getString("device_name");
        // Ongoing, so the user cannot swipe it away while the service runs; the text is the device
        // name, or empty when unknown.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.melody_ui_notification_icon)
                .setContentTitle(getString(R.string.melody_common_firmware_upgrade_title))
                .setContentText(name)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build();
    }

    @Override
    public void onDestroy() {
        if (mStatusLiveData != null) {
            mStatusLiveData.removeObserver(mStatusObserver);
        }
        // STOP_FOREGROUND_REMOVE takes the notification down with the service.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
