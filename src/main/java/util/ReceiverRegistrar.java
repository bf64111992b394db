/*
 * Every receiver overload funnels into the six-argument registerReceiver, and every plain activity
 * start funnels into startActivitySafely. Each framework call is wrapped in a try that logs the
 * failure and turns it into null or false. The class holds no state, so calls can come from any
 * component in any order. Callers must still pair each successful register with an unregister on
 * the same Context, because the helper keeps no record of what it registered.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.ContextCompat;

/**
 * Registers and unregisters broadcast receivers and content observers, sends broadcasts and starts
 * activities and services without letting the usual failures (receiver not registered, no activity
 * for the Intent, background start refused, missing permission) escape: each is logged and reported
 * through the return value where the caller asks for one.
 *
 * Receivers are registered exported unless the caller says otherwise: most of them listen to the
 * Bluetooth stack or to other apps of the family.
 */
public final class ReceiverRegistrar {
    private static final String TAG = "ReceiverRegistrar";

    private ReceiverRegistrar() {
    }

    // ------------------------------------------------------------------ receivers

    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Same as the six-argument form with exported true, so the receiver accepts broadcasts
        // from other apps.
        return registerReceiver(context, receiver, filter, null, null, true);
    }

    /**
     * With exported false, delivery is limited to broadcasts from this app and the system.
     */
    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        return registerReceiver(context, receiver, filter, null, null, exported);
    }

    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
        return registerReceiver(context, receiver, filter, permission, handler, true);
    }

    /**
     * Alias of register(context, receiver, filter); both end in the same exported registration.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiver(context, receiver, filter, null, null, true);
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
        return registerReceiver(context, receiver, filter, permission, handler, true);
    }

    /**
     * Registers receiver for filter; broadcasts must hold permission (if not null) and run on
     * handler's thread (main thread if null). Returns the sticky Intent that matched, if any.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, boolean exported) {
        // Null arguments are reported as no registration rather than as a NullPointerException.
        // The caller cannot tell this null from a registration that matched no sticky broadcast.
        if (context == null || receiver == null || filter == null) {
            Logger2.log(5, TAG, "registerReceiver: missing context, receiver or filter");
            return null;
        }
        // On newer platforms ContextCompat requires exactly one of the two export flags; on older
        // ones the flag is ignored.
        int flags = exported ? ContextCompat.RECEIVER_EXPORTED : ContextCompat.RECEIVER_NOT_EXPORTED;
        try {
            // The returned Intent is the current sticky broadcast matching filter, such as the
            // last battery status, or null when none has been sent.
            return ContextCompat.registerReceiver(context, receiver, filter, permission, handler, flags);
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "registerReceiver " + receiver.getClass().getName() + " failed", e);
            return null;
        }
    }

    /** Unregisters receiver; false when it was not registered. */
    public static boolean unregister(Context context, BroadcastReceiver receiver) {
        // A null receiver counts as not registered, so shutdown code can call this
        // unconditionally.
        if (context == null || receiver == null) {
            return false;
        }
        try {
            context.unregisterReceiver(receiver);
            return true;
        } catch (IllegalArgumentException e) {
            Logger2.log(5, TAG, "unregister: " + receiver.getClass().getName() + " was not registered");
            return false;
        }
    }

    public static boolean unregisterReceiver(Context context, BroadcastReceiver receiver) {
        return unregister(context, receiver);
    }

    /** Sends intent to receivers that hold permission (everyone if null). */
    public static void sendBroadcast(Context context, Intent intent, String permission) {
        if (context == null || intent == null) {
            return;
        }
        // Failures, such as a SecurityException for a protected action, are only logged; the
        // caller gets no signal.
        try {
            context.sendBroadcast(intent, permission);
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "sendBroadcast " + intent.getAction() + " failed", e);
        }
    }

    // ------------------------------------------------------------------ content observers

    public static boolean register(Context context, Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        return registerContentObserver(context, uri, notifyForDescendants, observer);
    }

    /** Observes uri; false when the provider is missing or refuses access. */
    public static boolean registerContentObserver(Context context, Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        if (context == null || uri == null || observer == null) {
            return false;
        }
        try {
            // When notifyForDescendants is true, changes to URIs below uri are reported too, such
            // as rows under a table URI.
            context.getContentResolver().registerContentObserver(uri, notifyForDescendants, observer);
            return true;
        } catch (SecurityException | IllegalArgumentException e) {
            Logger2.log(6, TAG, "registerContentObserver " + uri + " failed", e);
            return false;
        }
    }

    // ------------------------------------------------------------------ activities and services

    /** Starts the activity; false when nothing handles the Intent or the start is refused. */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // Starting an activity from a non-Activity Context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK or the platform throws. The flag is added to the caller's
        // own Intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger2.log(6, TAG, "startActivity " + intent + " failed", e);
            return false;
        }
    }

    public static boolean startActivity(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    public static boolean launch(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    /**
     * Failure handling is the same as in startActivitySafely, but no NEW_TASK flag is added,
     * because a result is only delivered to an activity started in the same task.
     */
    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger2.log(6, TAG, "startActivityForResult " + intent + " failed", e);
            return false;
        }
    }

    /** Starts the service; null when it does not exist or may not be started now. */
    public static ComponentName startService(Context context, Intent intent) {
        if (context == null || intent == null) {
            return null;
        }
        try {
            // The platform returns null when no service matches the Intent, so null covers both a
            // missing service and a caught failure. IllegalStateException is what an app gets when
            // it may not start a service from the background.
            return context.startService(intent);
        } catch (SecurityException | IllegalStateException e) {
            Logger2.log(6, TAG, "startService " + intent + " failed", e);
            return null;
        }
    }
}
