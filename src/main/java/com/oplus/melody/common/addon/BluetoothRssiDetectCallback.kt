package com.oplus.melody.common.addon

import android.bluetooth.le.ScanResult

/**
 * Receives the RSSI-detect results of the OS Bluetooth add-on through [BluetoothRssiDetectManager].
 */
interface BluetoothRssiDetectCallback {
    /** [rssi] is the smoothed signal strength of the device of [result], in dBm. */
    fun onRssiDetectResultCallback(result: ScanResult, rssi: Float)
}
