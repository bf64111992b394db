/*
 * Handles the result of service discovery for a GATT connection. Id 0 logs each discovered service
 * UUID. A status of 0 then sets gatt state 2, resets the retry count and enables notifications on
 * the NOTIFY_UUID characteristic of DEFAULT_UUID, continuing the connect sequence. Any other
 * status sets gatt state 3 and reports failure code 2008 to the device callback. Other ids do
 * nothing.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import java.util.Iterator;
import java.util.Objects;

import btsdk.util.BtsdkUtils;

public final class ServiceDiscoveryTask implements Runnable {
    public final int id;
    public final int arg;
    public final Object gatt;
    public final Object target;

    public ServiceDiscoveryTask(Object target, Object gatt, int arg, int id) {
        this.id = id;
        this.target = target;
        this.gatt = gatt;
        this.arg = arg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0:
                GattConnection.GattCallback gattCallback = (GattConnection.GattCallback) this.target;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.gatt;
                int i = this.arg;
                Objects.requireNonNull(gattCallback);
                // The services are listed before the status is checked, so they are logged on
                // failure too.
                Iterator<BluetoothGattService> it = bluetoothGatt.getServices().iterator();
                while (it.hasNext()) {
                    BtsdkUtils.logErrorFormattedAddress("m_bt_le.GattConnection", "onServicesDiscovered " + it.next().getUuid(), null);
                }
                GattConnection gattConnection = gattCallback.owner;
                Objects.requireNonNull(gattConnection);
                BtsdkUtils.logDebugRaw("m_bt_le.GattConnection", "mExecutingCommand = " + gattConnection.executingCommand);
                if (i == 0) {
                    BtsdkUtils.logErrorMessage("m_bt_le.GattConnection", "onServicesDiscovered Succeed");
                    gattConnection.setGattState(2);
                    // The retry count is reset only after a successful discovery, so failures
                    // before it keep adding to the same count.
                    gattConnection.retryTimes = 0;
                    // Enabling notifications is the next step: connection is not reported to the
                    // device here but only after the descriptor write succeeds.
                    gattConnection.setNotification(GattDevice.DEFAULT_UUID, GattDevice.NOTIFY_UUID, true);
                    return;
                }
                gattConnection.setGattState(3);
                ((GattDevice.DeviceCallback) gattConnection.connectionCallback).onDiscoveryFailed(2008);
                return;
            default:
                return;
        }
    }
}
