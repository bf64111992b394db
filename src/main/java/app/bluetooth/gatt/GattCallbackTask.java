/*
 * Runs GATT callback work posted from the Bluetooth callback thread, using the id to choose what
 * to do. Id 0 relays an MTU change to every connection listener of the owning device. Id 1 handles
 * a connection-state change: it stops the connect timeout, then either closes the connection and
 * lets the device handle the disconnect, or moves the connect state forward and starts service
 * discovery. Id 2 comes only from the rear-display constructor and does nothing here. Service
 * discovery leads on through ServiceDiscoveryTask and, after the descriptor write, through UiTask.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;

import androidx.window.area.WindowAreaControllerImpl;

import device.connection2.ConnectionListener;

import app.bluetooth.MiscUtils;

import btsdk.util.BtsdkUtils;

import java.util.Objects;

public final class GattCallbackTask implements Runnable {
    public final int arg1;
    public final int arg2;
    public final Object target;
    public final int id;

    /**
     * This constructor always sets id 2, so run takes the empty default branch for this target.
     */
    public GattCallbackTask(int i, int i2, WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer rearDisplayPresentationSessionConsumer) {
        this.id = 2;
        this.arg1 = i;
        this.arg2 = i2;
        this.target = rearDisplayPresentationSessionConsumer;
    }

    /**
     * For ids 0 and 1, arg1 holds the MTU or the new state and arg2 holds the status.
     */
    public GattCallbackTask(GattConnection.GattCallback gattCallback, int i, int i2, int id) {
        this.id = id;
        this.arg1 = i;
        this.arg2 = i2;
        this.target = gattCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0:
                GattConnection.GattCallback gattCallback = (GattConnection.GattCallback) this.target;
                int i = this.arg1;
                int i2 = this.arg2;
                Objects.requireNonNull(gattCallback);
                GattConnection gattConnection = gattCallback.owner;
                BtsdkUtils.logDebugRaw("m_bt_le.GattConnection", "onMtuChanged new mtu: " + i + ", status " + i2 + ", " + String.valueOf(gattConnection));
                ConnectionCallback connectionCallback = gattCallback.owner.connectionCallback;
                // The MTU change is forwarded only when a connection callback is set, and that
                // callback is assumed to be a GattDevice.DeviceCallback; each listener gets the
                // device, the new MTU and the status.
                if (connectionCallback != null) {
                    GattDevice.DeviceCallback deviceCallback = (GattDevice.DeviceCallback) connectionCallback;
                    BtsdkUtils.logVerbose("m_bt_le.GattDevice", "onMtuChanged, mtu: " + i + ", status: " + i2 + ", " + String.valueOf(deviceCallback.owner));
                    for (ConnectionListener connectionListener : deviceCallback.owner.listeners) {
                        connectionListener.onStatusChanged(deviceCallback.owner, i, i2);
                    }
                    return;
                }
                return;
            case 1:
                GattConnection.GattCallback gattCallback2 = (GattConnection.GattCallback) this.target;
                int i3 = this.arg1;
                int i4 = this.arg2;
                GattConnection gattConnection2 = gattCallback2.owner;
                Objects.requireNonNull(gattConnection2);
                BtsdkUtils.logDebugRaw("m_bt_le.GattConnection", "stopConnectGattTimeout, timeoutTime = 30000");
                // The pending connect timeout is removed before the new state is inspected, so a
                // callback that arrives in time never triggers it, whatever the state.
                gattConnection2.handler.removeCallbacks(gattConnection2.connectTimeout);
                GattConnection gattConnection3 = gattCallback2.owner;
                Objects.requireNonNull(gattConnection3);
                BtsdkUtils.logDebugMessage("m_bt_le.GattConnection", "onConnectionStateChange, gattStatus = " + i4 + ", newState = " + i3 + gattConnection3);
                // newState 2 means connected and 0 means disconnected; any other value is only
                // logged as unknown, but it still goes on to the device-callback step below.
                if (i3 != 2) {
                    if (i3 != 0) {
                        BtsdkUtils.logErrorMessage("m_bt_le.GattConnection", "Unknown connection state, gattStatus = " + i4 + ", newState = " + i3);
                    } else {
                        if (i4 != 0) {
                            BtsdkUtils.logWarn("m_bt_le.GattConnection", "onConnectionStateChange Disconnected with an error code. gattStatus: " + i4 + ", newState = " + i3);
                        }
                        gattConnection3.cancelTimeout();
                        // A disconnect that arrives while connectState is 3 and a gatt exists
                        // moves the state to 6 before forceClose, so the close sees the updated
                        // state.
                        if (gattConnection3.gatt != null && gattConnection3.connectState == 3) {
                            gattConnection3.connectState = 6;
                        }
                        gattConnection3.forceClose();
                    }
                    // Unlike the MTU branch, this callback is required here: a null connection
                    // callback throws NullPointerException.
                    GattDevice.DeviceCallback deviceCallback2 = (GattDevice.DeviceCallback) gattConnection3.connectionCallback;
                    Objects.requireNonNull(deviceCallback2);
                    BtsdkUtils.logVerbose("m_bt_le.GattDevice", "onConnectionStateChange, canDisconnect: " + GattDevice.canDisconnect(deviceCallback2.owner) + ", newState: " + i3 + ", status: " + i4 + ", " + String.valueOf(deviceCallback2.owner));
                    if (i3 == 2) {
                        GattDevice gattDevice = deviceCallback2.owner;
                        gattDevice.onDeviceConnected(gattDevice.mainGatt, gattDevice.bluetoothDevice);
                        return;
                    } else if (i3 == 0 && GattDevice.canDisconnect(deviceCallback2.owner)) {
                        GattDevice gattDevice2 = deviceCallback2.owner;
                        gattDevice2.handleDeviceDisconnect(gattDevice2.mainGatt, i4);
                        return;
                    } else {
                        return;
                    }
                }
                // On connect, state 3 becomes 5 and state 8 becomes 9; any other state is forced
                // to 1 and logged.
                if (gattConnection3.connectState == 3) {
                    gattConnection3.connectState = 5;
                } else {
                    if (gattConnection3.connectState == 8) {
                        gattConnection3.connectState = 9;
                    } else {
                        gattConnection3.connectState = 1;
                        BtsdkUtils.logDebugRaw("m_bt_le.GattConnection", "onConnectionStateChange Weird state, should not happen: " + MiscUtils.connectionStateName(gattConnection3.connectState));
                    }
                }
                // forceDisconnect is cleared before discovery starts, so this new connection does
                // not inherit an earlier forced-disconnect request.
                gattConnection3.forceDisconnect = false;
                BluetoothGatt bluetoothGatt = gattConnection3.gatt;
                boolean z = bluetoothGatt != null && bluetoothGatt.discoverServices();
                // If discovery cannot start, for example because gatt is null, only a warning is
                // logged; no state change or retry follows here.
                if (!z) {
                    BtsdkUtils.logWarn("m_bt_le.GattConnection", "discoverServices did not successfully start! " + gattConnection3);
                    return;
                }
                BtsdkUtils.logDebugMessage("m_bt_le.GattConnection", "discoverServices successfully! " + gattConnection3);
                return;
            default:
                // The rear-display session status (id-2 constructor) is reported by the window
                // library's own private lambda, which cannot be called from here.
                return;
        }
    }
}
