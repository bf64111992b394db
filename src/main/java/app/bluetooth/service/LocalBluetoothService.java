/*
 * Keeps Bluetooth state in this process and answers the matching requests that arrive as messages
 * from other processes. Two SentinelLiveData fields hold the state. receiveData is fed by
 * BluetoothDataEvent posts handled on the main serial executor, and enabledState is seeded from
 * the permission check and updated through setBluetoothEnabled. handleMessage maps the codes that
 * RemoteBluetoothService sends onto these fields or onto a service intent. Device queries look up
 * cached DeviceInfo by address first, then fall back to the profile state manager or the system
 * bonded list.
 */
package app.bluetooth.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;

import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;

import app.helper.MelodyPreferences;

import app.livedata.EventBus;
import app.livedata.MelodyThreads;
import app.livedata.MessengerServerHelper;

import app.callbacks.DispatchConsumer;

import app.earphone2.BluetoothProfileStateManager;

import app.event.BluetoothDataEvent;

import observer.SentinelLiveData;

import btsdk.util.BtsdkUtils;

import bluetooth.util.BluetoothUtil;

import util.AppContext;
import util.PermissionUtils;

import androidx.lifecycle.LiveData;

import java.util.Iterator;
import java.util.Objects;

public final class LocalBluetoothService extends BluetoothServiceBase {
    public static final int STATE_NONE;
    public final SentinelLiveData<BluetoothReceiveDTO<? extends Parcelable>> receiveData = new SentinelLiveData<>();
    /**
     * Starts out holding the result of the permission check made when the service is constructed.
     */
    public final SentinelLiveData<Boolean> enabledState = new SentinelLiveData<>(Boolean.valueOf(PermissionUtils.hasBluetoothPermissions()));

    static {
        STATE_NONE = 0;
    }

    public LocalBluetoothService() {
        // The subscription lasts for the life of the object: each event goes to a DispatchConsumer
        // built with this service and the int 3, run on the main serial executor.
        EventBus.register(BluetoothDataEvent.class, new DispatchConsumer(this, 3), MelodyThreads.SerialExecutors.mainExecutor);
    }

    @Override
    public LiveData<BluetoothReceiveDTO<? extends Parcelable>> getReceiveData() {
        return this.receiveData;
    }

    @Override
    public LiveData<Boolean> getEnabledState() {
        return this.enabledState;
    }

    /**
     * Looked up again on each call rather than stored; the profile-based queries below all read
     * through this instance.
     */
    public final BluetoothProfileStateManager getDeviceManager() {
        return BluetoothProfileStateManager.getInstance(AppContext.context);
    }

    @Override
    public int getConnectionState(BluetoothDevice bluetoothDevice, int i10) {
        return getDeviceManager().getConnectionState(bluetoothDevice, i10);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Codes 8001 and 8003 register the sender as a listener on receiveData or enabledState and
        // return with no reply. Codes 8002 and 8008 do their work and then fall through to the
        // shared null reply. Any other code returns false, leaving the message unhandled.
        int i10 = message.what;
        if (i10 != 8008) {
            if (i10 != 8001) {
                if (i10 != 8002) {
                    if (i10 != 8003) {
                        return false;
                    }
                    MessengerServerHelper.INSTANCE.startListen(message, this.enabledState);
                    return true;
                }
                // The flag is recomputed from the current permission check; any value carried in
                // the message is not read.
                setBluetoothEnabled(PermissionUtils.hasBluetoothPermissions());
            } else {
                MessengerServerHelper.INSTANCE.startListen(message, this.receiveData);
                return true;
            }
        } else {
            // Code 8008 forwards the requested flag to the SDK service in a new intent; a missing
            // arg1 counts as false.
            boolean z10 = message.getData().getBoolean("arg1", false);
            Context context = AppContext.context;
            Intent newServiceIntent = BtsdkUtils.newServiceIntent(context, 4175);
            newServiceIntent.putExtra("param_bt_enabled", z10);
            BtsdkUtils.sendServiceIntent(context, newServiceIntent);
        }
        MessengerServerHelper.INSTANCE.reply(message, null);
        return true;
    }

    /**
     * A null device gives false, and so does a device with no active profile; profiles that are
     * not active are skipped.
     */
    @Override
    public boolean isDeviceConnected(BluetoothDevice bluetoothDevice) {
        BluetoothProfileStateManager deviceManager = getDeviceManager();
        // Throws NullPointerException before any device check if the manager singleton came back
        // null.
        Objects.requireNonNull(deviceManager);
        boolean z10 = false;
        if (bluetoothDevice != null) {
            Iterator<Integer> it = deviceManager.profileIds.iterator();
            int intValue;
            // true only when some profile is active and every active profile is in the connected state
            do {
                if (!it.hasNext()) {
                    return z10;
                }
                // Example: with profiles [1, 2], where 1 is inactive and 2 is active in state 2,
                // profile 1 is skipped and z10 becomes true for 2. The iterator then runs out and
                // the method returns true. If profile 2 were in any other state, z10 would become
                // false, the loop would end and the method would return false below.
                intValue = it.next().intValue();
            } while (!deviceManager.isProfileActive(intValue, bluetoothDevice) || (z10 = deviceManager.getConnectionState(bluetoothDevice, intValue) == 2));
        }
        return false;
    }

    @Override
    public boolean isDeviceBonded(BluetoothDevice bluetoothDevice) {
        DeviceInfo deviceInfo;
        if (bluetoothDevice == null) {
            deviceInfo = null;
        } else {
            // Cached info keyed by address takes priority; the system bonded list is consulted
            // only when no entry exists.
            deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(bluetoothDevice.getAddress());
        }
        if (deviceInfo != null) {
            // A cached entry decides the answer on its own: bond state 12 gives true, anything
            // else false, even if the system list holds the address.
            return deviceInfo.getDeviceBondState() == 12;
        }
        return bluetoothDevice != null && BluetoothUtil.isInBondedDevices(bluetoothDevice.getAddress());
    }

    @Override
    public boolean isDeviceSupported(BluetoothDevice bluetoothDevice) {
        DeviceInfo deviceInfo;
        if (bluetoothDevice == null) {
            deviceInfo = null;
        } else {
            deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(bluetoothDevice.getAddress());
        }
        if (deviceInfo != null) {
            // Returns a connection flag, not a separate support check: from cached info when
            // present, otherwise from the profile manager.
            return deviceInfo.isConnected();
        }
        return getDeviceManager().isDeviceConnected(bluetoothDevice);
    }

    @Override
    public boolean isProfileActive(int i10, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null || !getDeviceManager().isProfileActive(i10, bluetoothDevice)) {
            return false;
        }
        return true;
    }

    @Override
    public void setBluetoothEnabled(boolean z10) {
        if (z10) {
            // Turning the flag on resets the stored count of background permission checks to 0;
            // turning it off leaves the count unchanged.
            MelodyPreferences.setBtPermissionCheckCountFromBg(0);
        }
        this.enabledState.updateValue(z10);
    }
}
