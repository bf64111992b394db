/*
 * Holds one NotificationManagerCompat obtained at construction and forwards show to notify.
 * Posting again with the same id replaces the earlier notification instead of adding a second one.
 * The lint check is suppressed, so nothing here checks the permission first.
 */
package notification;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Posts notifications of the app under an id (NotificationManagerCompat.notify). */
public class NotificationPoster {
    private final NotificationManagerCompat manager;

    public NotificationPoster(Context context) {
        this.manager = NotificationManagerCompat.from(context);
    }

    /** Posts or replaces notification id; throws SecurityException without the notification permission. */
    @SuppressWarnings("MissingPermission")
    public void show(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
