/*
 * Runnable that hands one received Bluetooth payload to the repository's dispatchReceive, together
 * with a BluetoothReceiveRunnable built from the same repository and payload. The int mode only
 * picks the selector given to that runnable: mode 0 passes 1, and any other mode passes 0, so the
 * two values swap.
 */
package com.oplus.melody.model.repository.earphone;

import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;

import java.util.Objects;

public final class BluetoothReceiveTask implements Runnable {
    public final int mode;
    public final EarphoneRepositoryServerImpl repository;
    public final BluetoothReceiveDTO receiveDto;

    public BluetoothReceiveTask(EarphoneRepositoryServerImpl earphoneRepositoryServerImpl, BluetoothReceiveDTO bluetoothReceiveDTO, int mode) {
        this.mode = mode;
        this.repository = earphoneRepositoryServerImpl;
        this.receiveDto = bluetoothReceiveDTO;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both branches differ only in that selector. Mode 5, for example, takes the default
        // branch and passes 0.
        switch (this.mode) {
            case 0:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = this.repository;
                BluetoothReceiveDTO bluetoothReceiveDTO = this.receiveDto;
                // If the repository is null, a NullPointerException is thrown here, before
                // anything is dispatched.
                Objects.requireNonNull(earphoneRepositoryServerImpl);
                earphoneRepositoryServerImpl.dispatchReceive(bluetoothReceiveDTO, new BluetoothReceiveRunnable(earphoneRepositoryServerImpl, bluetoothReceiveDTO, 1));
                return;
            default:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl2 = this.repository;
                BluetoothReceiveDTO bluetoothReceiveDTO2 = this.receiveDto;
                Objects.requireNonNull(earphoneRepositoryServerImpl2);
                earphoneRepositoryServerImpl2.dispatchReceive(bluetoothReceiveDTO2, new BluetoothReceiveRunnable(earphoneRepositoryServerImpl2, bluetoothReceiveDTO2, 0));
                return;
        }
    }
}
