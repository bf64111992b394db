/*
 * Turns notifications on or off for a characteristic by writing the enable or disable value to its
 * descriptor with NOTIFY_DESCRIPTOR_UUID. It does nothing when the connection has no gatt or the
 * characteristic is null, and it logs an error when the descriptor is missing. The write result
 * comes back asynchronously through onDescriptorWrite, which UiTask id 0 handles. The int returned
 * here only says whether the write was accepted.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import btsdk.util.BtsdkUtils;

public final class NotificationSetter implements Runnable {
    public final BluetoothGattCharacteristic characteristic;
    public final boolean enable;
    public final GattConnection gatt;

    public NotificationSetter(GattConnection gattConnection, BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean enable) {
        this.gatt = gattConnection;
        this.characteristic = bluetoothGattCharacteristic;
        this.enable = enable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GattConnection gattConnection = this.gatt;
        BluetoothGattCharacteristic bluetoothGattCharacteristic = this.characteristic;
        boolean z = this.enable;
        // Both checks read the state when the task runs, so a gatt released between posting and
        // running makes this a silent no-op.
        if (gattConnection.gatt == null || bluetoothGattCharacteristic == null) {
            return;
        }
        BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(GattDevice.NOTIFY_DESCRIPTOR_UUID);
        if (descriptor == null) {
            BtsdkUtils.logErrorMessage("m_bt_le.GattConnection", "setNotification Failed to getDescriptor." + gattConnection);
            return;
        }
        byte[] bArr = z ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        int resultCode = gattConnection.gatt.writeDescriptor(descriptor, bArr);
        // A non-zero code means the platform refused to queue the write; that is only logged, and
        // no onDescriptorWrite callback should be expected for it.
        if (resultCode != 0) {
            BtsdkUtils.logErrorMessage("m_bt_le.GattConnection", "setNotification Failed to writeDescriptor. enableNotify = " + z + ", resultCode = " + resultCode + ", " + gattConnection);
        } else {
            BtsdkUtils.logDebugMessage("m_bt_le.GattConnection", "setNotification success to writeDescriptor. enableNotify = " + z + ", resultCode: " + resultCode + ", " + gattConnection);
        }
    }
}
