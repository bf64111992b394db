// Stand-in for the host OS Bluetooth add-on (OplusBluetoothAdapter, the vendor RSSI-detect service of the OS);
// no registry serves it. The stand-in keeps the registered callbacks; with no detection service on the device
// no result is ever delivered, as on a phone without the feature.
package android.bluetooth;

import java.util.concurrent.CopyOnWriteArrayList;

public final class OplusBluetoothAdapter {
    private static volatile OplusBluetoothAdapter sAdapter;
    private final CopyOnWriteArrayList<OplusBluetoothRssiDetectCallback> rssiDetectCallbacks = new CopyOnWriteArrayList<>();

    private OplusBluetoothAdapter() {
    }

    /** The adapter of this device, or null when the device has no Bluetooth at all. */
    public static OplusBluetoothAdapter getOplusBluetoothAdapter() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return null;
        }
        if (sAdapter == null) {
            synchronized (OplusBluetoothAdapter.class) {
                if (sAdapter == null) {
                    sAdapter = new OplusBluetoothAdapter();
                }
            }
        }
        return sAdapter;
    }

    /** Returns false when the callback was already registered. */
    public boolean registerOplusBluetoothRssiDetectCallback(OplusBluetoothRssiDetectCallback callback) {
        return callback != null && rssiDetectCallbacks.addIfAbsent(callback);
    }

    /** Returns false when the callback was not registered. */
    public boolean unregisterOplusBluetoothRssiDetectCallback(OplusBluetoothRssiDetectCallback callback) {
        return rssiDetectCallbacks.remove(callback);
    }
}
