/*
 * Wraps the LE audio profile, id 22, behind ProfileService. The constructor asks the default
 * adapter for a proxy. The nested listener stores that proxy, registers each device it reports as
 * connected in the shared repository with state 2, and then notifies the profile manager. While
 * mService is null, the per-device methods return false or 0 and getConnectedDevices returns an
 * empty list. Connect and disconnect never ask the proxy to act; they send connect-state
 * broadcasts through RenmeZoDeviceManager. When four or more devices are listed, connect first
 * broadcasts a disconnect for the last listed device that is neither LE-only nor hidden.
 */
package app.earphone2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.oplus.melody.btsdk.settinglib.RenmeZoDeviceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.livedata.BluetoothHelper;
import bluetooth.util.BluetoothUtil;
import btsdk.util.BtsdkUtils;
import util.Logger2;

public class RenmeZoProfile implements ProfileService {

    public final LocalBluetoothAdapter mLocalAdapter;
    public final CachedDeviceRepository mDeviceManager;
    /**
     * Null until the listener connects and again after it disconnects; every per-device method
     * checks it before use.
     */
    public BluetoothLeAudio mService;
    public final ProfileManager mProfileManager;

    /**
     * Receives the proxy asynchronously after getProfileProxy; both callbacks update mService and
     * report to the profile manager.
     */
    public final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
        private ProfileServiceListener() {
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (Logger2.debugEnabled) {
                Logger2.debug("m_bt_le.RenmeZoProfile", "onServiceConnected " + profile);
            }
            mService = (BluetoothLeAudio) proxy;
            BluetoothHelper bluetoothHelper = BluetoothHelper.instance;
            for (BluetoothDevice bluetoothDevice : bluetoothHelper.getConnectedDevices(mService)) {
                CachedBluetoothDevice device = mDeviceManager.findDevice(bluetoothDevice);
                if (device == null) {
                    // Devices not yet cached are added here; the null check that follows covers
                    // addDevice returning null.
                    device = mDeviceManager.addDevice(mLocalAdapter, mProfileManager, bluetoothDevice);
                }
                if (device != null) {
                    // 2 marks this profile as connected, the same state that getConnectedDevices
                    // treats as connected.
                    device.setProfileState(RenmeZoProfile.this, 2);
                    device.refresh();
                }
            }
            // The manager is notified only after every already-connected device has been
            // registered.
            mProfileManager.onProfileConnected(RenmeZoProfile.this);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (Logger2.debugEnabled) {
                Logger2.debug("m_bt_le.RenmeZoProfile", "onServiceDisconnected " + profile);
            }
            // The manager is told before mService is cleared, so during this call the proxy is
            // still set.
            mProfileManager.onProfileDisconnected(RenmeZoProfile.this);
            mService = null;
        }
    }

    public RenmeZoProfile(Context context, LocalBluetoothAdapter localAdapter, CachedDeviceRepository deviceManager, ProfileManager profileManager) {
        mLocalAdapter = localAdapter;
        mDeviceManager = deviceManager;
        mProfileManager = profileManager;
        // Uses the platform default adapter rather than the wrapped one in mLocalAdapter; the
        // constructor returns before the proxy arrives.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 22 is the LE audio profile id
        bluetoothAdapter.getProfileProxy(context, new ProfileServiceListener(), 22);
    }

    @Override
    public boolean isPreferred(BluetoothDevice device) {
        if (mService != null && device != null) {
            // The answer comes from BluetoothUtil's per-address setting, not from the proxy; the
            // proxy only gates whether the check runs.
            return BluetoothUtil.isRenmeZoOpen(device.getAddress());
        } else {
            BtsdkUtils.logWarn("m_bt_le.RenmeZoProfile", "isPreferred, mService or device is null");
            return false;
        }
    }

    @Override
    public int getConnectionStatus(BluetoothDevice device) {
        if (mService != null && device != null) {
            // Group state is read through BluetoothUtil; without a proxy or device the method
            // reports 0, the disconnected state.
            int state = BluetoothUtil.getGroupDeviceConnectionState(mService, device);
            if (Logger2.debugEnabled) {
                BtsdkUtils.logDebugError("m_bt_le.RenmeZoProfile", "getConnectionStatus, state: " + state + ", device: " + device, null);
            }
            return state;
        } else {
            BtsdkUtils.logWarn("m_bt_le.RenmeZoProfile", "getConnectionStatus, mService or device is null");
            return 0;
        }
    }

    @Override
    public boolean isSupportedProfile() {
        // Unconditional: it does not depend on the adapter's UUIDs or on whether the proxy has
        // connected.
        return true;
    }

    @Override
    public boolean isAutoConnectable() {
        return true;
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        if (mService != null && device != null) {
            // Includes devices that are still connecting or disconnecting, so they count toward
            // the limit.
            List<BluetoothDevice> devicesList = getConnectedDevices();
            if (Logger2.debugEnabled) {
                BtsdkUtils.logDebugError("m_bt_le.RenmeZoProfile", "connect, device: " + device + ", LE_CONNECT_MAX_NUM: " + 4 + ", devicesList: " + devicesList, null);
            }
            // Four is the limit named in the log above. Example: if A, B, C and D are listed and D
            // is neither LE-only nor hidden, connecting E broadcasts D as disconnected and E as
            // connected, while connecting D itself just returns true.
            if (devicesList != null && devicesList.size() >= 4) {
                BluetoothDevice lastDevice = null;
                if (!devicesList.isEmpty()) {
                    List<CachedBluetoothDevice> list = new ArrayList<>();
                    for (BluetoothDevice bluetoothDevice : devicesList) {
                        // LE-only devices and hidden cached devices are never picked to be
                        // displaced.
                        if (!BluetoothUtil.isLeOnlyDevice(bluetoothDevice.getAddress())) {
                            CachedBluetoothDevice cachedDevice = mDeviceManager.findDevice(bluetoothDevice);
                            if (cachedDevice != null && !cachedDevice.hidden) {
                                list.add(cachedDevice);
                            }
                        }
                    }
                    if (!list.isEmpty()) {
                        lastDevice = list.get(list.size() - 1).device;
                    } else {
                        // When every listed device is filtered out, no disconnect is broadcast,
                        // but the new device is still broadcast as connected.
                        BtsdkUtils.logErrorMessage("m_bt_le.RenmeZoProfile", "CachedBluetoothDevice's list is empty");
                    }
                }
                // Asking to connect the very device that would be displaced counts as success and
                // sends no broadcast.
                if (lastDevice != null && TextUtils.equals(lastDevice.getAddress(), device.getAddress())) {
                    return true;
                }
                if (lastDevice != null) {
                    RenmeZoDeviceManager.getInstance().sendRenmeZoConnectStateBroadcast(lastDevice.getAddress(), false);
                    if (Logger2.debugEnabled) {
                        BtsdkUtils.logDebugError("m_bt_le.RenmeZoProfile", "connect renmeZo profile, disconnect last connect device: " + lastDevice + ", name: " + BluetoothHelper.instance.getDeviceName(lastDevice), null);
                    }
                }
                RenmeZoDeviceManager.getInstance().sendRenmeZoConnectStateBroadcast(device.getAddress(), true);
                if (Logger2.debugEnabled) {
                    BtsdkUtils.logDebugError("m_bt_le.RenmeZoProfile", "connect renmeZo profile ok, device: " + device + ", name: " + BluetoothHelper.instance.getDeviceName(device), null);
                }
                // True here means only that the broadcasts were sent; no connection result is
                // awaited.
                return true;
            } else {
                // With fewer than four devices, or a null list, the device is broadcast as
                // connected and nothing is displaced.
                RenmeZoDeviceManager.getInstance().sendRenmeZoConnectStateBroadcast(device.getAddress(), true);
                if (Logger2.debugEnabled) {
                    BtsdkUtils.logDebugError("m_bt_le.RenmeZoProfile", "connect renmeZo profile ok, device: " + device + ", name: " + BluetoothHelper.instance.getDeviceName(device), null);
                }
                return true;
            }
        } else {
            BtsdkUtils.logWarn("m_bt_le.RenmeZoProfile", "connect, mService or device is null");
            return false;
        }
    }

    @Override
    public boolean disconnect(BluetoothDevice device) {
        if (mService != null && device != null) {
            List<BluetoothDevice> deviceList = getConnectedDevices();
            if (Logger2.debugEnabled) {
                BtsdkUtils.logDebugError("m_bt_le.RenmeZoProfile", "disconnect, device: " + device + ", deviceList: " + deviceList, null);
            }
            if (!deviceList.isEmpty()) {
                Iterator<BluetoothDevice> iterator = deviceList.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    BluetoothDevice leDevice = iterator.next();
                    // A match is either the device itself or its group partner looked up by
                    // address. The broadcast always names the requested device, even when only its
                    // partner is listed.
                    if (!leDevice.equals(device) && !leDevice.equals(BluetoothUtil.getGroupOtherDevice(device.getAddress()))) {
                        continue;
                    }
                    RenmeZoDeviceManager.getInstance().sendRenmeZoConnectStateBroadcast(device.getAddress(), false);
                    if (Logger2.debugEnabled) {
                        BtsdkUtils.logDebugError("m_bt_le.RenmeZoProfile", "disconnect, do disconnect le audio Profile ok, device: " + device, null);
                    }
                    return true;
                }
            }
            // False when neither the device nor its group partner is in the list of connected,
            // connecting or disconnecting devices.
            return false;
        } else {
            BtsdkUtils.logWarn("m_bt_le.RenmeZoProfile", "connect, mService or device is null");
            return false;
        }
    }

    @Override
    public String toString() {
        return "LE_AUDIO";
    }

    @Override
    public int getProfileId() {
        // Must match the id passed to getProfileProxy and closeProfileProxy in this class.
        return 22;
    }

    @Override
    public void finalize() {
        // Runs when the object is finalized; mLocalAdapter.closeProfileProxy already logs its own
        // exceptions, and anything else thrown is rethrown unchanged, which leaves mService set.
        if (mService != null) {
            try {
                mLocalAdapter.closeProfileProxy(22, mService);
                mService = null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public List<BluetoothDevice> getConnectedDevices() {
        if (mService == null) {
            BtsdkUtils.logWarn("m_bt_le.RenmeZoProfile", "getConnectedDevices, mService is null");
            // A new empty list instead of null, so callers can iterate without a null check.
            return new ArrayList<>(0);
        }
        
        BluetoothHelper bluetoothHelper = BluetoothHelper.instance;
        // connected, connecting, disconnecting
        int[] states = {2, 1, 3};
        // Includes the in-progress states, so the four-device count in connect also counts devices
        // still connecting or disconnecting.
        return bluetoothHelper.getDevicesMatchingConnectionStates(mService, states);
    }
}
