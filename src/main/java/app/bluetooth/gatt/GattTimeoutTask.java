/*
 * Runs one of three timeout actions on a GattConnection, chosen by id. Id 0 fails the executing
 * command with a "Timeout" RuntimeException, clears it and then calls onSuccessfulCommand. Id 2
 * calls onConnectGattTimeout. Every other id releases the gatt.
 */
package app.bluetooth.gatt;

import java.util.Objects;

import btsdk.util.BtsdkUtils;

public final class GattTimeoutTask implements Runnable {
    public final int id;
    public final GattConnection gatt;

    public GattTimeoutTask(GattConnection gattConnection, int id) {
        this.id = id;
        this.gatt = gattConnection;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0:
                GattConnection gattConnection = this.gatt;
                Objects.requireNonNull(gattConnection);
                BtsdkUtils.logDebugRaw("m_bt_le.GattConnection", "Timed out!");
                if (gattConnection.executingCommand != null) {
                    if (gattConnection.debugEnabled) {
                        BtsdkUtils.logDebugRaw("m_bt_le.GattConnection", "execute command error Timeout, mExecutingCommand: " + gattConnection.executingCommand);
                    }
                    gattConnection.executingCommand.onFailure(new RuntimeException("Timeout"));
                    // The command is cleared right after its failure callback, so a later
                    // completion or timeout cannot report it again.
                    gattConnection.executingCommand = null;
                }
                // Called whether or not a command was executing when the timeout fired.
                gattConnection.onSuccessfulCommand();
                return;
            case 2:
                this.gatt.onConnectGattTimeout();
                return;
            default:
                this.gatt.releaseGatt();
                return;
        }
    }
}
