/*
 * Gives a report from the SDK an event type of its own by wrapping it in a ValueHolder;
 * construction only hands the report to the holder.
 */
package app.event;

import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;

import diagnosis.ValueHolder;

/** EventBus event carrying one SDK report (BluetoothReceiveData) to LocalBluetoothService. */
public final class BluetoothDataEvent extends ValueHolder<BluetoothReceiveData<?>> {

    public BluetoothDataEvent(BluetoothReceiveData<?> data) {
        super(data);
    }
}
