/*
 * Applies the same pattern to BluetoothHeadset: connect, disconnect and a policy read each invoke
 * a method by name via ByteArrays.invokeMethod, log the raw result under Logger2.DEBUG and replace
 * null with false or -1. The policy read also picks the method name from the running SDK level.
 */
package app.bluetooth.proxy;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.os.Build;

import app.util.ByteArrays;

import util.Logger2;

import btsdk.util.BtsdkUtils;

public class BluetoothHeadsetNative {

    /**
     * 连接设备
     */
    public static boolean connect(android.bluetooth.BluetoothHeadset btHeadset, android.bluetooth.BluetoothDevice device) {
        // Both a null result and a false result come back as false from connect.
        Boolean ret = (Boolean) ByteArrays.invokeMethod(btHeadset, "connect", new Class[]{BluetoothDevice.class}, new Object[]{device});
        if (Logger2.DEBUG) {
            BtsdkUtils.logDebugError("BluetoothHeadsetNative", "connect ret=" + ret + " device=" + device, null);
        }
        if (ret == null) {
            return false;
        }
        return ret.booleanValue();
    }

    /**
     * 断开设备连接
     */
    public static boolean disconnect(android.bluetooth.BluetoothHeadset btHeadset, android.bluetooth.BluetoothDevice device) {
        Boolean ret = (Boolean) ByteArrays.invokeMethod(btHeadset, "disconnect", new Class[]{BluetoothDevice.class}, new Object[]{device});
        if (Logger2.DEBUG) {
            BtsdkUtils.logDebugError("BluetoothHeadsetNative", "disconnect ret=" + ret + " device=" + device, null);
        }
        if (ret == null) {
            return false;
        }
        return ret.booleanValue();
    }

    /**
     * 获取连接策略（API 30 及以下使用 getPriority）
     */
    public static int getPriority(android.bluetooth.BluetoothHeadset btHeadset, android.bluetooth.BluetoothDevice device) {
        Integer ret;
        Class[] clsArr = {BluetoothDevice.class};
        Object[] objArr = {device};
        // Both methods take the same single BluetoothDevice argument, so only the name changes: on
        // SDK 30 getPriority is called, and on SDK 31 or later getConnectionPolicy is called.
        if (Build.VERSION.SDK_INT <= 30) {
            ret = (Integer) ByteArrays.invokeMethod(btHeadset, "getPriority", clsArr, objArr);
        } else {
            ret = (Integer) ByteArrays.invokeMethod(btHeadset, "getConnectionPolicy", clsArr, objArr);
        }
        if (Logger2.DEBUG) {
            BtsdkUtils.logDebugError("BluetoothHeadsetNative", "getPriority ret=" + ret + " device=" + device, null);
        }
        // -1 stands for no result from whichever method was called.
        if (ret == null) {
            return -1;
        }
        return ret;
    }
}
