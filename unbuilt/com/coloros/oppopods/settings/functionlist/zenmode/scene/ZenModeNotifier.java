/*
 * Keeps one app-wide notifier that posts, replaces and cancels a single notification slot, and
 * follows the current foreground device. The instance is created lazily with the application
 * context. Its constructor registers it with DeviceManager, whose foreground-change callback moves
 * this object's listener from the old DeviceInfo to the new one. Both show methods post under the
 * same id on one shared channel, so a progress notification and an action notification replace
 * each other, and cancelNotification clears whichever is showing.
 */
package com.coloros.oppopods.settings.functionlist.zenmode.scene;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.coloros.oppopods.DeviceConnection;
import com.coloros.oppopods.DeviceInfo;
import com.coloros.oppopods.DeviceManager;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.util.LogUtils;
import com.coloros.oppopods.util.ScreenUtils;
import com.qualcomm.qti.libraries.ble.R;

public class ZenModeNotifier implements DeviceManager.EquipmentManagerListener, DeviceConnection.ConnectionListener {
    private static final String TAG = "ZenModeNotifier";
    private static final String ZEN_MODE_ID = "Zen_Mode_Channel";
    static final int ZEN_MODE_NOTIFY_ID = 4;

    private static ZenModeNotifier instance;

    private final Context context;
    private final NotificationManager notificationManager;

    /**
     * Device this object is currently registered on as a listener; null when there is no
     * foreground device.
     */
    private DeviceInfo foregroundEquipment = null;

    private ZenModeNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering here means the instance gets foreground changes from the moment getInstance
        // first builds it.
        DeviceManager.getInstance().registerListener(this);
    }

    public static ZenModeNotifier getInstance() {
        if (instance == null) {
            instance = new ZenModeNotifier(OppoPodsApp.getAppContext());
        }
        return instance;
    }

    @Override
    public void onNameIntChanged(String equipmentSet, int value) {
    }

    @Override
    public void onNameRemoved(String equipmentSet) {

    }

    /**
     * Detaching from the previous device before attaching to the new one keeps this listener on at
     * most one device at a time. Passing the same device again removes and then re-adds it.
     */
    @Override
    public void onForegroundEquipmentChanged(DeviceInfo equipmentSet) {
        LogUtils.log(TAG, "onForegroundEquipmentChanged  equipmentSet = " + equipmentSet);
        if (equipmentSet != null) {
            if (foregroundEquipment != null) {
                foregroundEquipment.removeListener(this);
            }
            foregroundEquipment = equipmentSet;
            if (foregroundEquipment != null) {
                foregroundEquipment.addListener(this);
            }
        } else {
            // A null foreground device detaches the listener and clears the field, so a later
            // non-null device starts from a clean state.
            if (foregroundEquipment != null) {
                foregroundEquipment.removeListener(this);
            }
            foregroundEquipment = null;
        }
    }

    @Override
    public void onNameIntUpdated(String equipmentSet, int value) {
    }

    @Override
    public void onNameBoolChanged(String equipmentSet, boolean value) {
    }

    @Override
    public void onNameBoolUpdated(String equipmentSet, boolean adding) {
    }

    @Override
    public void onNameBoolSet(String equipmentSet, boolean value) {
    }

    /**
     * An existing channel with this id is returned unchanged. Only a missing channel is built
     * here, named after the app, with default importance and no sound, so posts on it are silent.
     */
    private NotificationChannel getOrCreateChannel(@NonNull String channel) {
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channel);
        if (notificationChannel == null) {
            String notificationName = context.getResources().getString(R.string.app_name);
            notificationChannel = new NotificationChannel(channel, notificationName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationChannel;
    }

    /**
     * Cancelling by the fixed id removes either kind of notification, because both show methods
     * post under that id.
     */
    public void cancelNotification() {
        notificationManager.cancel(ZEN_MODE_NOTIFY_ID);
    }

    /**
     * The bar is determinate with a maximum of 100, so a percent of 40 fills 40 of 100. Ongoing
     * keeps the user from swiping it away while the progress runs.
     */
    public void showProgressNotification(int groupId, int percent) {
        Notification.Builder builder = new Notification.Builder(context);
        Intent intent = ScreenUtils.getLaunchIntent();
        // FLAG_UPDATE_CURRENT makes a later post with request code 3 reuse the matching
        // PendingIntent and replace its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(context.getString(2131755909, percent))
                .setOngoing(true)
                .setProgress(100, percent, false)
                .setContentIntent(pendingIntent);
        builder.setSmallIcon(2131231717);
        builder.setChannelId(getOrCreateChannel(ZEN_MODE_ID).getId());
        Notification notification = builder.build();
        notificationManager.notify(ZEN_MODE_NOTIFY_ID, notification);
    }

    /**
     * The broadcast intent carries the on/off flag, the action code and the bundle. With
     * FLAG_UPDATE_CURRENT, the most recent call's extras are the ones delivered on tap.
     * Auto-cancel is off, so the notification stays after a tap until it is replaced or cancelled.
     */
    public void showNotification(boolean isOn, int titleId, String actionCode, Bundle bundle) {
        Notification.Builder builder = new Notification.Builder(context);
        Intent intent = ScreenUtils.getBroadcastIntent(isOn, actionCode, bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(context.getString(titleId))
                .setTicker(context.getString(titleId))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setWhen(0)
                .setShowWhen(true)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_HIGH);
        builder.setSmallIcon(2131231717);
        builder.setChannelId(getOrCreateChannel(ZEN_MODE_ID).getId());
        Notification notification = builder.build();
        notificationManager.notify(ZEN_MODE_NOTIFY_ID, notification);
    }

    /**
     * Receives broadcasts and only logs their action.
     */
    public static class PendingIntentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.log(TAG, "onReceive action = " + action);
            // The result of this comparison is not used.
            "oppo.intent.action.OPPO_PODS_NEW_CONNECTION".equals(action);
        }
    }
}
