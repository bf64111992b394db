/*
 * Posts and cancels the new-connection notification for the foreground earphone set.
 * EquipmentRegistry reports which set is in the foreground, and this class listens to that set. A
 * null set detaches it and cancels notifications. checkConnectionNotification posts only while the
 * screen is locked and the set reports a new connection, and picks the text by whether the model
 * supports ZendeDex. Tapping the notification fires a broadcast to PendingIntentBroadcastReceiver.
 */
package com.coloros.oppopods;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.oppopods.util.AnalyticsTracker;
import com.coloros.oppopods.util.DeviceNameUtil;
import com.coloros.oppopods.util.LogUtils;
import com.coloros.oppopods.util.ScreenUtils;
import com.oppo.btsdk.core.log.BtLog;
import com.qualcomm.qti.libraries.ble.R;

public class NotifierManager implements EquipmentRegistry.EquipmentManagerListener, DeviceConnection.ConnectionListener {
    private final Context mContext;
    private final NotificationManager mNotificationManager;
    private Equipment currentEquipment = null;

    public NotifierManager(Context context) {
        this.mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        EquipmentRegistry.getInstance().addListener(this);
    }

    /**
     * Looks up the channel first and creates it only when missing, so repeat calls reuse the
     * existing channel as it stands. A new channel is high importance, named after the app, and
     * silent.
     */
    private NotificationChannel getOrCreateChannel(String channelId) {
        NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            String appName = mContext.getResources().getString(R.string.app_name);
            channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
        }
        return channel;
    }

    private PendingIntent createPendingIntent(String action) {
        // Explicit intent aimed at the receiver class, with the action string that onReceive
        // compares against.
        Intent intent = new Intent(action, null, mContext, PendingIntentBroadcastReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT: any earlier matching PendingIntent is cancelled
        // and replaced, so only the newest one stays valid.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void showNewConnectionNotification(boolean isSupportZendeDex) {
        if (mContext == null) {
            LogUtils.debug("NotifierManager", "mContext is null return");
            return;
        }
        String contentTitle = mContext.getString(R.string.addNewTitle);

        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentIntent(createPendingIntent("oppo.intent.action.OPPO_PODS_NEW_CONNECTION"));
        // ZendeDex models get the headset title and spatial-audio text; other models get the
        // add-new title and the generic new-device text.
        if (isSupportZendeDex) {
            builder.setContentTitle(mContext.getString(R.string.connectHeadset));
            builder.setContentText(mContext.getString(R.string.notification_newconnect_open_spatial_audio));
        } else {
            builder.setContentTitle(contentTitle);
            builder.setContentText(mContext.getString(R.string.melody_app_notify_new_connect_device_2));
        }
        builder.setSmallIcon(R.drawable.ic_earphone);
        builder.setChannelId(getOrCreateChannel("OppoPods_Channel").getId());
        try {
            Notification notification = builder.build();
            // Assignment replaces whatever flags build() set with exactly these two.
            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
            LogUtils.debug("NotifierManager", "Notifying newConnectionNotification: " + notification);
            // Id 2 is also cleared by cancelNotifications, and a later post with the same id
            // replaces this notification in place.
            mNotificationManager.notify(2, notification);
        } catch (Exception e) {
            BtLog.error("NotifierManager", "newConnectionNotification throws Exception:" + e.toString());
        }
        AnalyticsTracker.onNewConnectionNotified();
    }

    /**
     * Returns the lock state whether or not anything was posted. Nothing is posted when the screen
     * is unlocked, there is no current set, or the set is not a new connection.
     */
    public boolean checkConnectionNotification() {
        boolean isLock = ScreenUtils.isScreenLocked(mContext);
        LogUtils.debug("NotifierManager", "checkConnectionNotification isLock = " + isLock);
        if (isLock) {
            if (currentEquipment != null) {
                if (currentEquipment.isNewConnection()) {
                    if (DeviceNameUtil.isZendeDexSupported(currentEquipment.getModelName())) {
                        showNewConnectionNotification(true);
                    } else {
                        showNewConnectionNotification(false);
                    }
                }
            }
        }
        return isLock;
    }

    /**
     * A new set takes over the listener registration from the previous one, so set events arrive
     * only from the foreground set. A null set also cancels both notification ids before the
     * reference is cleared.
     */
    @Override
    public void onForegroundEquipmentChanged(Equipment equipmentSet) {
        LogUtils.debug("NotifierManager", "onForegroundEquipmentChanged  equipmentSet = " + equipmentSet);
        if (equipmentSet != null) {
            if (currentEquipment != null) {
                currentEquipment.removeListener(this);
            }
            currentEquipment = equipmentSet;
            if (currentEquipment != null) {
                currentEquipment.addListener(this);
            }
        } else {
            if (currentEquipment != null) {
                currentEquipment.removeListener(this);
            }
            cancelNotifications();
            currentEquipment = null;
        }
    }

    /**
     * Cancels id 2, which showNewConnectionNotification posts, and also id 3.
     */
    public void cancelNotifications() {
        mNotificationManager.cancel(2);
        mNotificationManager.cancel(3);
    }

    /**
     * This and the following listener callbacks have empty bodies, so set events cause no action
     * here.
     */
    @Override
    public void onDeviceAdded(String address) {
    }

    @Override
    public void onConnectionStateChanged(String address, int connectionState) {
    }

    @Override
    public void onDeviceStateChanged(String address, int state) {

    }

    @Override
    public void onDeviceFlagChanged(String address, boolean EarMode) {

    }

    @Override
    public void onDeviceOptionChanged(String address, boolean mainEar) {

    }

    @Override
    public void onDeviceSwitchChanged(String address, boolean enableSwitch) {

    }

    /**
     * Static nested class, so the platform can create it by class name when the PendingIntent
     * fires.
     */
    public static class PendingIntentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug("NotifierManager", "onReceive action = " + action);
            if ("oppo.intent.action.OPPO_PODS_NEW_CONNECTION".equals(action)) {
            }

        }
    }
}
