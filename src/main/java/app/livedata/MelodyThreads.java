/*
 * Holds the app's shared executors and handlers, grouped in nested holder classes. Each group is
 * built only when its class is first used. The broadcast executors are single-threaded, so the
 * broadcasts of each kind are handled one at a time, in order. The scheduled pool has two threads.
 * The static getters expose the handler and looper of the serial executors.
 */
package app.livedata;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class MelodyThreads {
    public static final class BroadcastExecutors {
        public static final Executor bleBroadcastExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ble_broadcast_serial"));
        public static final Executor btBroadcastExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("bt_broadcast_serial"));
        public static final SerialHandlerExecutor sppGattExecutor = new SerialHandlerExecutor("bt_spp_gatt_serial");
    }
    public static final class ScheduledExecutors {
        /**
         * Two core threads, named through NamedThreadFactory as "Melody-scheduled#1" and
         * "Melody-scheduled#2".
         */
        public static final ScheduledExecutorService scheduledExecutor = new ScheduledThreadPoolExecutor(2, new NamedThreadFactory("scheduled"));
    }
    public static final class SerialExecutors {
        /**
         * Bound to the main looper, so anything posted here runs on the UI thread.
         */
        public static final Handler mainHandler = new Handler(Looper.getMainLooper());
        public static final Executor mainExecutor = new HandlerExecutor(mainHandler);
        public static final SerialHandlerExecutor serialExecutor = new SerialHandlerExecutor("Melody-serial");
        public static final SerialHandlerExecutor notifyExecutor = new SerialHandlerExecutor("Melody-notify_data");
    }
    public static Handler getNotifyHandler() {
        return SerialExecutors.notifyExecutor.getHandler();
    }
    public static Handler getSerialHandler() {
        return SerialExecutors.serialExecutor.getHandler();
    }

    public static Looper getSerialLooper() {
        return SerialExecutors.serialExecutor.getLooper();
    }

    public static Handler getSppGattHandler() {
        return BroadcastExecutors.sppGattExecutor.getHandler();
    }

    /**
     * Compares the main looper with the current thread's looper; a thread that has no looper gets
     * null and therefore false.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
    /**
     * On the main thread the task runs at once and synchronously. From any other thread it is
     * queued, and the caller returns before it runs.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            SerialExecutors.mainHandler.post(runnable);
        }
    }
}
