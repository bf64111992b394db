/*
 * Per-device state record of the Bluetooth layer, kept one per address by CachedDeviceRepository.
 * Receivers feed events into onBondStateChanged, onRssiUpdated and setProfileState. Each of these
 * updates its fields and recomputes sortRank and sortKey, which the device list sorts on. connect
 * and disconnect drive the ProfileService objects in profiles and record CONNECTING or
 * DISCONNECTING locally until the profile reports its real state. The profile collections are
 * concurrent containers, so the loops here do not fail while another thread adds entries.
 */
package app.earphone2;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.livedata.BluetoothHelper;
import btsdk.util.BtsdkUtils;
import util.Logger2;

/**
 * One remote device known to the stack (bonded, connected or seen in a scan): its name, class,
 * bond state, last RSSI and the connection state of each profile it offers.
 */
public class CachedBluetoothDevice {
    private static final String TAG = "CachedBluetoothDevice";
    /** No RSSI measured yet. */
    public static final int RSSI_UNKNOWN = Short.MIN_VALUE;

    public final BluetoothDevice device;
    public final LocalBluetoothAdapter localAdapter;
    public final ProfileManager profileManager;
    /** Profiles the device offers (from its UUIDs, or added when one reports a connection). */
    public final List<ProfileService> profiles = new CopyOnWriteArrayList<>();
    /** Last connection state reported per profile (BluetoothProfile.STATE_*). */
    public final Map<ProfileService, Integer> profileStates = new ConcurrentHashMap<>();

    public String name;
    public BluetoothClass bluetoothClass;
    public int bondState = BluetoothDevice.BOND_NONE;
    /**
     * Short.MIN_VALUE is below any real reading, so a device with no RSSI sorts last within its
     * rank when larger keys come first.
     */
    public int rssi = RSSI_UNKNOWN;
    /** True for an unbonded device that has not been seen in a scan since it left the bond. */
    public boolean hidden;
    /** List order: 0 connected, 1 bonded, 2 others (see EarphoneComparator). */
    public int sortRank = 2;
    /** Tie-breaker of the same rank, the larger first: the last RSSI. */
    public Integer sortKey = RSSI_UNKNOWN;

    public CachedBluetoothDevice(LocalBluetoothAdapter localAdapter, ProfileManager profileManager, BluetoothDevice device) {
        this.localAdapter = localAdapter;
        this.profileManager = profileManager;
        this.device = device;
        // refresh runs before updateDeviceProfiles, so name, class and bond state are already set
        // when the profile manager looks at the entry.
        refresh();
        if (profileManager != null) {
            profileManager.updateDeviceProfiles(this);
        }
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** The remote name, or the address while the name is unknown. */
    public String getName() {
        return TextUtils.isEmpty(name) ? getAddress() : name;
    }

    public int getBondState() {
        return bondState;
    }

    /** Re-reads name, class and bond state from the platform and recomputes the list order. */
    public void refresh() {
        BluetoothHelper helper = BluetoothHelper.instance;
        String newName = helper.getDeviceName(device);
        // An empty name or a null class from the platform keeps the previous value, so a name once
        // known is not lost to a later failed read. Bond state is always overwritten.
        if (!TextUtils.isEmpty(newName)) {
            name = newName;
        }
        BluetoothClass newClass = helper.getBluetoothClass(device);
        if (newClass != null) {
            bluetoothClass = newClass;
        }
        bondState = helper.getBondState(device);
        // Only a bonded or bonding state clears hidden. BOND_NONE leaves hidden as it was, so an
        // unbonded device that was just seen in a scan stays visible.
        if (bondState != BluetoothDevice.BOND_NONE) {
            hidden = false;
        }
        updateSortOrder();
    }

    public void onBondStateChanged(int state) {
        bondState = state;
        if (state == BluetoothDevice.BOND_NONE) {
            // the pairing was removed: every profile link is gone with it
            hidden = true;
            profileStates.clear();
        } else {
            // Bonding or bonded shows the device again.
            hidden = false;
        }
        updateSortOrder();
    }

    public void onRssiUpdated(int newRssi) {
        rssi = newRssi;
        // Any RSSI reading means the device was just seen, so it is shown even after its bond was
        // removed.
        hidden = false;
        updateSortOrder();
    }

    /**
     * Fills the cache from the profile service the first time a profile is asked about. After that
     * the cached value wins until something else changes it. Once onBondStateChanged clears the
     * map, the next call asks the service again.
     */
    public int getProfileState(ProfileService profile) {
        Integer state = profileStates.get(profile);
        if (state == null) {
            state = profile.getConnectionStatus(device);
            profileStates.put(profile, state);
        }
        return state;
    }

    public void setProfileState(ProfileService profile, int state) {
        if (profile == null) {
            return;
        }
        if (Logger2.debugEnabled) {
            BtsdkUtils.logDebugMessage(TAG, "setProfileState " + profile + " " + state + ", " + Logger2.maskAddress(getAddress()));
        }
        profileStates.put(profile, state);
        // a profile that connects is offered by the device even when its UUIDs did not list it
        if (state == BluetoothProfile.STATE_CONNECTED && !profiles.contains(profile)) {
            profiles.add(profile);
        }
        updateSortOrder();
    }

    /**
     * A device with no recorded profile states, for example right after its bond was removed,
     * counts as disconnected.
     */
    public boolean isConnected() {
        for (Integer state : profileStates.values()) {
            if (state != null && state == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * A device that is bonding counts as busy even when none of its profiles has a state yet.
     */
    public boolean isBusy() {
        for (Integer state : profileStates.values()) {
            if (state != null && (state == BluetoothProfile.STATE_CONNECTING || state == BluetoothProfile.STATE_DISCONNECTING)) {
                return true;
            }
        }
        return bondState == BluetoothDevice.BOND_BONDING;
    }

    /**
     * Connects the device's profiles: those it prefers (LE audio when its LE mode is open, else the
     * classic ones), or every auto-connectable one when none is preferred. An unbonded device is
     * paired first; the bond-state receiver connects it once bonded.
     */
    public void connect(boolean connectAllProfiles) {
        // Pairing starts only when both the cached bond state and a fresh platform read say
        // BOND_NONE, so a stale cache alone does not call createBond. After requesting the bond,
        // the method returns without connecting any profile.
        if (bondState == BluetoothDevice.BOND_NONE && BluetoothHelper.instance.getBondState(device) == BluetoothDevice.BOND_NONE) {
            BtsdkUtils.logDebugMessage(TAG, "connect: not bonded, createBond " + Logger2.maskAddress(getAddress()));
            try {
                device.createBond();
            } catch (SecurityException e) {
                // On Android, createBond throws SecurityException when the app lacks the Bluetooth
                // connect permission. The exception is logged and nothing is connected.
                BtsdkUtils.logErrorWithThrowable(TAG, "createBond", e);
            }
            return;
        }
        // Profiles are read from the device only when none are known yet.
        if (profiles.isEmpty() && profileManager != null) {
            profileManager.updateDeviceProfiles(this);
        }
        int preferred = 0;
        // With connectAllProfiles false, a preferred profile that is not auto-connectable is
        // skipped and not counted. Example: A2DP preferred and auto-connectable, HFP not
        // preferred: only A2DP connects, and preferred is 1.
        for (ProfileService profile : profiles) {
            if ((connectAllProfiles || profile.isAutoConnectable()) && profile.isPreferred(device)) {
                preferred++;
                connectProfile(profile);
            }
        }
        BtsdkUtils.logDebugMessage(TAG, "connect: preferred profiles " + preferred + ", " + Logger2.maskAddress(getAddress()));
        // The fallback ignores connectAllProfiles and connects every auto-connectable profile,
        // preferred or not.
        if (preferred == 0) {
            for (ProfileService profile : profiles) {
                if (profile.isAutoConnectable()) {
                    connectProfile(profile);
                }
            }
        }
    }

    private void connectProfile(ProfileService profile) {
        // Only CONNECTED is skipped. A profile already marked CONNECTING is asked to connect
        // again.
        if (getProfileState(profile) == BluetoothProfile.STATE_CONNECTED) {
            return;
        }
        if (profile.connect(device)) {
            // CONNECTING is recorded once the request is accepted; the final state arrives later
            // through setProfileState. A refused request leaves the recorded state as it was.
            profileStates.put(profile, BluetoothProfile.STATE_CONNECTING);
        } else {
            BtsdkUtils.logWarn(TAG, "connect " + profile + " failed, " + Logger2.maskAddress(getAddress()));
        }
    }

    /** Disconnects every profile that is connected or connecting. */
    public void disconnect() {
        // Only profiles in the profiles list are considered. A disconnect that is refused leaves
        // the recorded state unchanged.
        for (ProfileService profile : profiles) {
            int state = getProfileState(profile);
            if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_CONNECTING) {
                if (profile.disconnect(device)) {
                    profileStates.put(profile, BluetoothProfile.STATE_DISCONNECTING);
                }
            }
        }
    }

    private void updateSortOrder() {
        // Being connected outranks the bond. A bonded device with one connected profile gets rank
        // 0, a bonded idle device 1, and an unbonded device seen in a scan 2. A connected device
        // that is not bonded still gets 0.
        sortRank = isConnected() ? 0 : (bondState == BluetoothDevice.BOND_BONDED ? 1 : 2);
        // sortKey is a boxed copy of rssi, so it stays RSSI_UNKNOWN until a reading arrives.
        sortKey = rssi;
    }

    @Override
    public String toString() {
        // The address appears masked in the string.
        return "CachedBluetoothDevice{" + Logger2.maskAddress(getAddress()) + ", bond=" + bondState
                + ", connected=" + isConnected() + ", rssi=" + rssi + "}";
    }
}
