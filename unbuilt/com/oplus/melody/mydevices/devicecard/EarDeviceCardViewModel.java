/*
 * Builds the earphone cards shown in the system device list, turning either a bonded
 * BluetoothDevice or an account-bound device record into a DeviceInfo. The constructor starts a
 * background handler thread and registers a receiver for bond, alias and adapter-state broadcasts.
 * When account devices are supported and the session is enabled, it also observes three repository
 * live-data streams and registers a preference listener. createDeviceInfo and
 * createAccountDeviceInfo gather battery, name and model id, and both pass them to
 * buildDeviceInfo, which derives feature bits, linkage version and the detail-page action menu.
 * The remaining predicates decide from name or product id whether a device qualifies, and
 * scheduleRefresh queues a delayed refresh on the handler thread.
 */
package com.oplus.melody.mydevices.devicecard;

import collection.CollectionUtil;
import collection.ListUtil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;
import com.oplus.mydevices.sdk.MyDeviceManager;
import com.oplus.mydevices.sdk.device.ActionMenu;
import com.oplus.mydevices.sdk.device.BatteryInfo;
import com.oplus.mydevices.sdk.device.BatteryType;
import com.oplus.mydevices.sdk.device.ConnectState;
import com.oplus.mydevices.sdk.device.Connection;
import com.oplus.mydevices.sdk.device.DeviceInfo;
import com.oplus.mydevices.sdk.device.DeviceType;
import com.oplus.mydevices.sdk.device.IntentExtra;
import com.oplus.mydevices.sdk.device.UseState;

import common.AppContextHolder;
import common.FeatureUtil;
import common.LogUtil;
import common.SupportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import support.AutoSwitchUtil;
import support.BoxUriUtil;

import session.SessionManager;

import listeners.BondStateReceiver;
import listeners.DeviceListObserver;
import listeners.PreferenceListener;

import tasks.RefreshRunnable;

import config.ProductConfig;
import product.ProductConfigManager;

import productid.ProductIdTable;
import names.DeviceNameResolver;
import bluetooth.BluetoothDeviceUtils;
import account.BondedDevice;
import ids.DeviceIdUtil;
import data.DataUtils;
import sorting.BatteryInfoComparator;
import sorting.BatteryInfoMapper;

public class EarDeviceCardViewModel {
    /**
     * Application context taken from the one passed in; the receiver registration and the action
     * menu's package name both use it.
     */
    public final Context context;
    /**
     * Runs on the dedicated HandlerThread started in the constructor, so refresh work posted
     * through scheduleRefresh runs off the caller's thread.
     */
    public Handler handler;
    public BluetoothAdapter bluetoothAdapter;

    public EarDeviceCardViewModel(Context context) {
        PreferenceListener preferenceListener = PreferenceListener.INSTANCE;
        LogUtil.info("EarDeviceCardViewModel", "EarDeviceCardViewModel..");
        this.context = context.getApplicationContext();
        // The thread must be started before getLooper is called, otherwise getLooper returns null
        // and the Handler cannot be built.
        HandlerThread handlerThread = new HandlerThread("EarDeviceCardViewModel");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // One BondStateReceiver bound to this instance handles the vendor bond-state action as
        // well as alias and adapter state changes.
        IntentFilter intentFilter = new IntentFilter("oplus.bluetooth.device.action.BOND_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.ALIAS_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        this.context.registerReceiver(new BondStateReceiver(this), intentFilter);
        // Account-device observers exist only when the feature is supported and the session is not
        // disabled; otherwise none of the three streams or the preference listener is attached
        // here.
        if (FeatureUtil.supportsAccountDevices(AppContextHolder.context) && !SessionManager.getInstance().isDisabled()) {
            // The integer given to DeviceListObserver tells the three streams apart: 0 for the
            // account bond list, 1 for box-uri changes, 2 for deleted device ids.
            TriangleMyDeviceRepository.getInstance().getLiveDataAccountBondDeviceList().g(new DeviceListObserver(this, 0));
            TriangleMyDeviceRepository.getInstance().getBoxUriChangedAccountBondDevice().g(new DeviceListObserver(this, 1));
            TriangleMyDeviceRepository.getInstance().getLiveDataDeleteDeviceIdList().g(new DeviceListObserver(this, 2));
            AutoSwitchUtil.getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    /**
     * Returns true whenever LeAudioRepository reports the address as LE-only, whether or not a
     * card for it existed to remove; false leaves the device manager untouched.
     */
    public final boolean removeIfLeOnlyDevice(String address) {
        if (LeAudioRepository.getInstance().isLeOnlyDevice(address)) {
            LogUtil.warn("EarDeviceCardViewModel", "m_bt_le.checkLeOnlyDevice, remove from my device. " + address, null);
            MyDeviceManager deviceManager = MyDeviceManager.INSTANCE;
            DeviceInfo deviceInfo = deviceManager.findDevice(address);
            if (deviceInfo != null) {
                deviceManager.removeDevice(deviceInfo);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a card that is always disconnected and unused, with multi-connection off. A native
     * battery level of 0 or -1 adds no battery entry, leaving the list empty.
     */
    public final DeviceInfo createDeviceInfo(BluetoothDevice bluetoothDevice) {
        int nativeBattery = BluetoothDeviceUtils.getBatteryLevel(bluetoothDevice);
        ArrayList<BatteryInfo> batteryList = new ArrayList<>();
        if (isValidBatteryLevel(nativeBattery)) {
            BatteryInfo batteryInfo = new BatteryInfo();
            batteryInfo.setBatteryType(BatteryType.SINGLE);
            batteryInfo.setValue(nativeBattery);
            batteryInfo.setCharge(false);
            batteryList.add(batteryInfo);
        }
        String name = BluetoothDeviceUtils.getAlias(bluetoothDevice);
        if (TextUtils.isEmpty(name)) {
            name = DeviceNameResolver.INSTANCE.resolveName(bluetoothDevice);
        }
        // The model id is looked up by the resolved name rather than by the alias, so a
        // user-renamed alias still maps to its product config; with no match the model id is the
        // empty string.
        ProductConfig productConfig = ProductConfigManager.getInstance().findByName(DeviceNameResolver.INSTANCE.resolveName(bluetoothDevice));
        String modelId = productConfig != null ? productConfig.getId() : "";
        LogUtil.debug("EarDeviceCardViewModel", "createDeviceInfo  name:" + LogUtil.maskName(name) + " nativeBattery: " + nativeBattery);
        return buildDeviceInfo(modelId, bluetoothDevice.getAddress(), name, false, batteryList, null, UseState.UNUSED, false);
    }

    /**
     * Returns null only for a null name, and both creators pass that null on to their callers; an
     * empty name still produces a card.
     */
    public final DeviceInfo buildDeviceInfo(String modelId, String address, String name, boolean connected, ArrayList<BatteryInfo> batteryList, String boxUri, UseState useState, boolean multiConnSwitchOpen) {
        if (name == null) {
            LogUtil.debug("EarDeviceCardViewModel", "createDeviceInfo name is null");
            return null;
        }
        // The single menu entry opens the detail activity with the MAC and name as extras, and the
        // provider authority depends on which app package is running.
        ArrayList menuList = new ArrayList();
        ActionMenu actionMenu = new ActionMenu();
        actionMenu.setMDeviceId(address);
        actionMenu.setMMenuActionType("activity");
        actionMenu.setMMenuIntentPackage(this.context.getPackageName());
        actionMenu.setMMenuIntentClass("com.oplus.melody.ui.component.detail.DetailMainActivity");
        actionMenu.setMMenuIntentAction("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PAGE");
        actionMenu.setMMenuIntentHaveExtra(1);
        actionMenu.setMAuthority(FeatureUtil.isOppoPodsPackage(AppContextHolder.context) ? "com.coloros.oppopods.related.MyDeviceProvider" : "com.oplus.melody.devicecard.MyDeviceProvider");
        ArrayList<IntentExtra> extraList = new ArrayList<>();
        extraList.add(new IntentExtra("device_mac_info", address));
        extraList.add(new IntentExtra("device_name", name));
        actionMenu.setIntentExtraList(extraList);
        menuList.add(actionMenu);
        // The box uri is handed to BoxUriUtil only when non-empty; createDeviceInfo always passes
        // null, so only account cards can trigger loading.
        if (!TextUtils.isEmpty(boxUri)) {
            BoxUriUtil.load(boxUri);
        } else {
            LogUtil.debug("EarDeviceCardViewModel", "box uri is null");
        }
        ArrayList attachedList = new ArrayList();
        int earphoneLinkageVersion = getEarphoneLinkageVersion(address);
        com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo devInfo = DeviceInfoManager.getInstance().getDeviceInfo(address);
        // Bit flags: 1 = related supported, 2 = multi-device connection supported and switched on
        int supportFeature = 12;
        if (devInfo == null) {
            LogUtil.error("EarDeviceCardViewModel", "getSupportFeature devInfo is null! adr = " + LogUtil.maskAddress(address));
        } else if (devInfo.getDeviceName() == null) {
            LogUtil.error("EarDeviceCardViewModel", "getSupportFeature devInfo.getDeviceName() is null! adr = " + LogUtil.maskAddress(address));
        } else {
            ProductConfig productConfig = ProductConfigManager.getInstance().findByName(devInfo.getDeviceName());
            if (productConfig != null && productConfig.getFunction() != null) {
                if (SupportUtil.isSupported(productConfig.getFunction().getRelated()) && devInfo.getSupportRelated()) {
                    supportFeature = 13;
                }
                // All three conditions are required; both creators pass multiConnSwitchOpen as
                // false, so cards from those paths never get the 2 bit.
                if (SupportUtil.isSupported(productConfig.getFunction().getMultiDevicesConnect()) && devInfo.getSupportMultiDeviceConnect() && multiConnSwitchOpen) {
                    supportFeature |= 2;
                }
            } else {
                LogUtil.info("EarDeviceCardViewModel", "getSupportFeature config or function is null! = " + LogUtil.maskName(devInfo.getDeviceName()));
            }
        }
        boolean autoSwitch = AutoSwitchUtil.isAutoSwitchOn(address);
        LogUtil.debug("EarDeviceCardViewModel", "createDeviceInfo linkageVersion = " + earphoneLinkageVersion + ", connected = " + connected + ", supportFeature = " + supportFeature + ", autoSwitch = " + autoSwitch + ", multiConnSwitchOpen = " + multiConnSwitchOpen);
        new ArrayList<>();
        ArrayList batteryValues = new ArrayList<>();
        ArrayList sortedBatteries = new ArrayList<>();
        new ArrayList<>();
        ArrayList extendedList = new ArrayList<>();
        // The device id is derived from the address, and the address is also stored separately as
        // the MAC.
        String deviceId = DeviceIdUtil.toDeviceId(address);
        sortedBatteries.clear();
        // The card keeps the batteries in BatteryInfoComparator order, while batteryValues holds
        // their integer values in the order produced by a second sort with BatteryInfoMapper; from
        // the shown creators the list has zero or one entry.
        sortedBatteries.addAll(ListUtil.sortedWith(batteryList, new BatteryInfoComparator<>()));
        batteryValues.clear();
        Iterable sortedIterable = ListUtil.sortedWith(sortedBatteries, new BatteryInfoMapper<>());
        ArrayList values = new ArrayList<>(CollectionUtil.collectionSizeOrDefault(sortedIterable, 10));
        for (BatteryInfo batteryInfo : (Iterable<BatteryInfo>) sortedIterable) {
            values.add(Integer.valueOf(batteryInfo.getValue()));
        }
        batteryValues.addAll(values);
        DeviceType type = DeviceType.HEADSET;
        // Both connection timestamps are zero, and the connect state simply mirrors the connected
        // flag.
        Connection connection = new Connection(connected ? ConnectState.CONNECTED : ConnectState.DISCONNECTED, 0L, 0L);
        ConnectState connectState = connection.getConnectState();
        connection.getLastConnectTime();
        String boxUriValue = boxUri != null ? boxUri : "";
        // Each boolean reads one bit of supportFeature; because the starting value 12 includes bit
        // 4 and nothing clears it, thirdFeatureEnabled is always true here.
        boolean relatedEnabled = (supportFeature & 1) == 1;
        boolean obveToEnabled = (supportFeature & 2) == 2;
        boolean thirdFeatureEnabled = (supportFeature & 4) == 4;
        long currentTimeMillis = System.currentTimeMillis();
        // The positional arguments must keep the constructor's order; boxUriValue is passed twice
        // and is the empty string when no box uri was given.
        DeviceInfo deviceInfo = new DeviceInfo(deviceId, address, modelId, name, type, connection, sortedBatteries, useState, false, 0, "", supportFeature, 0L, 8, boxUriValue, 0,
                0L, extendedList, attachedList, earphoneLinkageVersion, autoSwitch, connectState, null, -1, boxUriValue, "", 0, currentTimeMillis, relatedEnabled, obveToEnabled, null, thirdFeatureEnabled, menuList,
                batteryValues, 1073774592, 0, null);
        // Icon and authority are set after construction, using the same package check as the
        // action menu.
        deviceInfo.setMDeviceIcon(R.drawable.melody_mydevices_ic_report_headset);
        deviceInfo.setMAuthority(FeatureUtil.isOppoPodsPackage(AppContextHolder.context) ? "com.coloros.oppopods.related.MyDeviceProvider" : "com.oplus.melody.devicecard.MyDeviceProvider");
        return deviceInfo;
    }

    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed MAC, and nothing here
     * catches it, so the record's MAC must be a valid address.
     */
    public final DeviceInfo createAccountDeviceInfo(BondedDevice bondedDevice) {
        String name;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice remoteDevice = defaultAdapter != null ? defaultAdapter.getRemoteDevice(bondedDevice.getMac()) : null;
        boolean connected = false;
        // Without an adapter the level is 0, which fails isValidBatteryLevel, so the card has no
        // battery entry.
        int nativeBattery = remoteDevice != null ? BluetoothDeviceUtils.getBatteryLevel(remoteDevice) : 0;
        ArrayList<BatteryInfo> batteryList = new ArrayList<>();
        if (isValidBatteryLevel(nativeBattery)) {
            BatteryInfo batteryInfo = new BatteryInfo();
            batteryInfo.setBatteryType(BatteryType.SINGLE);
            batteryInfo.setValue(nativeBattery);
            batteryInfo.setCharge(false);
            batteryList.add(batteryInfo);
        }
        // The name falls back from alias to resolved name to the account record's name; with no
        // adapter the chain starts at the empty string and ends at the record's name, which may be
        // null and makes buildDeviceInfo return null.
        if (remoteDevice != null) {
            name = BluetoothDeviceUtils.getAlias(remoteDevice);
            if (TextUtils.isEmpty(name)) {
                name = DeviceNameResolver.INSTANCE.resolveName(remoteDevice);
            }
        } else {
            name = "";
        }
        if (TextUtils.isEmpty(name)) {
            name = bondedDevice.getDeviceName();
        }
        // Unlike createDeviceInfo, the model is found from the account record's product id, not
        // from the device name.
        ProductConfig productConfig = ProductConfigManager.getInstance().findByProductId(bondedDevice.getProductId(), null);
        String modelId = productConfig != null ? productConfig.getId() : "";
        LogUtil.debug("EarDeviceCardViewModel", "createDeviceInfo with account device  name:" + LogUtil.maskName(name) + " nativeBattery: " + nativeBattery);
        String mac = bondedDevice.getMac();
        String lookupMac = bondedDevice.getMac();
        com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo devInfo = DeviceInfoManager.getInstance().getDeviceInfo(lookupMac);
        // The card counts as connected when any of the device, headset or A2DP connect states
        // equals 2; a missing devInfo leaves it disconnected.
        if (devInfo == null) {
            LogUtil.error("EarDeviceCardViewModel", "isConnected, devInfo is null!");
        } else if (devInfo.getDeviceConnectState() == 2 || devInfo.getDeviceHeadsetConnectState() == 2
                || devInfo.getDeviceA2dpConnectState() == 2) {
            connected = true;
        }
        return buildDeviceInfo(modelId, mac, name, connected, batteryList, bondedDevice.getBoxUri(), UseState.UNUSED, false);
    }

    /**
     * Copies only bits 1 and 2 of the triangle version and treats -1 as no linkage. For example,
     * version 3 gives 3, version 6 gives 2, and -1 gives 0 even though it has every bit set.
     */
    public final int getEarphoneLinkageVersion(String address) {
        com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo devInfo = DeviceInfoManager.getInstance().getDeviceInfo(address);
        int linkageVersion = 0;
        if (devInfo == null) {
            LogUtil.error("EarDeviceCardViewModel", "getEarphoneLinkageVersion, devInfo is null!");
            return 0;
        }
        TriangleInfo triangleInfo = devInfo.getTriangleInfo();
        if (triangleInfo == null) {
            LogUtil.error("EarDeviceCardViewModel", "getEarphoneLinkageVersion, triangleInfo is null!");
            return 0;
        }
        if (triangleInfo.getVersion() != -1) {
            if ((triangleInfo.getVersion() & 1) != 0) {
                linkageVersion = 1;
            }
            if ((triangleInfo.getVersion() & 2) != 0) {
                linkageVersion |= 2;
            }
        }
        return linkageVersion;
    }

    /**
     * Each call posts a separate RefreshRunnable 1500 ms later on the handler thread; earlier
     * pending posts are not removed, so rapid calls queue several refreshes.
     */
    public void scheduleRefresh() {
        this.handler.postDelayed(new RefreshRunnable(this), 1500L);
    }

    /**
     * A card needs both a MAC and a model id before the live-data list is read; the list's current
     * value is used without observing it.
     */
    public final boolean isInAccountBondDeviceList(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getMacAddress()) || TextUtils.isEmpty(deviceInfo.getModelId())) {
            return false;
        }
        List list = (List) TriangleMyDeviceRepository.getInstance().getLiveDataAccountBondDeviceList().d();
        if (DataUtils.isEmpty(list)) {
            return false;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            BondedDevice bondedDevice = (BondedDevice) it.next();
            // The first record whose MAC matches case-insensitively decides the result; a matching
            // record with an empty product id returns false without checking later entries.
            if (bondedDevice != null && deviceInfo.getMacAddress().equalsIgnoreCase(bondedDevice.getMac())) {
                String productId = bondedDevice.getProductId();
                if (TextUtils.isEmpty(productId)) {
                    LogUtil.debug("EarDeviceCardViewModel", "isInAccountBondDeviceList productId is empty!");
                    return false;
                }
                boolean passByProductId = passByProductId(productId);
                LogUtil.debug("EarDeviceCardViewModel", "isInAccountBondDeviceList passByProductId = " + passByProductId);
                return passByProductId;
            }
        }
        return false;
    }

    /**
     * Rejects names FeatureUtil marks invalid and names with no product config; XOR with true
     * negates the brand check, so configs of the excluded brand return false.
     */
    public boolean isSupportedName(String name) {
        LogUtil.debug("EarDeviceCardViewModel", "name is " + LogUtil.maskName(name));
        if (FeatureUtil.isInvalidName(name)) {
            return false;
        }
        ProductConfig productConfig = ProductConfigManager.getInstance().findByName(name);
        if (productConfig == null) {
            return false;
        }
        return true ^ TextUtils.equals(productConfig.getBrand(), "realme");
    }

    /**
     * Accepts a product id only when it parses, is not the single rejected value 394258, has a
     * config and is not of the excluded brand. A string such as "abc" raises NumberFormatException
     * during parsing and yields false.
     */
    public boolean passByProductId(String productIdStr) {
        boolean passed;
        LogUtil.debug("EarDeviceCardViewModel", "passByProductId productIdStr is " + productIdStr);
        try {
            int productId = DataUtils.parseInt(productIdStr);
            HashMap<String, Integer> productIdMap = ProductIdTable.MAP;
            if (productId == 394258) {
                return false;
            }
            ProductConfig productConfig = ProductConfigManager.getInstance().findByProductIdValue(productId, null);
            if (productConfig == null) {
                return false;
            }
            passed = true ^ TextUtils.equals(productConfig.getBrand(), "realme");
        } catch (NumberFormatException e) {
            LogUtil.info("EarDeviceCardViewModel", "passByProductId NumberFormatException: " + productIdStr);
            passed = false;
        }
        return passed;
    }

    /**
     * Accepts 1 through 100 inclusive, so 0 and negative levels add no battery entry.
     */
    public final boolean isValidBatteryLevel(int level) {
        return level > 0 && level <= 100;
    }
}
