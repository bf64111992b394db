/*
 * Wraps three BluetoothA2dp calls made by method name through ByteArrays.invokeMethod. Each logs
 * its raw result when Logger2.DEBUG is on and turns a null result into a fixed fallback, false or
 * -1, so callers always get a primitive.
 */
package app.bluetooth.proxy;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

import app.util.ByteArrays;

import util.Logger2;

import btsdk.util.BtsdkUtils;

public class BluetoothA2dpNative {

    /**
     * 连接设备
     */
    public static boolean connect(BluetoothA2dp btA2dp, BluetoothDevice device) {
        // The result is cast to Boolean, so the invoked method must return a boolean; a null from
        // invokeMethod is handled below rather than unboxed.
        Boolean ret = (Boolean) ByteArrays.invokeMethod(btA2dp, "connect", new Class[]{BluetoothDevice.class}, new Object[]{device});
        if (Logger2.DEBUG) {
            BtsdkUtils.logDebugError("BluetoothA2dpNative", "connect ret=" + ret + " device=" + device, null);
        }
        if (ret == null) {
            return false;
        }
        return ret.booleanValue();
    }

    /**
     * 断开设备连接
     */
    public static boolean disconnect(BluetoothA2dp btA2dp, android.bluetooth.BluetoothDevice device) {
        Boolean ret = (Boolean) ByteArrays.invokeMethod(btA2dp, "disconnect", new Class[]{BluetoothDevice.class}, new Object[]{device});
        if (Logger2.DEBUG) {
            BtsdkUtils.logDebugError("BluetoothA2dpNative", "disconnect ret=" + ret + " device=" + device, null);
        }
        if (ret == null) {
            return false;
        }
        return ret.booleanValue();
    }

    /**
     * Returns the policy value unchanged, or -1 when invokeMethod gives null.
     */
    public static int getConnectionPolicy(BluetoothA2dp btA2dp, BluetoothDevice device) {
        Integer ret = (Integer) ByteArrays.invokeMethod(btA2dp, "getConnectionPolicy", new Class[]{BluetoothDevice.class}, new Object[]{device});
        if (Logger2.DEBUG) {
            BtsdkUtils.logDebugError("BluetoothA2dpNative", "getPriority ret=" + ret + " device=" + device, null);
        }
        if (ret == null) {
            return -1;
        }
        return ret;
    }
}
