/*
 * Receives LE scan callbacks and keeps the shared registry of found devices. Each result is handed
 * to a two-thread executor as a BleScanTask, or forwarded raw when isScanForwarded is set, and the
 * LE and classic tasks write into bleDevices, brDevices and their TTL maps. A single Timer,
 * started on the first accepted sighting, runs ScanTimeoutTask every second to decrement the TTLs
 * and publish expiry events. cancelTimerTask is re-posted on the main-thread handler after every
 * sighting and stops the timer after 60 s of silence. The static lock guards timer and scheduled
 * across executor threads, the main looper and the timer thread.
 */
package app.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;


import btsdk.util.BtsdkUtils;

import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.scan.BleScanElement;
import com.oplus.melody.btsdk.scan.BrScanElement;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.LogBuilder;

import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

public class DeviceScanner extends ScanCallback {
    public static final Object lock = new Object();
    public Timer timer;
    /**
     * True exactly while timer holds a running Timer; both are changed together and only under
     * lock.
     */
    public boolean scheduled = false;
    public boolean isScanning = false;
    /**
     * Maps an address to its remaining lifetime in one-second ticks; concurrent maps are used
     * because scan tasks write while the timer thread iterates.
     */
    public Map<String, Integer> bleTtlMap = new ConcurrentHashMap<>();
    public Map<String, Integer> brTtlMap = new ConcurrentHashMap<>();
    public Handler handler = new Handler(Looper.getMainLooper());
    // Stops the countdown timer once no device has been seen for a while.
    public final Runnable cancelTimerTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (scheduled) {
                    BtsdkUtils.logDebugMessage("Scanner", "timer cancel!");
                    timer.cancel();
                    timer = null;
                    scheduled = false;
                }
            }
        }
    };
    /**
     * The constructor installs this listener on the ScanManager singleton, so the most recently
     * constructed DeviceScanner is the one the scan tasks update.
     */
    public ScanListener callback = new ScanListenerImpl();
    /** Starts classic discovery again while a scan with the classic bit runs; stopScan removes it from handler. */
    public final Runnable scanRunnable = () -> onDiscoveryFlag(1);
    public ScanConfig config = ScanConfig.instance;
    public ConcurrentHashMap<String, BleScanElement> bleDevices = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, BrScanElement> brDevices = new ConcurrentHashMap<>();

    public DeviceScanner() {
        ScanManager.getInstance().callback = callback;
    }

    public static void startScanTimer(DeviceScanner scanner) {
        synchronized (lock) {
            if (!scanner.scheduled) {
                BtsdkUtils.logDebugMessage("Scanner", "mTimer.schedule");
                Timer timer2 = new Timer();
                scanner.timer = timer2;
                // Zero initial delay makes the first decrement run at once, so an address with a
                // fresh TTL of 8 and no further sightings expires on about the eighth tick.
                timer2.schedule(scanner.new ScanTimeoutTask(), 0, 1000L);
                scanner.scheduled = true;
            }
        }
    }

    /**
     * Flag 0 only logs. Flag 1 restarts classic discovery only while isScanning is true and bit 1
     * of scanType is set, and any other value does nothing.
     */
    public void onDiscoveryFlag(int flag) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            BtsdkUtils.logDebugMessage("Scanner", "FLAG_DISCOVERY_START: bluetoothAdapter == null return...");
        } else if (flag == 0) {
            BtsdkUtils.logDebugMessage("Scanner", "FLAG_DISCOVERY_START");
        } else if (flag == 1 && this.isScanning && (this.config.scanType & 2) != 0) {
            BtsdkUtils.logDebugMessage("Scanner", "FLAG_DISCOVERY_FINISH startDiscovery");
            bluetoothAdapter.startDiscovery();
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        Logger2.log(6, "Scanner", "onScanFailed errorCode = " + errorCode);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BtsdkUtils.logDebugMessage("Scanner", "onScanResult: **********************");
        super.onScanResult(callbackType, result);
        ScanManager scanManager = ScanManager.getInstance();
        if (result != null) {
            // The executor is created lazily under the manager lock with two fixed threads and an
            // unbounded queue, so bursts of results wait in the queue instead of being rejected.
            synchronized (scanManager.lock) {
                if (scanManager.executor == null) {
                    scanManager.executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                }
            }
            if (result.getDevice() != null) {
                synchronized (scanManager.lock) {
                    // When forwarding is on, the raw ScanResult is published under its own code
                    // and no BleScanTask runs, so bleDevices is not updated for that result.
                    if (DeviceCheck.isScanForwarded(AppContext.context)) {
                        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048656, result));
                    } else {
                        scanManager.executor.execute(new app.scan.BleScanTask(scanManager, result));
                    }
                }
            }
        }
    }

    // Counts down each device's remaining lifetime and reports devices that are gone.
    public class ScanTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Expiry uses the same event code as the box-closed case in BleScanTask, so listeners
            // see a timed-out device and a closed box the same way; the element is dropped from
            // bleDevices together with its TTL entry.
            for (String key : DeviceScanner.this.bleTtlMap.keySet()) {
                int value = DeviceScanner.this.bleTtlMap.get(key).intValue() - 1;
                // E.g. a TTL of 1 is decremented to 0 and expires on this tick, while a TTL of 2
                // is stored back as 1.
                if (value <= 0) {
                    BleScanElement scanElement = DeviceScanner.this.bleDevices.get(key);
                    if (scanElement != null) {
                        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048636, scanElement));
                        DeviceScanner.this.bleDevices.remove(key);
                    }
                    DeviceScanner.this.bleTtlMap.remove(key);
                } else {
                    DeviceScanner.this.bleTtlMap.put(key, Integer.valueOf(value));
                }
                BtsdkUtils.logDebugMessage("Scanner", LogBuilder.of("key = ").append(Logger2.maskAddress(key)).append(", value = ").append(value).toString());
            }
            for (String adr : DeviceScanner.this.brTtlMap.keySet()) {
                // Same countdown for classic devices, which are reported under their own expiry
                // code and removed from brDevices.
                int value2 = DeviceScanner.this.brTtlMap.get(adr).intValue() - 1;
                if (value2 <= 0) {
                    BrScanElement scanElement2 = DeviceScanner.this.brDevices.get(adr);
                    if (scanElement2 != null) {
                        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048638, scanElement2));
                        DeviceScanner.this.brDevices.remove(adr);
                    }
                    DeviceScanner.this.brTtlMap.remove(adr);
                } else {
                    DeviceScanner.this.brTtlMap.put(adr, Integer.valueOf(value2));
                }
                BtsdkUtils.logDebugMessage("Scanner", LogBuilder.of("ScanDeviceTimeTask adr = ").append(Logger2.maskAddress(adr)).append(", value = ").append(value2).toString());
            }
        }
    }

    public class ScanListenerImpl implements ScanListener {
        // Gives the scan tasks access to the scanner that owns this listener.
        public DeviceScanner getScanner() {
            return DeviceScanner.this;
        }
    }

    public static class Holder {
        /**
         * The singleton DeviceScanner is built on first access to Holder, which is also when its
         * listener replaces the ScanManager callback.
         */
        public static final DeviceScanner INSTANCE = new DeviceScanner();
    }
}
