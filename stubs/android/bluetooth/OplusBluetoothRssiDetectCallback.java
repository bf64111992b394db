// Stand-in for the host OS Bluetooth add-on callback of the RSSI-detect service (see OplusBluetoothAdapter).
package android.bluetooth;

import android.bluetooth.le.ScanResult;

public abstract class OplusBluetoothRssiDetectCallback {
    /** A scan result of a device near the phone, with its smoothed signal strength in dBm. */
    public void onRssiDetectResultCallback(ScanResult result, float rssi) {
    }
}
