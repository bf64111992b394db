/*
 * Wraps the platform BluetoothAdapter and keeps a cached copy of its state. Profile proxy requests
 * are forwarded with logging, and their exceptions are swallowed rather than thrown. The local
 * UUIDs are read through reflection. When updateState sees a new platform state, setState stores
 * it. On the turned-on state, setState has the linked profile manager refresh its profiles from
 * the fetched UUIDs and then update its connector.
 */
package app.earphone2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;

import app.util.ByteArrays;

import btsdk.util.BtsdkUtils;

public class LocalBluetoothAdapter {

    public static LocalBluetoothAdapter instance;
    /**
     * Starts at Integer.MIN_VALUE, which no real adapter state equals, so the first state read is
     * always recorded.
     */
    public int state = Integer.MIN_VALUE;
    /**
     * Set from outside; while it is null, setState only records the state and refreshes nothing.
     */
    public ProfileManager profileManager;
    public final BluetoothAdapter adapter;

    public LocalBluetoothAdapter(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A failure is only logged, so the caller gets no sign that the proxy was not closed.
     */
    public void closeProfileProxy(int profile, BluetoothProfile proxy) {
        try {
            BtsdkUtils.logDebugMessage("LocalBluetoothAdapter", "closeProfileProxy: " + profile);
            BluetoothAdapter bluetoothAdapter = adapter;
            bluetoothAdapter.closeProfileProxy(profile, proxy);
        } catch (Exception e) {
            BtsdkUtils.logErrorWithThrowable("LocalBluetoothAdapter", "closeProfileProxy: " + profile, (Throwable) e);
        }
    }

    /**
     * The proxy arrives later through the listener; if the request throws, the failure is only
     * logged and the listener is never called.
     */
    public void getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        try {
            BtsdkUtils.logDebugMessage("LocalBluetoothAdapter", "getProfileProxy: " + profile);
            BluetoothAdapter bluetoothAdapter = adapter;
            bluetoothAdapter.getProfileProxy(context.getApplicationContext(), listener, profile);
        } catch (Exception e) {
            BtsdkUtils.logErrorWithThrowable("LocalBluetoothAdapter", "getProfileProxy: " + profile, (Throwable) e);
        }
    }

    public void setState(int state) {

        // Only the compare-and-store is locked, and a repeated state returns early without
        // refreshing. When called directly, the refresh below runs after the lock is released;
        // when reached from updateState, the outer lock is still held.
        synchronized (this) {
            if (this.state != state) {
                this.state = state;
            } else {
                return;
            }
        }
        
        // 12: adapter turned on
        if (state == 12) {

            ProfileManager profileManager = this.profileManager;
            if (profileManager != null) {

                // A null array, for example from a failed reflective call, skips updateProfiles,
                // but the connector is still updated.
                ParcelUuid[] fetchedUuid = profileManager.localAdapter.fetchUuids();
                if (fetchedUuid != null) {
                    profileManager.updateProfiles(fetchedUuid);
                }
                
                profileManager.profileConnector.update();
            }

        }

    }

    public boolean updateState() {

        synchronized (this) {
            // Reads and compares under the same lock that setState uses, so true is returned only
            // when a differing platform state was stored.
            int state = adapter.getState();
            if (state != this.state) {
                setState(state);
               return true;
            }
            return false;
        }

    }

    /**
     * Returns null instead of throwing when the reflective call fails, and passes a null result
     * from it through unchanged.
     */
    public ParcelUuid[] fetchUuids() {
        BluetoothAdapter adapter = this.adapter;
        ParcelUuid[] localUuids;
        try {
            // getUuids is a hidden API, called by reflection
            localUuids = (ParcelUuid[]) ByteArrays.invokeMethod(adapter, "getUuids");
        } catch (Exception e) {
            BtsdkUtils.logErrorMessage("BluetoothAdapterNative", e.toString());
            localUuids = null;
        }
        return localUuids;
    }

}
