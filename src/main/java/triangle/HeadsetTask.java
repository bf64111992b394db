/*
 * Deferred action on a TriangleMyDeviceRepositoryImpl, chosen by kind. Kind 0 feeds the Bluetooth
 * enabled state into the owner's privacyStatementLiveData through observeSafely, and any other
 * kind calls updateAccountBondDevice.
 */
package triangle;

import app.bluetooth.service.BluetoothServiceBase;
import app.livedata.LiveDataExtensionsKt;

public final class HeadsetTask implements Runnable {
    public final int kind;
    public final TriangleMyDeviceRepositoryImpl owner;

    public HeadsetTask(TriangleMyDeviceRepositoryImpl triangleMyDeviceRepositoryImpl, int kind) {
        this.kind = kind;
        this.owner = triangleMyDeviceRepositoryImpl;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                LiveDataExtensionsKt.observeSafely(BluetoothServiceBase.getInstance().getEnabledState(), this.owner.privacyStatementLiveData);
                return;
            }
            default: {
                this.owner.updateAccountBondDevice();
                return;
            }
        }
    }
}
