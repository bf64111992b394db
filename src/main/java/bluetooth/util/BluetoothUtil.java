/*
 * Helpers that answer Bluetooth questions about a device given as an address or a BluetoothDevice:
 * bonded-device lookup, LE audio connection state, and whether a device belongs to a pair with a
 * main and a sub address. Every RenmeZo-named check, and getGroupOtherDevice, first gates on
 * BitUtils.isRenmeZoSupported and returns 0, false or null when it is unsupported. Pair lookups go
 * through RenmeZoDeviceManager, which maps either address to an LeDevice holding both;
 * getGroupDeviceConnectionState and isLeOnlyDevice build on that. getProductType combines
 * isRenmeZoOpen and isLeOnlyDevice to pick 102 or 101. Several methods catch exceptions, log them
 * and return the neutral value instead of propagating.
 */
package bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import app.earphone2.BluetoothProfileStateManager;
import app.earphone2.BluetoothSettingLibManager;
import app.earphone2.BluetoothUuids;
import app.earphone2.CachedBluetoothDevice;
import app.livedata.BluetoothHelper;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.btsdk.settinglib.RenmeZoDeviceManager;
import app.util.BitUtils;
import app.util.ByteArrays;
import util.AppContext;
import util.IntentUtils;
import util.Logger2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class BluetoothUtil {
    /**
     * Never returns null: a null or empty set from ByteArrays.getBondedDevices becomes
     * Collections.emptySet(), which is immutable, so callers must not add to the result.
     */
    public static Set<BluetoothDevice> getBondedDevices(BluetoothAdapter bluetoothAdapter) {
        Set<BluetoothDevice> bondedDevices = ByteArrays.getBondedDevices(bluetoothAdapter);

        if (bondedDevices == null || bondedDevices.size() <= 0) {
            bondedDevices = Collections.emptySet();
        }

        return bondedDevices;
    }


    /**
     * Treats a pair of addresses as connected when either one is connected on the given profile. A
     * null profile returns 0; otherwise the result is the original device's state, raised to
     * STATE_CONNECTED if its partner is connected. Example: original 0 (disconnected) and partner
     * 2 (connected) gives 2; original 1 (connecting) with no partner gives 1. If an exception is
     * thrown after the first query, the already-read profileState is returned.
     */
    public static int getGroupDeviceConnectionState(BluetoothProfile bluetoothProfile, BluetoothDevice bluetoothDevice) {
        int profileState = 0;
        if (bluetoothProfile == null) {
            return 0;
        }
        try {
            // 获取原始地址设备的连接状态
            profileState = bluetoothProfile.getConnectionState(bluetoothDevice);
            // -1 means the partner was not queried; it can never equal STATE_CONNECTED and stays
            // distinguishable in the log.
            int otherProfileState = -1;

            // 如果原始设备已连接，就不考虑另一个设备
            if (profileState != BluetoothProfile.STATE_CONNECTED) {
                // 否则获取 另一个设备（子地址 or 主地址）
                BluetoothDevice groupOtherDevice = getGroupOtherDevice(bluetoothDevice.getAddress());
                if (groupOtherDevice != null) {
                    otherProfileState = bluetoothProfile.getConnectionState(groupOtherDevice);
                }
            }

            BtsdkUtils.logDebugMessage("BluetoothUtil", "m_bt_le.getGroupDeviceConnectionState, device: " + Logger2.maskAddress(bluetoothDevice.getAddress()) + ", profileState: " + profileState + ", otherProfileState: " + otherProfileState);

            // 满足其中一个连接成功就算连接
            if (otherProfileState == BluetoothProfile.STATE_CONNECTED) {
                return BluetoothProfile.STATE_CONNECTED;
            }
        } catch (Exception e) {
            BtsdkUtils.logWithThrowable("BluetoothUtil", "m_bt_le.getGroupDeviceConnectionState", e);
        }
        return profileState;
    }

    /**
     * Returns the other member of the pair: given the main address it returns the sub device,
     * given the sub address the main device. Null when unsupported, when the address is invalid,
     * when no LeDevice is known, when the partner address is invalid, or when the lookup throws.
     */
    public static BluetoothDevice getGroupOtherDevice(String str) {
        if (!BitUtils.isRenmeZoSupported()) {
            return null;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(str)) {
            BtsdkUtils.logErrorFormattedAddress("BluetoothUtil", "m_bt_le.getGroupOtherDevice addr invalid. ", str);
            return null;
        }
        try {
            RenmeZoDeviceManager.LeDevice findDevice = RenmeZoDeviceManager.getInstance().findDevice(str);
            BtsdkUtils.logErrorWithAddress("BluetoothUtil", "m_bt_le.getGroupOtherDevice, " + findDevice, str);
            if (findDevice != null) {
                // checkBluetoothAddress rejects a null or malformed partner address up front,
                // since getRemoteDevice throws IllegalArgumentException on one.
                if (TextUtils.equals(str, findDevice.getDeviceAddress()) && BluetoothAdapter.checkBluetoothAddress(findDevice.getSubAddress())) {
                    return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(findDevice.getSubAddress());
                }
                if (TextUtils.equals(str, findDevice.getSubAddress()) && BluetoothAdapter.checkBluetoothAddress(findDevice.getDeviceAddress())) {
                    return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(findDevice.getDeviceAddress());
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            BtsdkUtils.logWithThrowable("BluetoothUtil", "m_bt_le.getGroupOtherDevice", e);
            return null;
        }
    }

    /**
     * Returns the LE_AUDIO profile's connection state for the device. It returns 0 when the
     * feature is unsupported, below API 33, or when BluetoothProfileStateManager has no LE_AUDIO
     * profile.
     */
    public static int getRenmeZoConnectionState(BluetoothDevice bluetoothDevice) {
        BluetoothProfile profile = null;
        if (!BitUtils.isRenmeZoSupported()) {
            return 0;
        }
        int state = 0;

        // BluetoothProfile.LE_AUDIO exists only from API 33, so older releases skip the lookup and
        // profile stays null.
        if (Build.VERSION.SDK_INT >= 33) {
            Context context = AppContext.context;
            profile = BluetoothProfileStateManager.getInstance(context).getProfile(BluetoothProfile.LE_AUDIO);
        }
        if (profile != null) {
            state = profile.getConnectionState(bluetoothDevice);
        }
        if (Logger2.debugEnabled) {
            BtsdkUtils.logDebugError("BluetoothUtil", "m_bt_le.getRenmeZoConnectionState, state: " + state + ", device: " + bluetoothDevice, null);
        }
        return state;
    }

    /**
     * True only when the broadcast's EXTRA_NAME is exactly the marker "fake_hfp_broadcast", so HFP
     * receivers can drop that broadcast. A null extra compares unequal and gives false.
     */
    public static boolean shouldIgnoreHfpReceiver(Intent intent) {
        String str = IntentUtils.getStringExtra(intent, BluetoothDevice.EXTRA_NAME);
        if ("fake_hfp_broadcast".equals(str)) {
            BtsdkUtils.logWarn("BluetoothUtil", "m_bt_le.ignoreHfpReceiverOnRenmeZo, Fake hfp connection state broadcast, return");
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive match of the address against the default adapter's bonded devices; a null
     * or empty address returns false. Example: "aa:bb:cc:dd:ee:ff" matches a bonded
     * "AA:BB:CC:DD:EE:FF".
     */
    public static boolean isInBondedDevices(String str) {
        if (TextUtils.isEmpty(str)) {
            BtsdkUtils.logDebugMessage("BluetoothUtil", "isInBondedDevices, deviceAddress is empty");
            return false;
        }
        for (BluetoothDevice bluetoothDevice : getBondedDevices(BluetoothAdapter.getDefaultAdapter())) {
            if (str.equalsIgnoreCase(bluetoothDevice.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup as getRenmeZoConnectionState, reduced to a boolean. It is true only when the
     * state is 2 (STATE_CONNECTED); a missing profile counts as 0 and so gives false.
     */
    public static boolean isRenmeZoConnected(BluetoothDevice bluetoothDevice) {
        BluetoothProfile profile = null;
        if (!BitUtils.isRenmeZoSupported()) {
            return false;
        }

        boolean isConnected = false;
        if (Build.VERSION.SDK_INT >= 33) {
            Context context = AppContext.context;
            profile = BluetoothProfileStateManager.getInstance(context).getProfile(BluetoothProfile.LE_AUDIO);
        }
        if ((profile != null ? profile.getConnectionState(bluetoothDevice) : 0) == 2) {
            isConnected = true;
        }
        if (Logger2.debugEnabled) {
            BtsdkUtils.logDebugError("BluetoothUtil", "m_bt_le.isRenmeZoConnected, isConnected: " + isConnected + ", device: " + bluetoothDevice, null);
        }
        return isConnected;
    }

    /**
     * Decides from the device's Bluetooth class whether it sets service bit 16384. The class comes
     * from the cached settings-library device first, and from BluetoothHelper only when there is
     * no cached device or it has no class. Returns false when unsupported, for a null device,
     * below API 33, or on any exception.
     */
    public static boolean isRenmeZoDevice(BluetoothDevice bluetoothDevice) {
        if (!BitUtils.isRenmeZoSupported()) {
            return false;
        }
        if (bluetoothDevice == null) {
            BtsdkUtils.logWarn("BluetoothUtil", "m_bt_le.isRenmeZoDevice, device is null");
            return false;
        }
        boolean isRenmeZoDevice = false;
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                BluetoothClass bluetoothClass = null;
                CachedBluetoothDevice findDevice = BluetoothSettingLibManager.INSTANCE.findDevice(bluetoothDevice);
                if (findDevice != null) {
                    bluetoothClass = findDevice.bluetoothClass;
                }
                if (bluetoothClass == null) {
                    bluetoothClass = BluetoothHelper.instance.getBluetoothClass(bluetoothDevice);
                }
                // 16384: LE audio service bit of the device class
                if (bluetoothClass != null && bluetoothClass.hasService(16384)) {
                    isRenmeZoDevice = true;
                }
                return isRenmeZoDevice;
            }
            BtsdkUtils.logErrorMessage("BluetoothUtil", "m_bt_le.isRenmeZoDevice build version not match.");
            return false;
        } catch (Exception e) {
            BtsdkUtils.logWithThrowable("BluetoothUtil", "m_bt_le.isRenmeZoDevice", e);
            return false;
        }
    }

    /**
     * True when the pair manager knows the address and either its LeDevice reports isLeOpen, or
     * the device is LE audio connected while neither the HFP headset nor A2DP is connected. An
     * invalid address, an unknown address or an exception gives false.
     */
    public static boolean isRenmeZoOpen(String str) {
        if (!BitUtils.isRenmeZoSupported()) {
            return false;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(str)) {
            BtsdkUtils.logErrorFormattedAddress("BluetoothUtil", "m_bt_le.isRenmeZoOpen addr invalid. ", str);
            return false;
        }
        try {
            RenmeZoDeviceManager.LeDevice findDevice = RenmeZoDeviceManager.getInstance().findDevice(str);
            if (findDevice != null && findDevice.isLeOpen()) {
                BtsdkUtils.logErrorWithAddress("BluetoothUtil", "m_bt_le.isRenmeZoOpen true, " + findDevice, str);
                return true;
            } else if (findDevice != null) {
                BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(str);
                BluetoothProfileStateManager bluetoothProfileStateManager = BluetoothProfileStateManager.getInstance(AppContext.context);
                // A classic headset or A2DP connection wins: if either is up, LE audio does not
                // count as open even when it is also connected.
                if (!bluetoothProfileStateManager.isHeadsetConnected(remoteDevice)) {
                    BluetoothProfileStateManager bluetoothProfileStateManager2 = BluetoothProfileStateManager.getInstance(AppContext.context);
                    if (!bluetoothProfileStateManager2.isA2dpConnected(remoteDevice)) {
                        BluetoothProfileStateManager bluetoothProfileStateManager3 = BluetoothProfileStateManager.getInstance(AppContext.context);
                        if (bluetoothProfileStateManager3.isRenmeZoConnected(remoteDevice)) {
                            BtsdkUtils.logErrorWithAddress("BluetoothUtil", "m_bt_le.isRenmeZoOpen true, isRenmeZoConnected = true, ", str);
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            BtsdkUtils.logWithThrowable("BluetoothUtil", "m_bt_le.isRenmeZoOpen", e);
            return false;
        }
    }

    /**
     * Classifies a device as LE-only in either of two ways. Its UUIDs list LE audio but neither
     * A2DP sink nor HFP, or the pair manager lists the address as an LeDevice's sub address.
     * Unlike the RenmeZo checks, it does not gate on isRenmeZoSupported.
     */
    public static boolean isLeOnlyDevice(String str) {
        if (!BluetoothAdapter.checkBluetoothAddress(str)) {
            BtsdkUtils.logErrorFormattedAddress("BluetoothUtil", "m_bt_le.isLeOnlyDevice addr invalid. ", str);
            return false;
        }
        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(str);
        BluetoothHelper bluetoothHelper = BluetoothHelper.instance;
        ParcelUuid[] uuids = bluetoothHelper.getUuids(remoteDevice);
        // Null UUIDs skip straight to the pair-manager check instead of failing.
        if (uuids != null) {
            List asList = Arrays.asList(uuids);
            if (asList.contains(BluetoothUuids.LE_AUDIO) && !asList.contains(BluetoothUuids.A2DP_SINK) && !asList.contains(BluetoothUuids.HFP)) {
                BtsdkUtils.logErrorWithAddress("BluetoothUtil", "m_bt_le.isLeOnlyDevice = true, from BluetoothDevice.uuids ", str);
                return true;
            }
        }
        RenmeZoDeviceManager.LeDevice findDevice = RenmeZoDeviceManager.getInstance().findDevice(str);
        BtsdkUtils.logErrorWithAddress("BluetoothUtil", "m_bt_le.isLeOnlyDevice, " + findDevice, str);
        // Matching the main address gives false here; only a sub address counts.
        return findDevice != null && TextUtils.equals(findDevice.getSubAddress(), str);
    }

    /**
     * Protocol type of the earphone at the address: 102 (SPP over GATT) while its LE audio mode is
     * open or it is an LE-only device, 101 (SPP over RFCOMM) otherwise.
     */
    public static int getProductType(String address) {
        // Example: an address whose LeDevice reports isLeOpen gives 102. A classic-only device
        // with no pair entry fails both checks and gives 101. isLeOnlyDevice runs only when
        // isRenmeZoOpen is false.
        return isRenmeZoOpen(address) || isLeOnlyDevice(address) ? 102 : 101;
    }
}
