/*
 * Wraps Android Bluetooth adapter, device and profile queries so that each caller gets a neutral
 * default instead of touching the Bluetooth API when the argument is null or permissions are
 * missing: null, BOND_NONE, STATE_DISCONNECTED or an empty list, with a warning logged. Permission
 * checks go through hasBluetoothPermissions, which latches the first positive answer. Adapter
 * queries go through isAdapterEnabled instead. It requires privacy agreement and, in the main
 * process, caches the first adapter state read in bluetoothState. Device names are resolved per
 * address through deviceNames, so repeated lookups for one device share a cached NameEntry.
 */
package app.livedata;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.process.ProcessUtils;
import com.oplus.melody.model.repository.briromex.ComputeFutureFunction;
import privacy.PrivacyObservable;
import util.AppContext;
import util.Logger2;
import util.PermissionUtils;

public final class BluetoothHelper {
    /**
     * Shared singleton. The caches below live on it, so they only work when callers go through
     * this instance.
     */
    public static final BluetoothHelper instance = new BluetoothHelper();

    /**
     * A negative value means the adapter state has not been read yet. isAdapterEnabled fills it
     * only when running in the main process.
     */
    public final AtomicInteger bluetoothState = new AtomicInteger(-1);
    /**
     * Keyed by the address string from BluetoothDevice.getAddress(). Each entry records a name
     * plus an expiry 60 seconds after it was created.
     */
    public final Map<String, NameEntry> deviceNames = new ConcurrentHashMap<>();
    /**
     * Once true, hasBluetoothPermissions stops asking PermissionUtils. Nothing in this class sets
     * it back to false.
     */
    public boolean hasPermission = false;

    public BluetoothClass getBluetoothClass(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null || !hasBluetoothPermissions()) {
            if (Logger2.debugEnabled) {
                Logger2.warn("MelodyBluetoothHelper",
                        "getBluetoothClass, device is null or no permission: " + bluetoothDevice, null);
            }
            return null;
        }
        return bluetoothDevice.getBluetoothClass();
    }

    public int getBondState(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null || !hasBluetoothPermissions()) {
            if (Logger2.debugEnabled) {
                Logger2.warn("MelodyBluetoothHelper",
                        "getBondState, device is null or no permission: " + bluetoothDevice, null);
            }
            return BluetoothDevice.BOND_NONE;
        }
        return bluetoothDevice.getBondState();
    }

    public List<BluetoothDevice> getConnectedDevices(BluetoothProfile bluetoothProfile) {
        if (bluetoothProfile == null || !hasBluetoothPermissions()) {
            // Unlike the other getters here, this warning is written even when
            // Logger2.debugEnabled is off.
            Logger2.warn("MelodyBluetoothHelper",
                    "getConnectedDevices, profile is null or no permission: " + bluetoothProfile, null);
            return Collections.emptyList();
        }
        return bluetoothProfile.getConnectedDevices();
    }

    @SuppressWarnings("SameParameterValue")
    public int getConnectionState(BluetoothProfile bluetoothProfile, BluetoothDevice bluetoothDevice) {
        if (bluetoothProfile == null || !hasBluetoothPermissions()) {
            if (Logger2.debugEnabled) {
                Logger2.warn("MelodyBluetoothHelper",
                        "getConnectionState, device: " + bluetoothDevice
                                + ", profile is null or no permission: " + bluetoothProfile, null);
            }
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return bluetoothProfile.getConnectionState(bluetoothDevice);
    }

    @SuppressWarnings("ConstantConditions")
    public String getDeviceName(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null || !hasBluetoothPermissions()) {
            if (Logger2.debugEnabled) {
                Logger2.warn("MelodyBluetoothHelper",
                        "getDeviceName, device is null or no permission: " + bluetoothDevice, null);
            }
            return null;
        }
        // ConcurrentHashMap.compute runs ComputeFutureFunction atomically for this address, and
        // the method returns the name held by the entry that the function leaves in the map.
        return deviceNames.compute(bluetoothDevice.getAddress(),
                new ComputeFutureFunction(bluetoothDevice, 3))
                .name;
    }

    public List<BluetoothDevice> getDevicesMatchingConnectionStates(
            BluetoothProfile bluetoothProfile, @SuppressWarnings("SameParameterValue") int[] iArr) {
        if (bluetoothProfile == null || !hasBluetoothPermissions()) {
            if (Logger2.debugEnabled) {
                Logger2.warn("MelodyBluetoothHelper",
                        "getDevicesMatchingConnectionStates, profile is null or no permission: "
                                + bluetoothProfile, null);
            }
            return Collections.emptyList();
        }
        return bluetoothProfile.getDevicesMatchingConnectionStates(iArr);
    }

    /**
     * There is no permission check here. The address is only resolved when the default adapter
     * exists, privacy is agreed and the adapter reports STATE_ON.
     */
    public BluetoothDevice getRemoteDevice(String address) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (address == null || !isAdapterEnabled(adapter)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    public ParcelUuid[] getUuids(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null || !hasBluetoothPermissions()) {
            if (Logger2.debugEnabled) {
                Logger2.warn("MelodyBluetoothHelper",
                        "getUuids, device is null or no permission: " + bluetoothDevice, null);
            }
            return null;
        }
        return bluetoothDevice.getUuids();
    }

    public boolean hasBluetoothPermissions() {
        // The short-circuit OR skips PermissionUtils once permission has been seen. For example, a
        // first call that returns true makes every later call return true without a query, while
        // each false result logs a warning.
        hasPermission = hasPermission || PermissionUtils.hasBluetoothPermissions();
        if (!hasPermission) {
            Logger2.log(Log.WARN, "MelodyBluetoothHelper", "hasBluetoothPermissions false");
        }
        return hasPermission;
    }

    public boolean isDiscovering(BluetoothAdapter adapter) {
        // Evaluated left to right, so isDiscovering is never called on a null adapter or without
        // permission.
        return adapter != null && hasBluetoothPermissions() && adapter.isDiscovering();
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return isAdapterEnabled(adapter);
    }

    @SuppressLint("MissingPermission")
    public boolean isAdapterEnabled(final BluetoothAdapter adapter) {
        // Privacy agreement is checked before any adapter call, so nothing reads the adapter state
        // until the user has agreed.
        if (adapter == null || !PrivacyObservable.INSTANCE.isAgreed()) {
            Logger2.log(Log.WARN, "MelodyBluetoothHelper", "isEnabled from default false");
            return false;
        }
        int state;
        // Only the main process uses the cached state. There, the first read hits the adapter and
        // later calls reuse the stored value.
        if (ProcessUtils.isMainProcess(AppContext.context)) {
            // the main process caches the adapter state after the first read
            state = bluetoothState.get();
            if (state < 0) {
                final int adapterState = adapter.getState();
                // compareAndSet from the negative value seen above means a value stored
                // concurrently by another thread is not overwritten, but this call still returns
                // its own read. Example: the field holds -1 and getState returns STATE_ON, so the
                // field becomes STATE_ON and later calls skip getState.
                bluetoothState.compareAndSet(state, adapterState);
                state = adapterState;
            }
        } else {
            // Other processes read the adapter state fresh on every call.
            state = adapter.getState();
        }
        final boolean result = state == BluetoothAdapter.STATE_ON;
        return result;
    }

    public void closeSocket(BluetoothSocket bluetoothSocket) throws IOException {
        // When privacy is not agreed, the socket is left unclosed and the caller receives this
        // IOException.
        if (!PrivacyObservable.INSTANCE.isAgreed()) {
            throw new IOException("socketClose disabled by privacy");
        }
        bluetoothSocket.close();
    }

    /**
     * Cached device name paired with the uptime at which it stops being current.
     */
    public static final class NameEntry {
        public final String name;
        public final long expireTime;

        public NameEntry(String name) {
            this.name = name;
            // Uses the uptime clock, so the expiry ignores wall-clock changes. 60 *
            // SECOND_IN_MILLIS is 60000 ms.
            this.expireTime = SystemClock.uptimeMillis() + 60 * DateUtils.SECOND_IN_MILLIS;
        }
    }
}
