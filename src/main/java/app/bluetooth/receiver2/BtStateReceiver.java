/*
 * Reacts to system Bluetooth broadcasts. Discovery start and finish are passed to the scanner
 * singleton as flags 0 and 1. Each classic device found is checked and then handed to a two-thread
 * pool held by the scan manager, where a BrScanTask processes it off the receiver thread. Other
 * actions, and intents with no action, are ignored.
 */
package app.bluetooth.receiver2;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import util.IntentUtils;
import util.Logger2;

import btsdk.util.BtsdkUtils;

import app.livedata.BluetoothHelper;
import app.scan.BrScanTask;
import app.scan.DeviceScanner;
import app.scan.ScanManager;

public class BtStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a missing action is dropped before anything is logged.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            BtsdkUtils.logDebugMessage("BtStateReceiver", "Receive action " + action);
            switch (action) {
                case "android.bluetooth.adapter.action.DISCOVERY_STARTED": {
                    Object lock = ScanManager.LOCK;
                    DeviceScanner.Holder.INSTANCE.onDiscoveryFlag(0);
                    return;
                }
                case "android.bluetooth.adapter.action.DISCOVERY_FINISHED": {
                    Object lock = ScanManager.LOCK;
                    DeviceScanner.Holder.INSTANCE.onDiscoveryFlag(1);
                    return;
                }
                case "android.bluetooth.device.action.FOUND": { // 发现一个蓝牙设备传递该设备信息
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) IntentUtils.getParcelableExtra(intent, "android.bluetooth.device.extra.DEVICE", BluetoothDevice.class);
                    BluetoothClass bluetoothClass = (BluetoothClass) IntentUtils.getParcelableExtra(intent, "android.bluetooth.device.extra.CLASS", BluetoothClass.class);
                    // Short.MIN_VALUE doubles as "no RSSI". It is the default when the extra is
                    // absent and the fallback when reading it throws, and the check below drops
                    // such devices. Example: a FOUND broadcast without the RSSI extra yields
                    // -32768 and is never queued.
                    short rssi;
                    try {
                        rssi = intent.getShortExtra("android.bluetooth.device.extra.RSSI", Short.MIN_VALUE);
                    } catch (Exception e) {
                        Logger2.log(5, "IntentUtils", "getShortExtra", e);
                        rssi = Short.MIN_VALUE;
                    }
                    if (bluetoothDevice != null) {
                        Object lock = ScanManager.LOCK;
                        ScanManager deviceScanner = ScanManager.getInstance();
                        // A device is queued only when the helper reports a non-empty name, the
                        // class extra is present and an RSSI was read. If any of these fails, the
                        // broadcast is dropped without logging.
                        if (!TextUtils.isEmpty(BluetoothHelper.instance.getDeviceName(bluetoothDevice)) && bluetoothClass != null && rssi != Short.MIN_VALUE) {
                            // Executor is created lazily on the first found device
                            synchronized (deviceScanner.lock) {
                                if (deviceScanner.executor == null) {
                                    // Two fixed threads and an unbounded LinkedBlockingQueue, so a
                                    // burst of found devices waits in the queue instead of being
                                    // rejected.
                                    deviceScanner.executor = new ThreadPoolExecutor(2, 2, 10L, TimeUnit.SECONDS,
                                            new LinkedBlockingQueue());
                                }
                            }
                            synchronized (deviceScanner.lock) {
                                // The task carries the device, class and RSSI taken from this
                                // broadcast, so it never needs the intent after onReceive returns.
                                deviceScanner.executor.execute(new BrScanTask(deviceScanner, bluetoothDevice, bluetoothClass, rssi));
                            }
                        }
                        return;
                    }
                    return;
                }
                default:
                    return;
            }
        }
    }
}
