/*
 * Bundles a target, an int and an object into one Runnable and, when run, casts and forwards them
 * according to the action code. The possible routes are a diagnostics result, a GATT write or read
 * completion, a discovery retry with a bumped attempt count, a disconnect check for seize
 * handling, or a per-series state update. Each branch casts target and objArg without checking, so
 * the creator must pair every action code with objects of the matching types. The two constructors
 * fill the same fields and differ only in parameter order.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.melody.model.repository.obtatix.DressSeriesDTO;

import app.bluetooth.gatt.GattConnection;
import app.bluetooth.service.BluetoothServiceBase;
import app.discovery.DeviceDiscoveryAction;
import app.discovery.EarphoneDiscoveryManager;
import seize.SeizeConnectManager;

import btsdk.util.BtsdkUtils;
import codec.HexUtils;
import util.Logger2;
import util.StateChangeConsumer;

import androidx.profileinstaller.ProfileInstaller;

import java.util.List;

// Runs one of several small tasks, selected by the action code.
public final class DispatchRunnable implements Runnable {

    /**
     * Codes 1 to 5 have their own branch; any other value, including 0, falls to the series-update
     * default.
     */
    public final int action;
    public final int intArg;
    public final Object objArg;
    public final Object target;

    public DispatchRunnable(Object target, int intArg, Object objArg, int action) {
        this.action = action;
        this.target = target;
        this.intArg = intArg;
        this.objArg = objArg;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 1: {
                ((ProfileInstaller.DiagnosticsCallback) this.target).onResultReceived(this.intArg, this.objArg);
                return;
            }
            case 2: {
                GattConnection.GattCallback gattCallback = (GattConnection.GattCallback) this.target;
                // The characteristic may be null, in which case null is passed to the hex logger
                // instead of a value.
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) this.objArg;
                int status = this.intArg;
                BtsdkUtils.logDebugRaw("m_bt_le.GattConnection", "onCharacteristicWrite, status " + status + ", value = " + HexUtils.toHex(characteristic != null ? characteristic.getValue() : null));
                GattConnection gattConnection = gattCallback.owner;
                // A write completion with no command in flight is only logged and otherwise
                // ignored.
                if (gattConnection.executingCommand == null) {
                    BtsdkUtils.logWarn("m_bt_le.GattConnection", "onCharacteristicWrite mExecutingCommand is null, status = " + status);
                    return;
                }
                // Status 0 is the Bluetooth GATT success code; any other status returns without
                // completing or advancing the executing command.
                if (status == 0) {
                    // The elapsed time is measured from the connection's lastActivityTime, so the
                    // log shows how long the write took.
                    BtsdkUtils.logWarn("m_bt_le.GattConnection", "onCharacteristicWrite, costTime = " + (System.currentTimeMillis() - gattConnection.lastActivityTime) + "ms");
                    gattConnection.executingCommand.onComplete();
                    gattConnection.onSuccessfulCommand();
                    return;
                }
                return;
            }
            case 3: {
                GattConnection.GattCallback gattCallback2 = (GattConnection.GattCallback) this.target;
                int status2 = this.intArg;
                byte[] value = (byte[]) this.objArg;
                BtsdkUtils.logDebugRaw("m_bt_le.GattConnection", "onCharacteristicRead, status " + status2 + ", value = " + HexUtils.toHex(value));
                GattConnection gattConnection2 = gattCallback2.owner;
                value.clone();
                if (gattConnection2.executingCommand == null) {
                    BtsdkUtils.logDebugRaw("m_bt_le.GattConnection", "onCharacteristicRead mExecutingCommand is null, status = " + status2);
                    return;
                } else if (status2 == 0) {
                    gattConnection2.onSuccessfulCommand();
                    return;
                } else {
                    return;
                }
            }
            case 4: {
                EarphoneDiscoveryManager earphoneDiscoveryManager = (EarphoneDiscoveryManager) this.target;
                DeviceDiscoveryAction deviceDiscoveryAction = (DeviceDiscoveryAction) this.objArg;
                int attempt = this.intArg;
                List<String> activityNames = EarphoneDiscoveryManager.discoveryActivityNames;
                // Retries discovery with the next attempt number, e.g. intArg 2 leads to
                // onEarphoneConnected(action, 3).
                earphoneDiscoveryManager.onEarphoneConnected(deviceDiscoveryAction, attempt + 1);
                return;
            }
            case 5: {
                SeizeConnectManager seizeManager = SeizeConnectManager.SeizeManagerHolder.INSTANCE;
                int state = this.intArg;
                BluetoothDevice bluetoothDevice = (BluetoothDevice) this.objArg;
                // Continues only for state 0, a device the Bluetooth service does not report as
                // connected, and a non-empty address.
                if (state != 0 || BluetoothServiceBase.getInstance().isDeviceConnected(bluetoothDevice) || TextUtils.isEmpty(bluetoothDevice.getAddress())) {
                    return;
                }
                // Skips stopping if a seize for this address began less than 1000 ms ago on the
                // elapsedRealtime clock, e.g. stored 5000 and now 5600 gives 600, so it aborts.
                // Math.abs makes the check symmetric.
                if (seizeManager.myDeviceSeizes.containsKey(bluetoothDevice.getAddress()) && Math.abs(SystemClock.elapsedRealtime() - seizeManager.myDeviceSeizes.get(bluetoothDevice.getAddress()).longValue()) < 1000L) {
                    Logger2.log("SeizeConnectManager", "disconnected from my device startSeize interval too small! abort! adr = " + Logger2.maskAddress(bluetoothDevice.getAddress()));
                    return;
                } else if (seizeManager.selfSeizeTimes.containsKey(bluetoothDevice.getAddress()) && Math.abs(SystemClock.elapsedRealtime() - seizeManager.selfSeizeTimes.get(bluetoothDevice.getAddress()).longValue()) < 1000L) {
                    Logger2.log("SeizeConnectManager", "disconnected from self startSeize interval too small! abort! adr = " + Logger2.maskAddress(bluetoothDevice.getAddress()));
                    return;
                } else {
                    Logger2.log("SeizeConnectManager", "disconnected stopSeize address:" + Logger2.maskAddress(bluetoothDevice.getAddress()));
                    // Reached only when neither map holds a recent start for this address.
                    seizeManager.stopSeize(bluetoothDevice.getAddress());
                    return;
                }
            }
            default: {
                ((DressSeriesDTO) this.target).getSeriesList().forEach(new StateChangeConsumer((String) this.objArg, this.intArg, 1));
                return;
            }
        }
    }

    /**
     * Same fields as the other constructor, with the int and object parameters swapped in order.
     */
    public DispatchRunnable(Object target, Object objArg, int intArg, int action) {
        this.action = action;
        this.target = target;
        this.objArg = objArg;
        this.intArg = intArg;
    }
}
