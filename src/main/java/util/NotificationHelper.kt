/*
 * Builds each notification on the caller's thread, then hands the finished Notification and
 * suppliers for its title and summary to NotificationTask, which runs on the notify executor. The
 * title and summary are therefore read twice: once now into the notification, and again whenever a
 * recorded supplier is invoked. notify creates a missing channel first, and hasPermission treats a
 * missing channel as allowed. cancel removes both the posted notification and its record in
 * NotificationUtils.
 */
package util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.livedata.MelodyThreads
import function.NoArgFunction
import notification.NotificationPoster

/**
 * Posts and cancels the app's notifications. Title and summary are suppliers (a Kotlin lambda,
 * a Function0 or a NoArgFunction), read when the notification is built; NotificationTask records
 * them in NotificationUtils under the notification id. Posting runs on the notify executor.
 */
object NotificationHelper {
    private const val TAG = "NotificationHelper"

    /** True when the app may post on this channel: notifications on and the channel not blocked. */
    @JvmStatic
    fun hasPermission(context: Context, channelId: String): Boolean {
        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = manager.getNotificationChannel(channelId)
            // A channel that does not exist yet counts as allowed, because notify creates it
            // through ensureChannel. Before Android O only the app-wide switch is checked.
            if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        }
        return true
    }

    /**
     * Builds and posts notification id on channelId; flags are OR-ed into Notification.flags
     * (default FLAG_AUTO_CANCEL).
     */
    @JvmStatic
    @JvmOverloads
    fun notify(
        context: Context,
        id: Int,
        channelId: String,
        smallIcon: Int,
        title: Function<CharSequence?>,
        summary: Function<CharSequence?>,
        pendingIntent: PendingIntent?,
        flags: Int = Notification.FLAG_AUTO_CANCEL
    ) {
        ensureChannel(context, channelId)
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIcon)
            .setContentTitle(text(title))
            .setContentText(text(summary))
            .setAutoCancel(flags and Notification.FLAG_AUTO_CANCEL != 0)
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent)
        }
        val notification = builder.build()
        // Uses OR rather than assignment, so the flags the builder set are kept and the caller's
        // bits are added on top.
        notification.flags = notification.flags or flags
        // Suppliers let the title and summary be read again later; a NoArgFunction is passed
        // through as it is, and anything else is wrapped.
        val titleSupplier = supplier(title)
        val summarySupplier = supplier(summary)
        MelodyThreads.SerialExecutors.notifyExecutor.execute(
            NotificationTask(id, NotificationPoster(context), notification, titleSupplier, summarySupplier)
        )
    }

    /** Removes notification id and what was recorded for it. */
    @JvmStatic
    fun cancel(context: Context, id: Int) {
        try {
            NotificationManagerCompat.from(context).cancel(id)
        } catch (e: Exception) {
            Logger2.log(6, TAG, "cancel $id", e)
        }
        // Runs even when the system cancel threw, so the record is removed on every cancel
        // attempt.
        NotificationUtils.shownNotifications.remove(id)
    }

    private fun ensureChannel(context: Context, channelId: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // An existing channel is left unchanged, so a name or importance the user changed is not
        // overwritten; a new channel gets the app label and default importance.
        if (manager.getNotificationChannel(channelId) == null) {
            val name = context.applicationInfo.loadLabel(context.packageManager)
            manager.createNotificationChannel(
                NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    private fun text(supplier: Function<*>): CharSequence? {
        // Only NoArgFunction and Function0 are invoked; any other Function type, or a result that
        // is not a CharSequence, gives null text.
        val value = when (supplier) {
            is NoArgFunction<*> -> supplier.invoke()
            is Function0<*> -> supplier.invoke()
            else -> null
        }
        return value as? CharSequence
    }

    private fun supplier(source: Function<CharSequence?>): NoArgFunction<CharSequence?> {
        if (source is NoArgFunction<*>) {
            @Suppress("UNCHECKED_CAST")
            return source as NoArgFunction<CharSequence?>
        }
        return object : NoArgFunction<CharSequence?> {
            /**
             * The wrapper calls text on every invoke, so it returns the source's current value
             * rather than one taken at notify time.
             */
            override fun invoke(): CharSequence? = text(source)
        }
    }
}
