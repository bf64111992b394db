/*
 * Forwards one Bluetooth receive event into the repository's observer so that all handling happens
 * on the serial notify executor. An instance of kind 0 never handles the event itself: it posts a
 * copy of kind 1 to that executor. An instance of kind 1 builds an observer for the repository
 * with case 6 and hands it the DTO at once.
 */
package com.oplus.melody.model.repository.earphone;

import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;

import app.event.MelodyEventObserver;
import app.livedata.MelodyThreads;

/**
 * Handles one Bluetooth event for the main-process earphone repository (MelodyEventObserver case
 * 6). Kind 1 handles it on the calling thread (BluetoothReceiveTask already runs on the notify
 * executor); kind 0 hands it to the notify executor first, so every event is handled there in
 * arrival order.
 */
public final class BluetoothReceiveRunnable implements Runnable {
    public final int kind;
    public final EarphoneRepositoryServerImpl repository;
    public final BluetoothReceiveDTO receiveDto;

    public BluetoothReceiveRunnable(EarphoneRepositoryServerImpl repository, BluetoothReceiveDTO receiveDto, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.receiveDto = receiveDto;
    }

    @Override
    public void run() {
        // Any kind other than 0 is handled on the current thread. The posted copy uses kind 1 so
        // that it does not post itself again.
        if (this.kind == 0) {
            MelodyThreads.SerialExecutors.notifyExecutor.execute(new BluetoothReceiveRunnable(this.repository, this.receiveDto, 1));
            return;
        }
        new MelodyEventObserver(this.repository, 6).onChanged(this.receiveDto);
    }
}
