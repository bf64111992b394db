package gatt;

import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;

import util.Logger2;

/**
 * Follow-up of an SPP-over-GATT (LE) link change of an earphone (MelodyEventObserver case 6, event
 * 1048674), run on the notify executor for states 2 (connected) and 3 (disconnected). Kind 3: a
 * new link asks the earphone for its versions again, as a new connection does; a lost link while
 * the earphone has no other connection ends its pending commands.
 */
public final class GattStateTask implements Runnable {
    public final int kind;
    public final EarphoneRepositoryServerImpl repository;
    public final int state;
    public final String address;

    public GattStateTask(EarphoneRepositoryServerImpl repository, int state, String address, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.state = state;
        this.address = address;
    }

    @Override
    public void run() {
        Logger2.debug("EarphoneRepository", "m_spp_le.onGattStateChanged kind=" + this.kind + " state=" + this.state + " " + Logger2.maskAddress(this.address));
        if (this.state == 2) {
            this.repository.requestDeviceVersion(this.address);
            return;
        }
        EarphoneStatus status = this.repository.earphoneStatusMap.get(this.address);
        if (status == null || status.getConnectionState() != 2) {
            this.repository.onDeviceDisconnected(this.address);
        }
    }
}
