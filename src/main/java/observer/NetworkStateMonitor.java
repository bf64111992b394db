/*
 * Tracks the type of the active network and announces changes. A reference-counted broadcast
 * receiver listens for connectivity broadcasts on a serial handler, stores the latest type in
 * lastNetworkType and posts an IntegerState on the event bus only when the type differs from the
 * stored one. isNetworkAvailable trusts that stored value only while at least one registration is
 * held, and otherwise queries ConnectivityManager directly. Calls to register and unregister must
 * be paired: the first register resets the stored type and adds the receiver, and the last
 * unregister removes it.
 */
package observer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;


import app.helper.MelodyPreferences;
import app.livedata.EventBus;
import app.livedata.MelodyException;
import app.livedata.MelodyThreads;
import app.state.IntegerState;

import java.util.concurrent.atomic.AtomicInteger;

import util.AppContext;
import util.DeviceCheck;
import util.Logger2;
import util.PermissionUtils;
import util.ReceiverRegistrar;

public final class NetworkStateMonitor {
    private static final String TAG = "NetworkObserved";

    // -2: not known yet, -1: no active network
    public static final AtomicInteger lastNetworkType = new AtomicInteger(-2);
    public static final AtomicInteger registerCount = new AtomicInteger(0);
    public static final ConnectivityReceiver receiver = new ConnectivityReceiver();

    public static boolean isNetworkAvailable() {
        // With no registration held, the stored type may be stale, so -2 forces a fresh query. For
        // example, registerCount 0 with a stored 1 still queries.
        int networkType = registerCount.get() > 0 ? lastNetworkType.get() : -2;
        if (networkType == -2) {
            networkType = getNetworkType(AppContext.context);
        }
        // Only -1 counts as offline, so any real type, including 0, returns true.
        return networkType != -1;
    }

    public static int getNetworkType(Context context) {
        long currentTimeMillis = SystemClock.uptimeMillis();

        int networkType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or a missing ACCESS_NETWORK_STATE permission leaves the result at -1,
        // so the device is reported offline even if it is connected.
        if (connectivityManager != null && PermissionUtils.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                networkType = activeNetworkInfo.getType();
            }
        }
        // Logs the elapsed uptime so the cost of the synchronous query shows in debug output.
        Logger2.debug(TAG, new StringBuilder().append("getTypeImmediately ").append(networkType).append(" timeMillis=").append(SystemClock.uptimeMillis() - currentTimeMillis).toString());
        return networkType;
    }

    /**
     * All three conditions must hold: basic functions accepted, the device check not skipped, and
     * the device supported.
     */
    public static boolean isMonitoringAllowed() {
        return MelodyPreferences.isBasicFunctionsAccepted() && !DeviceCheck.isCheckSkipped() && DeviceCheck.isDeviceSupported(AppContext.context);
    }

    public static void register(Context context) {
        int count = registerCount.incrementAndGet();
        // Only the 0→1 transition registers. Resetting to -2 makes the first broadcast always
        // count as a change, because getAndSet then returns -2 and no real type equals it.
        if (count == 1) {
            lastNetworkType.set(-2);
            // Registering on the application context ties the receiver to the process rather than
            // to the caller. onReceive runs on the serial handler.
            ReceiverRegistrar.register(context.getApplicationContext(), receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, MelodyThreads.getSerialHandler());
        }
        Logger2.debug(TAG, "register count=" + count);
    }

    public static void unregister(Context context) {
        int count = registerCount.decrementAndGet();
        // Only the 1→0 transition removes the receiver. An extra unregister leaves the count
        // negative; the next register then sees 0 rather than 1 and does not add the receiver.
        if (count == 0) {
            ReceiverRegistrar.unregister(context.getApplicationContext(), receiver);
        }
        if (count < 0) {
            Logger2.error(TAG, "unregister count " + count + " must >=0", null);
        } else {
            Logger2.debug(TAG, "unregister count=" + count);
        }
    }

    public static final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // This receiver is registered only for CONNECTIVITY_ACTION, so any other action
            // throws.
            if (!TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                throw MelodyException.create("unknown action " + action);
            }

            int newType = getNetworkType(context);
            // getAndSet stores the new type and returns the old one in one atomic step. For
            // example, 1→1 posts nothing, while 1→-1 posts IntegerState(-1).
            if (newType != lastNetworkType.getAndSet(newType)) {
                EventBus.post(new IntegerState(newType));
            }
        }
    }
}
