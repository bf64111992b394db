/*
 * Tracks Bluetooth seize state for each device address in three concurrent maps. The constructor
 * registers a receiver for A2DP, headset and, on API 31 and above, LE audio connection state
 * changes. Each broadcast that qualifies is forwarded as a DispatchRunnable to the TriangleHandler
 * handler. startSeizeBySelf records a timestamp and posts a 16 second timeout to that same
 * handler. The timeout calls stopSeize, which clears the address from all three maps and cancels
 * any pending timeout.
 */
package seize;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;


import bluetooth.util.BluetoothUtil;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import app.bluetooth.DispatchRunnable;
import sync.triangle.TriangleHandler;
import logging.LogBuilder;
import util.AppContext;
import util.Logger2;
import util.ReceiverRegistrar;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SeizeConnectManager {

    /**
     * Address to a Long value; read by isSeizeConnectByMyDevice and cleared by stopSeize.
     */
    public final Map<String, Long> myDeviceSeizes;

    /**
     * Address to the SystemClock.elapsedRealtime value taken when startSeizeBySelf ran.
     */
    public final Map<String, Long> selfSeizeTimes;

    /**
     * The one live timeout task per address, kept so that a restart or a stop can remove it from
     * the handler.
     */
    public final Map<String, SeizeTimeoutTask> pendingSeizeTasks;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that BluetoothUtil marks as ignorable for HFP are dropped before any
            // device lookup.
            if (BluetoothUtil.shouldIgnoreHfpReceiver(intent)) {
                return;
            }
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (device == null) {
                Logger2.log(6, "SeizeConnectManager", "mReceiver device is null return");
                return;
            }
            // Devices that connect only over LE audio are excluded from seize handling.
            if (LeAudioRepository.getInstance().isLeOnlyDevice(device.getAddress())) {
                Logger2.log(6, "SeizeConnectManager", "It is a LeOnly device, return.");
                return;
            }
            // The state is -1 when the broadcast has no state extra, and it is forwarded as is.
            int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
            // State handling runs on the TriangleHandler thread, the same thread that runs seize
            // timeouts.
            TriangleHandler.SingletonHolder.INSTANCE.handler.post(new DispatchRunnable(this, state, device, 5));
        }
    };

    public static class SeizeManagerHolder {
        /**
         * The singleton is created when the holder is first used, and creating it also registers
         * the receiver.
         */
        public static final SeizeConnectManager INSTANCE = new SeizeConnectManager();
    }

    public SeizeConnectManager() {
        this.myDeviceSeizes = new ConcurrentHashMap();
        this.selfSeizeTimes = new ConcurrentHashMap();
        this.pendingSeizeTasks = new ConcurrentHashMap();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        if (Build.VERSION.SDK_INT >= 31) {
            intentFilter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        }
        ReceiverRegistrar.register(AppContext.context, this.receiver, intentFilter);
    }

    /**
     * Posted with a delay by startSeizeBySelf. Running it calls stopSeize, which also removes it
     * from pendingSeizeTasks.
     */
    public class SeizeTimeoutTask implements Runnable {

        public String address;

        public boolean timedOut = false;

        public SeizeTimeoutTask(String address) {
            this.address = address;
        }

        @Override
        public void run() {
            stopSeize(this.address);
        }
    }

    /**
     * An empty or null address returns false and is logged.
     */
    public boolean isSeizeConnectByMyDevice(String address) {
        if (TextUtils.isEmpty(address)) {
            Logger2.log(6, "SeizeConnectManager", "isSeizeConnectByMyDevice address is empty return");
            return false;
        }
        return this.myDeviceSeizes.containsKey(address);
    }

    public boolean isSeizeConnectBySelf(String address) {
        if (TextUtils.isEmpty(address)) {
            Logger2.log(6, "SeizeConnectManager", "isSeizeConnectBySelf address is empty return");
            return false;
        }
        return this.selfSeizeTimes.containsKey(address);
    }

    /**
     * Records the start time and schedules stopSeize after 16 s. A repeated call for the same
     * address replaces the stored task and removes the earlier posted task.
     */
    public void startSeizeBySelf(String address) {
        if (TextUtils.isEmpty(address)) {
            Logger2.log(6, "SeizeConnectManager", "startSeizeBySelf address is empty return");
            return;
        }
        Logger2.debug("SeizeConnectManager", LogBuilder.of("startSeizeBySelf address:").append(Logger2.maskAddress(address)).toString());
        this.selfSeizeTimes.put(address, Long.valueOf(SystemClock.elapsedRealtime()));
        SeizeTimeoutTask task = new SeizeTimeoutTask(address);
        SeizeTimeoutTask previous = this.pendingSeizeTasks.put(address, task);
        if (previous != null) {
            TriangleHandler.SingletonHolder.INSTANCE.handler.removeCallbacks(previous);
        }
        TriangleHandler.SingletonHolder.INSTANCE.handler.postDelayed(task, 16000L);
    }

    /**
     * Clears both seize records and cancels the timeout. For an address with no entries it only
     * logs.
     */
    public void stopSeize(String address) {
        if (TextUtils.isEmpty(address)) {
            Logger2.log(6, "SeizeConnectManager", "stopSeize address is empty return");
            return;
        }
        Logger2.debug("SeizeConnectManager", LogBuilder.of("stopSeize address:").append(Logger2.maskAddress(address)).toString());
        this.myDeviceSeizes.remove(address);
        this.selfSeizeTimes.remove(address);
        SeizeTimeoutTask task = this.pendingSeizeTasks.get(address);
        if (task != null) {
            TriangleHandler.SingletonHolder.INSTANCE.handler.removeCallbacks(task);
            this.pendingSeizeTasks.remove(address);
        }
    }
}
