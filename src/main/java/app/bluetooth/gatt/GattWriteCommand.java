/*
 * A queued GATT write: GattConnection runs it through onSuccess with the live gatt and fails it
 * through onFailure when the link closes, and onComplete reports success to the caller's
 * ResultCallback.
 */
package app.bluetooth.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.spp.ResultCallback;
import btsdk.util.BtsdkUtils;
import codec.HexUtils;

public class GattWriteCommand extends GattCommand {
    public final BluetoothGattCharacteristic characteristic;
    public final byte[] data;
    public final ResultCallback<Void> writeCallback;

    public GattWriteCommand(BluetoothGattCharacteristic characteristic2, byte[] bArr, ResultCallback<Void> resultCallback, String str) {
        super(str);
        this.characteristic = characteristic2;
        // Write type 2 is BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, a write with response;
        // it is set on the characteristic object passed in, so it also holds for other users of
        // that same instance.
        this.characteristic.setWriteType(2);
        this.data = bArr;
        this.writeCallback = resultCallback;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onSuccess(BluetoothGatt gatt) {
        BtsdkUtils.logDebugMessage("m_bt_le.GattWriteCommand", "execute, Writing " + this);
        if (gatt == null) {
            BtsdkUtils.logErrorMessage("m_bt_le.GattWriteCommand", "execute, gatt is null");
            return;
        }
        try {
            // The byte-array overload returns a status code, where 0 means the write was accepted.
            int writeCharacteristic = gatt.writeCharacteristic(this.characteristic, this.data, this.characteristic.getWriteType());
            if (writeCharacteristic != 0) {
                BtsdkUtils.logErrorMessage("m_bt_le.GattWriteCommand", "execute, Failed to write characteristic, resultCode: " + writeCharacteristic + ", data: " + HexUtils.toHexString(this.data));
            }
        } catch (Throwable th) {
            BtsdkUtils.logErrorWithThrowable("m_bt_le.GattWriteCommand", "execute", th);
        }
    }

    @Override
    public void onFailure(Throwable th) {
        BtsdkUtils.logDebugRaw("m_bt_le.GattWriteCommand", "onWrite onError: " + th);
        ResultCallback<Void> resultCallback = this.writeCallback;
        if (resultCallback != null) {
            resultCallback.onError(th, 2004);
        }
    }

    @Override
    public void onComplete() {
        ResultCallback<Void> resultCallback = this.writeCallback;
        if (resultCallback != null) {
            resultCallback.onSuccess(null);
        }
    }

    @Override
    public String toString() {
        return "m_bt_le.GattWriteCommand{cmd = " + this.name + "}, len: " + this.data.length + ", data: " + HexUtils.toHexString(this.data);
    }
}
