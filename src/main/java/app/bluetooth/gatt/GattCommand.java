package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;

/**
 * A named GATT operation. Subclasses must implement onSuccess and onFailure, and onComplete does
 * nothing unless overridden.
 */
public abstract class GattCommand {
    public String name;

    public GattCommand(String name) {
        this.name = name;
    }

    public void onComplete() {
    }

    public abstract void onFailure(Throwable th);

    public abstract void onSuccess(BluetoothGatt bluetoothGatt);
}
