/*
 * Cache of CachedBluetoothDevice entries shared between threads. Every access synchronizes on the
 * cachedDevices list. findDevice looks an entry up. addDevice returns the existing entry or
 * inserts a new one. getCachedDevicesCopy hands out a snapshot to iterate outside the lock.
 * clearNonBondedDevices drops entries that are neither bonded nor connected and returns them to
 * the caller. Lookups compare BluetoothDevice objects, which are equal when their addresses match.
 */
package app.earphone2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import btsdk.util.BtsdkUtils;
import util.Logger2;

/**
 * The cache of CachedBluetoothDevice entries, one per remote address. Entries are added by the
 * event side (bonded devices, scan results, profile events) and never duplicated.
 */
public class CachedDeviceRepository {
    private static final String TAG = "CachedDeviceRepository";

    public final Context context;
    public final BluetoothServiceManager serviceManager;
    /** Guarded by itself. */
    public final List<CachedBluetoothDevice> cachedDevices = new ArrayList<>();

    public CachedDeviceRepository(Context context, BluetoothServiceManager serviceManager) {
        this.context = context;
        this.serviceManager = serviceManager;
    }

    /** The entry of the device's address, or null (also for a null device). */
    public CachedBluetoothDevice findDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        // The list is an ordinary ArrayList, so every read and write must hold this lock.
        synchronized (cachedDevices) {
            for (CachedBluetoothDevice cached : cachedDevices) {
                if (cached.device.equals(device)) {
                    return cached;
                }
            }
        }
        return null;
    }

    /**
     * Returns the entry of the device, creating it when absent (two racing callers get the same
     * entry). Null only for a null device.
     */
    public CachedBluetoothDevice addDevice(LocalBluetoothAdapter localAdapter, ProfileManager profileManager, BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        // The entry is built before the lock is taken, so its constructor's platform reads and
        // profile setup never run while the lock is held. If another caller already added the
        // device, this object is discarded.
        CachedBluetoothDevice created = new CachedBluetoothDevice(localAdapter, profileManager, device);
        synchronized (cachedDevices) {
            // findDevice takes the same lock again. Java monitors are reentrant, so this works,
            // and the check and the add form one atomic step.
            CachedBluetoothDevice existing = findDevice(device);
            if (existing != null) {
                return existing;
            }
            cachedDevices.add(created);
        }
        BtsdkUtils.logDebugMessage(TAG, "addDevice " + Logger2.maskAddress(device.getAddress()));
        return created;
    }

    public List<CachedBluetoothDevice> getCachedDevicesCopy() {
        synchronized (cachedDevices) {
            // The list is copied but the entries are shared, so a change to an entry shows through
            // the copy.
            return new ArrayList<>(cachedDevices);
        }
    }

    /** Drops every entry that is neither bonded nor connected (adapter off); returns them. */
    public List<CachedBluetoothDevice> clearNonBondedDevices() {
        List<CachedBluetoothDevice> removed = new ArrayList<>();
        synchronized (cachedDevices) {
            Iterator<CachedBluetoothDevice> it = cachedDevices.iterator();
            while (it.hasNext()) {
                CachedBluetoothDevice cached = it.next();
                // Example: a device that is bonding with no connected profile is removed, while a
                // bonded device or one with any connected profile stays. Removing through the
                // iterator avoids changing the list under its own loop.
                if (cached.getBondState() != BluetoothDevice.BOND_BONDED && !cached.isConnected()) {
                    it.remove();
                    removed.add(cached);
                }
            }
        }
        return removed;
    }
}
