package util;

import android.app.Notification;

import btsdk.util.BtsdkUtils;
import function.NoArgFunction;
import notification.NotificationPoster;

/**
 * Posts one notification when run, then records its title and summary providers under its id in
 * NotificationUtils.shownNotifications. run checks the fields for null, stamps
 * NotificationUtils.lastShowTime, shows the notification and then records it.
 */
public final class NotificationTask implements Runnable {
    public final int notificationId;
    public final NotificationPoster notificationManager;
    public final Notification notification;
    public final NoArgFunction title;
    public final NoArgFunction summary;

    public NotificationTask(int notificationId, NotificationPoster notificationManager, Notification notification, NoArgFunction title, NoArgFunction summary) {
        this.notificationId = notificationId;
        this.notificationManager = notificationManager;
        this.notification = notification;
        this.title = title;
        this.summary = summary;

    }

    @Override
    public final void run() {
        int i = this.notificationId;
        NotificationPoster notificationManagerCompat = this.notificationManager;
        Notification notification = this.notification;
        NoArgFunction title = this.title;
        NoArgFunction summary = this.summary;
        BtsdkUtils.requireNonNullArg(notificationManagerCompat, "$notificationManager");
        BtsdkUtils.requireNonNullArg(notification, "$notification");
        BtsdkUtils.requireNonNullArg(title, "$title");
        BtsdkUtils.requireNonNullArg(summary, "$summary");
        try {
            // The time is set before showing, so it changes even when show throws.
            NotificationUtils.lastShowTime = System.nanoTime();
            Logger2.debug("NotificationUtils", "showNotification run " + i);
            notificationManagerCompat.show(i, notification);
            // The record is stored only after show returns; an exception skips it and is logged,
            // never rethrown.
            NotificationUtils.shownNotifications.put(i, new NotificationUtils.NotificationText(title, summary));
        } catch (Exception e) {
            Logger2.log(6, "NotificationUtils", "showNotification error " + i, e);
        }
    }
}
