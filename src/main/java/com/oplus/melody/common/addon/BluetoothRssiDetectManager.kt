/*
 * Passes RSSI detection results from the platform Bluetooth adapter to one app-level callback.
 * Registering stores the callback and attaches one shared adapter listener. Unregistering with
 * that same callback detaches the listener and clears the slot. Only one callback is held at a
 * time.
 */
package com.oplus.melody.common.addon

import android.bluetooth.OplusBluetoothAdapter
import android.bluetooth.OplusBluetoothRssiDetectCallback
import android.bluetooth.le.ScanResult
import util.Logger2

object BluetoothRssiDetectManager {
    private const val TAG = "BluetoothRssiDetectManager"
    private val mAdapter: OplusBluetoothAdapter? by lazy {
        OplusBluetoothAdapter.getOplusBluetoothAdapter()
    }
    /**
     * The listener is created once, so register and unregister hand the adapter the same object.
     */
    private val mRssiDetectCallback by lazy {
        object : OplusBluetoothRssiDetectCallback() {
            // Results are passed on to the callback registered at that moment, if any.
            override fun onRssiDetectResultCallback(result: ScanResult, rssi: Float) {
                mCallback?.onRssiDetectResultCallback(result, rssi)
            }
        }
    }
    internal var mCallback: BluetoothRssiDetectCallback? = null

    fun registerBluetoothRssiDetectCallback(callback: BluetoothRssiDetectCallback) {
        // A second registration while one is held is ignored and only logged.
        if (mCallback == null) {
            mCallback = callback
            mAdapter?.registerOplusBluetoothRssiDetectCallback(mRssiDetectCallback)
        } else {
            Logger2.log(TAG, "registerBluetoothRssiDetectCallback mCallback isn't null", null)
        }
    }

    fun unregisterBluetoothRssiDetectCallback(callback: BluetoothRssiDetectCallback) {
        // Passing any callback other than the held one changes nothing.
        if (mCallback == callback) {
            mAdapter?.unregisterOplusBluetoothRssiDetectCallback(mRssiDetectCallback)
            mCallback = null
        } else {
            Logger2.log(TAG, "registerBluetoothRssiDetectCallback mCallback is null", null)
        }
    }
}
