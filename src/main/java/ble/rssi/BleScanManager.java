/*
 * Keeps one process-wide BLE scanner wrapper that starts and stops a low-energy scan. Each scan
 * uses the filters from ScanConfig and settings built for the chosen scan mode on the 1M PHY.
 * getInstance creates the single instance lazily. startScan and stopScan share the scanMode and
 * scanning fields, and stopScan resets scanMode to -1 so that the next startScan with any real
 * mode gets past its same-mode check. The adapter's scanner is fetched in the constructor and
 * fetched again on start or stop if it was unavailable then.
 */
package ble.rssi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import app.scan.ScanConfig;
import util.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;

public class BleScanManager {
    /**
     * Monitor used for the double-checked creation in getInstance.
     */
    public static final Object LOCK = new Object();

    public static final class ScanListener extends ScanCallback {
        public ScanListener(BleScanManager ble) {
            new WeakReference<>(ble);
        }

        @Override
        public void onScanResult(final int type, final ScanResult result) {
            // Null results from the platform are dropped before anything reads them.
            if (result == null) {
                return;
            }
            result.getDevice();
        }
    }

    /**
     * volatile so that a thread seeing a non-null value in the unlocked check of getInstance also
     * sees the fully built object.
     */
    public volatile static BleScanManager instance;
    public BluetoothLeScanner scanner;
    public ScanListener scanCallback = null;
    /**
     * Holds the last requested mode, or -1 after stopScan. Because it starts at
     * SCAN_MODE_BALANCED, a first startScan with that mode returns at the same-mode check without
     * scanning.
     */
    public int scanMode = ScanSettings.SCAN_MODE_BALANCED;
    public boolean scanning = false;
    public ScanSettings scanSettings;

    public BleScanManager() {
        ScanSettings.Builder scanSettingBuilder = new ScanSettings.Builder().setScanMode(scanMode);
        scanSettingBuilder.setPhy(BluetoothDevice.PHY_LE_1M);
        scanSettings = scanSettingBuilder.build();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            scanner = adapter.getBluetoothLeScanner();
        }
        if (scanCallback == null) {
            scanCallback = new ScanListener(this);
        }
    }

    public static BleScanManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new BleScanManager();
                }
            }
        }
        return instance;
    }

    public void startScan(int scanMode) {
        // Asking for the current mode again does nothing, whether or not a scan is running.
        if (this.scanMode == scanMode) {
            return;
        }
        Logger2.debug("BleScanManager", "setScanModeAndStartScan scanMode = " + scanMode);
        this.scanMode = scanMode;

        ScanSettings.Builder scanSettingBuilder = new ScanSettings.Builder().setScanMode(scanMode);
        scanSettingBuilder.setPhy(BluetoothDevice.PHY_LE_1M);
        scanSettings = scanSettingBuilder.build();
        ScanCallback callback = scanCallback;
        Logger2.debug("BleScanManager", "start scan with ble callback ...");
        // When a scan is already running, the new mode and settings are stored, but the running
        // scan keeps the settings it started with.
        if (scanning) {
            return;
        }
        if (callback == null) {
            Logger2.debug("BleScanManager", "no ble Callback");
            return;
        }
        List<ScanFilter> filters = ScanConfig.instance.scanFilters;
        // The adapter returns no LE scanner while Bluetooth is off, so the scanner is looked up
        // again here rather than trusting the constructor's result.
        if (scanner == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                scanner = adapter.getBluetoothLeScanner();
            }
        }
        try {
            BluetoothLeScanner scanners = this.scanner;
            if (scanners != null) {
                // The flag is set before the platform call, so a later stopScan will try to stop
                // this callback.
                scanning = true;
                scanners.startScan(filters, scanSettings, callback);
            }
        } catch (Exception e) {
            Logger2.log(6, "BleScanManager", "start scan exceptiopn", e);
        }
    }

    public void stopScan() {
        Logger2.debug("BleScanManager", "stop scan ...");
        if (!scanning) {
            return;
        }
        if (scanner == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                scanner = adapter.getBluetoothLeScanner();
            }
        }
        try {
            BluetoothLeScanner scanner = this.scanner;
            if (scanner != null) {
                // -1 matches no scan mode, so the next startScan runs with whatever mode it is
                // given, including the one used before.
                scanMode = -1;
                scanning = false;
                scanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
            Logger2.log(6, "BleScanManager", "stop scan exceptiopn", e);
        }
    }
}
