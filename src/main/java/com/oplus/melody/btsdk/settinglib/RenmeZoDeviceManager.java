/*
 * Keeps a record of paired earbud addresses (a main address, a sub address and whether LE audio
 * mode is on), caches it in a concurrent map keyed by main address and stores it as JSON in a
 * named shared-preferences file. Broadcasts from the Bluetooth package feed parseRenmeZoInfo,
 * which creates or updates records, persists them through saveLeDevice and refreshes the matching
 * DeviceInfo. Lookups go through getLeDevice (memory first, then preferences) and findDevice
 * (which also scans cached values). Outgoing broadcasts ask the Bluetooth package for mode info or
 * tell it to connect or disconnect LE audio.
 */
package com.oplus.melody.btsdk.settinglib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.task.SwitchRunnable;

import app.util.BitUtils;

import bluetooth.util.BluetoothUtil;

import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.common.helper.MelodyAlivePreferencesHelper;

import app.livedata.BluetoothHelper;
import app.livedata.MelodyThreads;

import app.earphone2.BluetoothProfileStateManager;
import app.earphone2.ConsumerDispatcher;
import app.earphone2.RunnableDispatcher;

import btsdk.util.BtsdkUtils;

import diagnosis.BeanCopier;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import util.AppContext;
import util.IntentUtils;
import util.JsonUtils;
import util.Logger2;
import util.PermissionUtils;
import util.ReceiverRegistrar;
import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;

public class RenmeZoDeviceManager {
    private static final String TAG = "m_bt_le.RenmeZoDeviceManager";
    /**
     * Name of the shared-preferences file; each entry's key is a main address and its value is the
     * JSON form of a LeDevice.
     */
    private static final String SP_DEVICE_INFO_NAME = "le-device-info";
    /**
     * Sent to the Bluetooth package by sendRenmeZoInfoRequest, while the PUT action below is one
     * of the two actions the receiver listens for.
     */
    private static final String KEY_OP_GET_LE_AUDIO_MODE_INFO = "oplus.bluetooth.device.action.GET_LEA_MODE_INFO";
    private static final String KEY_OP_PUT_LE_AUDIO_MODE_INFO = "oplus.bluetooth.device.action.PUT_LEA_MODE_INFO";

    private static final String CHANGE_LEA_CONN_STATE = "oplus.bluetooth.device.action.CHANGE_LEA_CONN_STATE";
    private static final String LEA_SWITCH_BR = "oplus.bluetooth.device.action.LEA_SWITCH_BR";

    /**
     * Intent extras read by parseRenmeZoInfo: the other member of the set, the sending device's
     * role (0 makes the sender the main device) and the mode string.
     */
    private static final String CSIP_DEVICE = "android.bluetooth.device.csip_device";
    private static final String CSIP_ROLE = "android.bluetooth.device.csip_role";
    private static final String CSIP_MODE = "android.bluetooth.device.csip_mode";
    private static final String PKG_BT = "com.android.bluetooth";

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built object.
     */
    public static volatile RenmeZoDeviceManager instance;

    /**
     * Holds one earbud set; the getters and setters lock on the object, and the fields are also
     * read unlocked through the static accessors and by BeanCopier or JSON code.
     */
    public static final class LeDevice extends BeanCopier implements Parcelable {
        private String mainAddress;
        private String subAddress;
        private boolean isLeOpen;

        public LeDevice() {
        }

        public synchronized String getDeviceAddress() {
            return mainAddress;
        }

        public synchronized String getSubAddress() {
            return subAddress;
        }

        public synchronized boolean isLeOpen() {
            return isLeOpen;
        }

        public synchronized void setDeviceAddress(String mainAddress) {
            this.mainAddress = mainAddress;
        }

        public synchronized void setLeOpen(boolean isLeOpen) {
            // The follow-up is scheduled only on a real change, so repeated calls with the same
            // value schedule nothing; the new value is stored after scheduling while still holding
            // the lock.
            if (this.isLeOpen != isLeOpen) {
                // The device info is updated one second after the state changes.
                MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(new RunnableDispatcher(this, isLeOpen, 0), 1L, TimeUnit.SECONDS);
            }
            this.isLeOpen = isLeOpen;
        }

        /**
         * Runs without the lock, reading mainAddress and subAddress as they are when it runs; it
         * does nothing when DeviceInfoManager has no entry for the main address.
         */
        private void applyLeOpenState(boolean isLeOpen) {
            DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(mainAddress);
            if (deviceInfo == null) {
                return;
            }
            // The notification is sent for both true and false; only switching off also sets
            // connect state 3 below.
            HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048671, deviceInfo));
            if (!isLeOpen) {
                BtsdkUtils.logDebugMessage(TAG, "setLeOpen " + this);
                deviceInfo.setDeviceRenmeZoConnectState(3);
                // The sub address is optional, so its state is changed only when it is a
                // well-formed Bluetooth address.
                if (BluetoothAdapter.checkBluetoothAddress(subAddress)) {
                    deviceInfo.setDeviceRenmeZoConnectState(subAddress, 3);
                }
            }
        }

        public synchronized void setSubAddress(String subAddress) {
            this.subAddress = subAddress;
        }

        // Accessors used by the dispatcher classes.
        public static void onLeOpenChanged(LeDevice device, boolean isLeOpen) {
            // The only way code outside this class can reach the private applyLeOpenState.
            device.applyLeOpenState(isLeOpen);
        }

        public static String mainAddressOf(LeDevice device) {
            return device.mainAddress;
        }

        public static String subAddressOf(LeDevice device) {
            return device.subAddress;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor below: main, sub, then the flag
            // as one byte (1 for true, 0 for false).
            dest.writeString(mainAddress);
            dest.writeString(subAddress);
            dest.writeByte(isLeOpen ? (byte) 1 : 0);
        }

        private LeDevice(Parcel in) {
            mainAddress = in.readString();
            subAddress = in.readString();
            // Any non-zero byte reads back as true.
            isLeOpen = in.readByte() != 0;
        }

        /**
         * Required by Parcelable so a LeDevice can be rebuilt from a Parcel.
         */
        public static final Parcelable.Creator<LeDevice> CREATOR = new Parcelable.Creator<LeDevice>() {
            @Override
            public LeDevice createFromParcel(Parcel in) {
                return new LeDevice(in);
            }

            @Override
            public LeDevice[] newArray(int size) {
                return new LeDevice[size];
            }
        };
    }

    /**
     * Cache of records keyed by main address; getLeDevice fills it from preferences on a miss, and
     * findDevice and saveLeDevice can drop entries.
     */
    public final ConcurrentHashMap<String, LeDevice> devices = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the unlocked check avoids the lock once the instance exists, and the
     * second check inside stops two threads from both creating one.
     */
    public static RenmeZoDeviceManager getInstance() {
        if (instance == null) {
            synchronized (RenmeZoDeviceManager.class) {
                if (instance == null) {
                    instance = new RenmeZoDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Java runs field initializers before this body, so renmeZoInfoReceiver and devices are
     * already set when the receiver is registered.
     */
    public RenmeZoDeviceManager() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KEY_OP_PUT_LE_AUDIO_MODE_INFO);
        intentFilter.addAction(LEA_SWITCH_BR);
        // Only broadcasts sent with this permission reach the receiver, which handles the PUT
        // mode-info action and LEA_SWITCH_BR.
        ReceiverRegistrar.registerReceiver(AppContext.context, renmeZoInfoReceiver, intentFilter, "oplus.permission.OPLUS_COMPONENT_SAFE", null, true);
        // A SwitchRunnable built from this manager and 15 starts on the common ForkJoinPool as
        // soon as the object is constructed.
        ForkJoinPool.commonPool().execute(new SwitchRunnable(this, 15));
    }

    public final BroadcastReceiver renmeZoInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing or empty action would make the switch below meaningless, so such intents
            // are dropped.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            BtsdkUtils.logDebugError(TAG, "RenmeZoInfoReceiver, action = " + intent.getAction() +
                    ", getExtras = " + intent.getExtras(), null);
            switch (intent.getAction()) {
                // Mode information is handed to parseRenmeZoInfo, which builds the main/sub
                // record.
                case KEY_OP_PUT_LE_AUDIO_MODE_INFO:
                    parseRenmeZoInfo(intent);
                    break;
                case LEA_SWITCH_BR: {
                    final BluetoothDevice device = (BluetoothDevice) IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                    // Stops unless there is a device extra and BluetoothUtil.isRenmeZoDevice
                    // accepts it.
                    if (device == null || !BluetoothUtil.isRenmeZoDevice(device)) {
                        BtsdkUtils.logErrorMessage(TAG, "LEA_SWITCH_BR.CMD_SWITCH_FEATURE_LEA Device is null.");
                        return;
                    }
                    // TRANSPORT_AUTO is the default when the extra is missing, so an intent
                    // without a transport is rejected here.
                    final int transport = IntentUtils.getIntExtra(intent, "android.bluetooth.device.extra.TRANSPORT", BluetoothDevice.TRANSPORT_AUTO);
                    if (transport == BluetoothDevice.TRANSPORT_AUTO) {
                        BtsdkUtils.logErrorMessage(TAG, "LEA_SWITCH_BR.CMD_SWITCH_FEATURE_LEA transport = " + transport);
                        return;
                    }
                    final String baseAddress = device.getAddress();
                    String address = device.getAddress();
                    // An LE-only address is swapped for the other device of its group, because
                    // DeviceInfo is looked up by that address; if the group has no other device
                    // the switch stops.
                    if (BluetoothUtil.isLeOnlyDevice(address)) {
                        BluetoothDevice mainDevice = BluetoothUtil.getGroupOtherDevice(address);
                        if (mainDevice == null) {
                            BtsdkUtils.logErrorMessage(TAG, "LEA_SWITCH_BR.CMD_SWITCH_FEATURE_LEA mainDevice is null.");
                            return;
                        }
                        address = mainDevice.getAddress();
                    }
                    DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(address);
                    if (deviceInfo == null) {
                        BtsdkUtils.logErrorMessage(TAG, "LEA_SWITCH_BR.CMD_SWITCH_FEATURE_LEA, deviceInfo null " + Logger2.maskAddress(address));
                        return;
                    }
                    // Only TRANSPORT_LE counts as LE open; any other non-auto transport, such as
                    // BR/EDR, gives false.
                    final boolean isLeOpen = (transport == BluetoothDevice.TRANSPORT_LE);
                    if (Logger2.debug) {
                        BtsdkUtils.logDebugError(TAG, "LEA_SWITCH_BR.CMD_SWITCH_FEATURE_LEA" +
                                ", transport = " + transport + ", isLeOpen = " + isLeOpen +
                                ", baseAddress = " + baseAddress + ", address = " + address, null);
                    }
                    // Reports feature 31 with the LE state for the resolved address, not the
                    // address the broadcast named.
                    BtsdkUtils.sendFeatureStatus(AppContext.context, address, 31, isLeOpen, false);
                    break;
                }
            }
        }
    };

    /**
     * Stores the record under its main address; it writes nothing unless at least one of the two
     * addresses is well formed.
     */
    public void saveLeDevice(@NonNull LeDevice leDevice) {
        // Both addresses must fail the check to reject the record, so one valid address is enough
        // to go on.
        if (!BluetoothAdapter.checkBluetoothAddress(leDevice.getDeviceAddress()) &&
                !BluetoothAdapter.checkBluetoothAddress(leDevice.getSubAddress())) {
            BtsdkUtils.logErrorMessage(TAG, "saveLeDevice addr is error, device = " + leDevice);
            return;
        }
        // A record whose main address is LE-only is dropped from the cache instead of stored, so
        // the next lookup goes back to preferences.
        if (BluetoothUtil.isLeOnlyDevice(leDevice.getDeviceAddress())) {
            BtsdkUtils.logErrorMessage(TAG, "saveLeDevice isLeOnlyDevice return, leDevice = " + leDevice);
            devices.remove(leDevice.getDeviceAddress());
            return;
        }
        Editor editor = getPreferences().edit();
        if (editor == null) {
            BtsdkUtils.logErrorMessage(TAG, "saveLeDevice editor is null, device = " + leDevice);
            return;
        }
        // JsonUtils serialises the whole record, so parseDevice can read it back as a LeDevice.
        String leDeviceJson = JsonUtils.toJson(leDevice);
        if (Logger2.debug) {
            BtsdkUtils.logDebugError(TAG, "saveLeDevice, leDeviceJson = " + leDeviceJson, null);
        }
        editor.putString(leDevice.getDeviceAddress(), leDeviceJson);
        // apply() writes to disk in the background and does not report failure.
        editor.apply();
    }

    /**
     * Asks the Bluetooth package for this device's mode info; feature support, permissions, a
     * well-formed address and a device accepted by isRenmeZoDevice are all required, and each
     * failed check logs and returns.
     */
    public void requestRenmeZoInfoBroadcast(String addr) {
        if (!BitUtils.isRenmeZoSupported()) {
            return;
        }
        if (!PermissionUtils.hasBluetoothPermissions()) {
            BtsdkUtils.logWarn(TAG, "requestRenmeZoInfoBroadcast: no bt permissions!");
            return;
        }
        if(!BluetoothAdapter.checkBluetoothAddress(addr)) {
            BtsdkUtils.logWarnWithAddress(TAG, "requestRenmeZoInfoBroadcast, addr is invalid ", addr);
            return;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        if (!BluetoothUtil.isRenmeZoDevice(device)) {
            BtsdkUtils.logWarnWithAddress(TAG, "requestRenmeZoInfoBroadcast, is not le device ", addr);
            return;
        }
        // When the LE audio profile and either headset or A2DP are connected, the request is sent
        // one second later instead of now.
        if (BluetoothProfileStateManager.getInstance(AppContext.context).isRenmeZoConnected(device) &&
                (BluetoothProfileStateManager.getInstance(AppContext.context).isHeadsetConnected(device) ||
                        BluetoothProfileStateManager.getInstance(AppContext.context).isA2dpConnected(device))) {
            BtsdkUtils.logWarnWithAddress(TAG, "requestRenmeZoInfoBroadcast, all le and br connected, delay request.", addr);
            // The lambda captures the BluetoothDevice, so the delayed send still goes out even if
            // state changes in that second; nothing is checked again.
            MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(() -> sendRenmeZoInfoRequest(device), 1L, TimeUnit.SECONDS);
            return;
        }
        sendRenmeZoInfoRequest(device);
    }

    /**
     * Sends the request with no checks of its own; callers such as requestRenmeZoInfoBroadcast do
     * the filtering.
     */
    public final void sendRenmeZoInfoRequest(BluetoothDevice device) {
        Intent intent = new Intent(KEY_OP_GET_LE_AUDIO_MODE_INFO);
        // An explicit package limits delivery to the Bluetooth package, and sendBroadcast also
        // requires the receiver to hold the permission.
        intent.setPackage(PKG_BT);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        BtsdkUtils.logDebugMessage(TAG, "requestRenmeZoInfoBroadcast, addr = " + Logger2.maskAddress(device.getAddress()));
        ReceiverRegistrar.sendBroadcast(AppContext.context, intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    /**
     * Asks the Bluetooth package to connect or disconnect LE audio for addr; besides the checks
     * used for requests, isRenmeZoOpen must also report LE as open for the address.
     */
    public void sendRenmeZoConnectStateBroadcast(String addr, boolean isConnect) {
        if (!BitUtils.isRenmeZoSupported()) {
            return;
        }
        if (!PermissionUtils.hasBluetoothPermissions()) {
            BtsdkUtils.logWarn(TAG, "changeRenmeZoConnectStateBroadcast: no bt permissions!");
            return;
        }
        if(!BluetoothAdapter.checkBluetoothAddress(addr)) {
            BtsdkUtils.logErrorWithAddress(TAG, "changeRenmeZoConnectStateBroadcast, addr is invalid ", addr);
            return;
        }
        if (!BluetoothUtil.isRenmeZoOpen(addr)) {
            BtsdkUtils.logErrorWithAddress(TAG, "changeRenmeZoConnectStateBroadcast, le is not open ", addr);
            return;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        if (!BluetoothUtil.isRenmeZoDevice(device)) {
            BtsdkUtils.logErrorWithAddress(TAG, "changeRenmeZoConnectStateBroadcast, device is not lea ", addr);
            return;
        }
        Intent intent = new Intent(CHANGE_LEA_CONN_STATE);
        intent.setPackage(PKG_BT);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // The state goes as the strings "connect" or "disconnect", not as a boolean.
        intent.putExtra("conn_state", (isConnect ? "connect" : "disconnect"));
        BtsdkUtils.logDebugMessage(TAG, "changeRenmeZoConnectStateBroadcast, addr = " + Logger2.maskAddress(addr) + ", connect = " + isConnect);
        ReceiverRegistrar.sendBroadcast(AppContext.context, intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    /**
     * Looks up by main address first; if that fails, it scans every cached value with a
     * ConsumerDispatcher built from addr and a list, and decides from how many records land in the
     * list.
     */
    public LeDevice findDevice(String addr) {
        if (TextUtils.isEmpty(addr)) {
            BtsdkUtils.logErrorMessage(TAG, "findDevice addr is null!");
            return null;
        }
        // getLeDevice checks the cache, then preferences, and caches what it loads.
        LeDevice leDevice = getLeDevice(addr);
        if (leDevice == null) {
            ArrayList<LeDevice> arrayList = new ArrayList<>();
            this.devices.forEachValue(Long.MAX_VALUE, new ConsumerDispatcher(addr, arrayList, 0));
            // One match is returned as it is; with several, bonded ones are kept and the others
            // are dropped from both cache and preferences.
            if (arrayList.size() == 1) {
                leDevice = arrayList.get(0);
            } else if (arrayList.size() > 1) {
                // When more than one bonded match remains, each one overwrites leDevice, so the
                // last in list order is returned.
                for (LeDevice device : arrayList) {
                    if (BluetoothUtil.isInBondedDevices(device.getDeviceAddress())) {
                        BtsdkUtils.logWarn(TAG, "findDevice match, device: " + device);
                        leDevice = device;
                    } else {
                        BtsdkUtils.logErrorMessage(TAG, "findDevice remove unbounded, device: " + device);
                        // The two-argument remove deletes the entry only if it still maps to this
                        // same object, so an entry replaced meanwhile is left alone.
                        devices.remove(device.getDeviceAddress(), device);
                        removeDevice(device.getDeviceAddress());
                    }
                }
            }
        }
        return leDevice;
    }

    /**
     * Returns the cached record or one parsed from preferences, caching what it parses; null for
     * an empty address or when neither holds one.
     */
    @Nullable
    public final LeDevice getLeDevice(@NonNull String addr) {
        if (TextUtils.isEmpty(addr)) {
            BtsdkUtils.logErrorMessage(TAG, "getLeDevice addr is null");
            return null;
        }
        LeDevice leDevice = devices.get(addr);
        if (leDevice == null) {
            // parseDevice returns null for a malformed address or a missing or empty entry, and
            // nothing is cached then.
            leDevice = parseDevice(addr);
            if (leDevice != null) {
                devices.put(addr, leDevice);
            }
        }
        return leDevice;
    }

    /**
     * Turns a broadcast into record changes; the first branch needs a main device, a role and a
     * mode, and the later branches react to profile connection actions when those extras are
     * absent.
     */
    public void parseRenmeZoInfo(Intent intent) {
        // BluetoothUtil.shouldIgnoreHfpReceiver can drop the intent before any extra is read.
        if (BluetoothUtil.shouldIgnoreHfpReceiver(intent)) {
            return;
        }
        BluetoothDevice device = (BluetoothDevice) IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
        if (device == null || !BluetoothUtil.isRenmeZoDevice(device)) {
            return;
        }
        BluetoothDevice csipDevice = (BluetoothDevice) IntentUtils.getParcelableExtra(intent, CSIP_DEVICE, BluetoothDevice.class);
        // Role -1 and state Integer.MIN_VALUE are defaults for missing extras: -1 blocks the first
        // branch, and MIN_VALUE never equals STATE_CONNECTED.
        int earStatus = IntentUtils.getIntExtra(intent, CSIP_ROLE, -1);
        String statusMode = IntentUtils.getStringExtra(intent, CSIP_MODE);
        int connectionState = IntentUtils.getIntExtra(intent, BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
        // Role 0 means the sender is the main device; any other role makes the CSIP device main.
        // For example, sender A with CSIP device B gives main A and sub B for role 0, and main B
        // and sub A for role 1.
        BluetoothDevice mainDevice = (earStatus == 0) ? device : csipDevice;
        BluetoothDevice subDevice = (earStatus == 0) ? csipDevice : device;
        String mainAddress = (mainDevice != null) ? mainDevice.getAddress() : null;
        String subAddress = (subDevice != null) ? subDevice.getAddress() : null;
        // LE is open only when the mode string is exactly "LEA"; null, empty or any other value
        // gives false.
        final boolean isLeOpen = (!TextUtils.isEmpty(statusMode)) && (statusMode.equals("LEA"));
        BtsdkUtils.logDebugError(TAG, "parseRenmeZoInfo----base, action = " + intent.getAction() +
                ", device = " + device + ", memDevice = " + csipDevice +
                ", mainAddress.isLeOnlyDevice = " + BluetoothUtil.isLeOnlyDevice(mainAddress) +
                ", subAddress.isLeOnlyDevice = " + BluetoothUtil.isLeOnlyDevice(subAddress) +
                ", roleStatus = " + earStatus + ", isLeOpen = " + isLeOpen + ", state = " + connectionState, null);
        // Full mode info is present, so the record for the main address is made if missing and
        // then brought in line with the broadcast.
        if (mainDevice != null && earStatus != -1 && !TextUtils.isEmpty(statusMode)) {
            LeDevice leDevice = getLeDevice(mainDevice.getAddress());
            BtsdkUtils.logDebugMessage(TAG, "checkAndGetDevice " + leDevice);
            if (leDevice == null) {
                // A record is created only when the key is absent, so a concurrently added entry
                // is not overwritten.
                if (devices.containsKey(mainDevice.getAddress())) {
                    BtsdkUtils.logErrorWithAddress(TAG, "addLeDevice The device is already exists. ", mainDevice.getAddress());
                } else {
                    LeDevice leDevice1 = new LeDevice();
                    leDevice1.setDeviceAddress(mainDevice.getAddress());
                    devices.put(mainDevice.getAddress(), leDevice1);
                }
            }
            // Read again so the record just put into the map is the one compared and updated.
            LeDevice leDevice2 = getLeDevice(mainDevice.getAddress());
            if (leDevice2 != null && (!TextUtils.equals(leDevice2.getSubAddress(), subAddress) ||
                    leDevice2.isLeOpen() != isLeOpen)) {
                // An ACL disconnect that carries no sub address keeps the stored sub address
                // instead of clearing it.
                if (TextUtils.isEmpty(subAddress)
                        && TextUtils.equals(intent.getAction(), BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    // do nothing.
                } else {
                    leDevice2.setSubAddress(subAddress);
                }
                // setLeOpen schedules its one-second follow-up only if the flag actually changed;
                // the record is saved even when only the sub address changed.
                leDevice2.setLeOpen(isLeOpen);
                saveLeDevice(leDevice2);
                // The product type is refreshed only while the adapter is enabled, and only when
                // DeviceInfo exists for the main device.
                if (BluetoothHelper.instance.isEnabled()) {
                    DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(mainDevice);
                    if (deviceInfo != null) {
                        deviceInfo.setProductType(BluetoothUtil.getProductType(deviceInfo.getDeviceAddress()));
                    }
                }
            }
            BtsdkUtils.logWarn(TAG, "parseRenmeZoInfo" +
                    ", action = " + intent.getAction() +
                    ", mainDevice = " + Logger2.maskAddress(mainAddress) +
                    ", subDevice = " + Logger2.maskAddress(subAddress) +
                    ", earStatus = " + ((earStatus == 0) ? "主耳" : ((earStatus == 1) ? "从耳" : "NA")) +
                    ", statusMode = " + statusMode +
                    ", " + leDevice2);
        } else if (TextUtils.equals(intent.getAction(), "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED") &&
                connectionState == BluetoothProfile.STATE_CONNECTED) {
            // An LE audio profile connection marks the record LE open; the result is null if no
            // record is found or nothing changed.
            LeDevice leDevice = updateDevice(device, true);
            BtsdkUtils.logDebugMessage(TAG, "parseRenmeZoInfo le profile connected" +
                    ", action = " + intent.getAction() +
                    ", mainDevice = " + Logger2.maskAddress(mainAddress) +
                    ", subDevice = " + Logger2.maskAddress(subAddress) +
                    ", earStatus = " + ((earStatus == 0) ? "主耳" : ((earStatus == 1) ? "从耳" : "NA")) +
                    ", statusMode = " + statusMode +
                    ", state = " + connectionState +
                    ", " + leDevice);
        } else if ((TextUtils.equals(intent.getAction(), "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED") ||
                TextUtils.equals(intent.getAction(), "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) &&
                connectionState == BluetoothProfile.STATE_CONNECTED) {
            // An A2DP or headset connection marks the record LE closed.
            LeDevice leDevice = updateDevice(device, false);
            BtsdkUtils.logDebugMessage(TAG, "parseRenmeZoInfo a2dp or headset profile connected" +
                    ", action = " + intent.getAction() +
                    ", device = " + Logger2.maskAddress(device.getAddress()) +
                    ", state = " + connectionState +
                    ", " + leDevice);
        } else if (TextUtils.equals(intent.getAction(), BluetoothDevice.ACTION_ACL_CONNECTED) ||
                TextUtils.equals(intent.getAction(), KEY_OP_PUT_LE_AUDIO_MODE_INFO)) {
            // These actions without full mode info are only logged at verbose level.
            BtsdkUtils.logVerbose(TAG, "parseRenmeZoInfo, not match" +
                    ", action = " + intent.getAction() +
                    ", mainDevice = " + Logger2.maskAddress(mainAddress) +
                    ", subDevice = " + Logger2.maskAddress(subAddress) +
                    ", earStatus = " + ((earStatus == 0) ? "主耳" : ((earStatus == 1) ? "从耳" : "NA")) +
                    ", statusMode = " + statusMode +
                    ", state = " + connectionState);
        }
    }

    /**
     * Sets the flag, saves the record and refreshes product type, returning the record only when a
     * record was found and its flag differed; otherwise it returns null and changes nothing.
     */
    @Nullable
    public final LeDevice updateDevice(BluetoothDevice device, boolean isLeOpen) {
        LeDevice leDevice = findDevice(device.getAddress());
        BtsdkUtils.logDebugError(TAG, "updateDevice" +
                ", isLeOpen = " + isLeOpen +
                ", device = " + device +
                ", leDevice = " + leDevice, null);
        if (leDevice != null && leDevice.isLeOpen() != isLeOpen) {
            leDevice.setLeOpen(isLeOpen);
            saveLeDevice(leDevice);
            if (BluetoothHelper.instance.isEnabled()) {
                // For an LE-only address, DeviceInfo is looked up through the group's other
                // device; if there is none, getDeviceInfo receives null.
                BluetoothDevice dev = BluetoothUtil.isLeOnlyDevice(device.getAddress()) ?
                        BluetoothUtil.getGroupOtherDevice(device.getAddress()) : device;
                DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(dev);
                if (deviceInfo != null) {
                    deviceInfo.setProductType(BluetoothUtil.getProductType(deviceInfo.getDeviceAddress()));
                }
            }
            return leDevice;
        }
        return null;
    }

    /**
     * Deletes only the stored preference; the in-memory map is not touched, so callers remove that
     * entry themselves, as findDevice does.
     */
    public final void removeDevice(@NonNull String addr) {
        if(!BluetoothAdapter.checkBluetoothAddress(addr)) {
            BtsdkUtils.logDebugError(TAG, "removeDevice addr is invalid, addr = " + addr, null);
            return;
        }
        Editor editor = getPreferences().edit();
        if (editor == null) {
            BtsdkUtils.logErrorMessage(TAG, "removeDevice editor is null");
            return;
        }
        editor.remove(addr);
        editor.apply();
    }

    /**
     * Reads the JSON stored under addr and rebuilds a LeDevice, or returns null for a malformed
     * address or an empty entry.
     */
    @Nullable
    public final LeDevice parseDevice(@NonNull String addr) {
        if(!BluetoothAdapter.checkBluetoothAddress(addr)) {
            BtsdkUtils.logErrorFormattedAddress(TAG, "parseDevice addr is error ", addr);
            return null;
        }
        String preferenceString = getPreferences().getString(addr, null);
        if (!TextUtils.isEmpty(preferenceString)) {
            // The result is what JsonUtils.fromJson returns for the stored text, and it is
            // returned without further checks.
            LeDevice leDevice = JsonUtils.fromJson(preferenceString, LeDevice.class);
            BtsdkUtils.logErrorWithAddress(TAG, "parseDevice, " + leDevice, addr);
            return leDevice;
        }
        return null;
    }

    /**
     * Every read and write in this class goes through this file, so getLeDevice, saveLeDevice and
     * removeDevice share one store.
     */
    public final SharedPreferences getPreferences() {
        return MelodyAlivePreferencesHelper.getSharedPreferences(SP_DEVICE_INFO_NAME);
    }
}
