/*
 * Builds and maintains headset cards for the system device list from bonded Bluetooth devices and
 * account-bound devices. The constructor registers a receiver for bond-state, alias and
 * adapter-state broadcasts on a handler backed by the serial looper. On builds that support
 * account devices and are not export-region builds, it also observes the account bond list, box
 * URI changes and deleted-id lists, and fetches bond devices asynchronously. Card creation funnels
 * through createDeviceInfo, which reads the shared DeviceInfoManager map and the whitelist to
 * derive type, feature flags and linkage version. Removal unbonds the device and then deletes its
 * card.
 */
package app.devicecard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;


import com.coloros.oppopods.R;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.earphone.BondDevicesSupplier;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.mydevices.devicecard.EarDeviceCardRepository;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;
import com.oplus.mydevices.sdk.device.ActionMenu;
import com.oplus.mydevices.sdk.device.BatteryInfo;
import com.oplus.mydevices.sdk.device.BatteryType;
import com.oplus.mydevices.sdk.device.ConnectState;
import com.oplus.mydevices.sdk.device.Connection;
import com.oplus.mydevices.sdk.device.DeviceInfo;
import com.oplus.mydevices.sdk.device.DeviceType;
import com.oplus.mydevices.sdk.device.IntentExtra;
import com.oplus.mydevices.sdk.device.UseState;

import autoswitch.AccountDevice;
import app.bluetooth.service.BluetoothServiceBase;
import btsdk.util.BtsdkUtils;
import app.earphone2.ResultDispatcher;
import collections.CollectionUtils;
import collections.SortUtils;
import app.util.ByteArrays;
import app.startup.AppConfig;
import app.livedata.BluetoothHelper;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import diagnosis.ProductConfig;
import app.dispatch.DispatchTask;
import app.event.EarphoneFilter;
import app.event.EarphoneMapper;
import app.event.MelodyEventObserver;
import app.headset.ChangeObserver;
import helper.MediaUris;
import app.helper.MelodyPreferences;
import renmezo.filter.RenmeZoFilterHelper;
import livedata.EarphoneLiveData;
import livedata.LiveDataUtils;
import logging.LogBuilder;
import app.dispatch4.ObserverDispatcher;
import app.prefs.SwitchedPrefsListener;
import sorting.BatteryInfoComparator;
import sorting.BatteryLevelComparator;
import app.task.SwitchRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import util.AppContext;
import util.DeviceCheck;
import util.EarphoneUtils;
import util.Logger2;
import util.PermissionUtils;
import util.ReceiverRegistrar;
import app.zaldario.WhitelistRepository;

public class EarDeviceCardRepositoryImpl extends EarDeviceCardRepository {

    /**
     * Battery level used when no remote device can be obtained; isValidBatteryLevel rejects it, so
     * such cards carry no battery entry.
     */
    public static final int DEFAULT_VALUE = 0;
    public final BluetoothAdapter bluetoothAdapter;
    /**
     * Serial-looper handler shared by the broadcast receiver, the delayed init task and card
     * updates, so that their work runs one at a time in posting order.
     */
    public final Handler handler;
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SwitchedPrefsListener(this, 1);
    /**
     * Addresses whose bond was just removed, each kept for 5000 ms by removeDevice and then
     * dropped by a delayed callback. The map is concurrent because entries are added on the
     * calling thread and removed on the serial handler. Values are always TRUE.
     */
    public final Map<String, Boolean> pendingRemovals = new ConcurrentHashMap<>();

    public EarDeviceCardRepositoryImpl() {
        Logger2.log(5, "EarDeviceCardRepository", "EarDeviceCardRepositoryServerImpl..");
        // The handler must exist before the receiver is registered because it is passed as the
        // receiver's handler below.
        this.handler = new Handler(MelodyThreads.getSerialLooper());
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter intentFilter = new IntentFilter("oplus.bluetooth.device.action.BOND_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.ALIAS_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        ReceiverRegistrar.register(AppContext.context, new DeviceCardReceiver(this), intentFilter, (String) null, this.handler);
        // Account-device observation runs only when the device supports account devices and the
        // build is not an export-region build; otherwise only Bluetooth broadcasts drive card
        // updates.
        if (DeviceCheck.supportsAccountDevices(AppContext.context) && !AppConfig.getInstance().isExportRegion()) {
            LiveDataExtensionsKt.observeSafely(TriangleMyDeviceRepository.getInstance().getLiveDataAccountBondDeviceList(), new ChangeObserver(this, 9));
            LiveDataExtensionsKt.observeSafely(TriangleMyDeviceRepository.getInstance().getBoxUriChangedAccountBondDevice(), new MelodyEventObserver(this, 12));
            LiveDataExtensionsKt.observeSafely(TriangleMyDeviceRepository.getInstance().getLiveDataDeleteDeviceIdList(), new ObserverDispatcher(this, 9));
            // The supplier runs on the common pool and its result is delivered on the main
            // executor, so the result handler does not run on the pool thread.
            CompletableFuture.supplyAsync(BondDevicesSupplier.DEFAULT_STATE).whenCompleteAsync(new ResultDispatcher(this, 6), MelodyThreads.SerialExecutors.mainExecutor);
        }
        scheduleDelayedInit();
    }

    /**
     * Fills in the secondary type only when it is unset or equals 1000, the fallback that
     * getDeviceSecondaryType returns when it cannot resolve a type. This lets a later call upgrade
     * a card once device info has become available, while leaving resolved types untouched.
     */
    public final void fixDeviceSecondaryType(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            if (deviceInfo.getDeviceSecondaryType() == null || deviceInfo.getDeviceSecondaryType().intValue() == 1000) {
                deviceInfo.setDeviceSecondaryType(getDeviceSecondaryType(deviceInfo.getMacAddress()));
            }
        }
    }

    /**
     * Returns true whenever the address is an LE-only device, even when no card exists to remove.
     * Callers can therefore use the result to skip normal card handling for LE-only devices.
     */
    public final boolean removeLeOnlyDevice(String address) {
        if (!LeAudioRepository.getInstance().isLeOnlyDevice(address)) {
            return false;
        }
        com.oplus.mydevices.sdk.MyDeviceManager myDevices = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE;
        DeviceInfo deviceInfo = myDevices.findDevice(address);
        if (Logger2.debugEnabled) {
            Logger2.debug("EarDeviceCardRepository", "m_bt_le.checkLeOnlyDevice, remove from my device. " + address + ", deviceInfo: " + deviceInfo, null);
        }
        if (deviceInfo != null) {
            myDevices.removeDevice(deviceInfo);
        }
        return true;
    }

    @Override
    public EarphoneLiveData<DeviceCardInfo> getEarStatus() {
        // Each call builds a new chain: it keeps only device-info items from the service's
        // received data, maps them to DeviceCardInfo, and suppresses consecutive equal values.
        return LiveDataUtils.distinctUntilChanged(LiveDataUtils.map(LiveDataExtensionsKt.filter(BluetoothServiceBase.getInstance().getReceiveData(), EarphoneFilter.DEVICE_INFO_DATA), EarphoneMapper.DEVICE_INFO_MAPPER));
    }

    /**
     * Builds an unconnected, unused card from a bonded Bluetooth device. The battery entry is
     * added only for levels 1 to 100. For example, 85 gives one SINGLE, not-charging entry, while
     * 0 or -1 gives an empty list.
     */
    public final DeviceInfo buildDeviceInfo(BluetoothDevice bluetoothDevice) {
        int batteryLevel = BtsdkUtils.getBatteryLevel(bluetoothDevice);
        ArrayList<BatteryInfo> batteryList = new ArrayList<>();
        if (batteryLevel > 0 && batteryLevel <= 100) {
            BatteryInfo batteryInfo = new BatteryInfo();
            batteryInfo.setBatteryType(BatteryType.SINGLE);
            batteryInfo.setValue(batteryLevel);
            batteryInfo.setCharge(false);
            batteryList.add(batteryInfo);
        }
        String resolveAlias = DeviceAliasCache.resolveAlias(bluetoothDevice);
        // The model id comes from the whitelist entry keyed by the resolved device name. It falls
        // back to an empty string when the name matches no entry, or when resolveDeviceName
        // returns null.
        ProductConfig whitelistByKey = WhitelistRepository.getInstance().getWhitelistByKey(resolveDeviceName(bluetoothDevice));
        String id = whitelistByKey != null ? whitelistByKey.getId() : "";
        EarphoneDTO earphoneByAddress = EarphoneRepository.getInstance().getEarphoneByAddress(bluetoothDevice.getAddress());
        int colorId;
        if (earphoneByAddress != null) {
            colorId = earphoneByAddress.getColorId();
        } else {
            // A colorId of -1 means there is no earphone record. Both image and video URIs are
            // then passed as null, so createDeviceInfo logs them as missing and substitutes empty
            // strings.
            colorId = -1;
        }
        Logger2.debug("EarDeviceCardRepository", "createDeviceInfo  name:" + resolveAlias + " modelId:" + id + " colorId:" + colorId + " nativeBattery: " + batteryLevel + " mac:" + bluetoothDevice.getAddress(), null);
        return createDeviceInfo(id, bluetoothDevice.getAddress(), resolveAlias, false, batteryList, colorId != -1 ? MediaUris.getImageUri(bluetoothDevice.getAddress(), id, colorId) : null, colorId != -1 ? MediaUris.getVideoUri(bluetoothDevice.getAddress(), id, colorId) : null, UseState.UNUSED, false);
    }

    /**
     * Returns null when name is null, so callers that pass an unresolved alias get no card.
     * Otherwise it assembles the action menu, registers media URIs, derives the feature flags,
     * linkage version and secondary type from the shared device-info map, and orders the
     * batteries.
     */
    public final DeviceInfo createDeviceInfo(String modelId, String address, String name, boolean connected, ArrayList<BatteryInfo> batteryList, String imageUri, String videoUri, UseState useState, boolean multiConnSwitchOpen) {
        if (name == null) {
            Logger2.info("EarDeviceCardRepository", "createDeviceInfo name is null");
            return null;
        }
        // The single menu entry opens the detail page with the device MAC and name as extras, and
        // its authority follows the same provider choice as the card itself.
        ArrayList actionMenus = new ArrayList();
        ActionMenu actionMenu = new ActionMenu();
        actionMenu.setMDeviceId(address);
        actionMenu.setMMenuActionType("activity");
        actionMenu.setMMenuIntentPackage(AppContext.context.getPackageName());
        actionMenu.setMMenuIntentClass("com.oplus.melody.ui.component.detail.DetailMainActivity");
        actionMenu.setMMenuIntentAction("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PAGE");
        actionMenu.setMMenuIntentHaveExtra(1);
        actionMenu.setMAuthority(DeviceCheck.useRelatedProvider(AppContext.context) ? "com.coloros.oppopods.related.MyDeviceProvider" : "com.oplus.melody.devicecard.MyDeviceProvider");
        ArrayList<IntentExtra> intentExtras = new ArrayList<>();
        intentExtras.add(new IntentExtra("device_mac_info", address));
        intentExtras.add(new IntentExtra("device_name", name));
        actionMenu.setIntentExtraList(intentExtras);
        actionMenus.add(actionMenu);
        // Only non-empty URIs are registered with MediaUris; null or empty ones are just logged.
        if (!TextUtils.isEmpty(imageUri)) {
            MediaUris.registerUri(imageUri);
        } else {
            Logger2.info("EarDeviceCardRepository", "createDeviceInfo imageUri is null");
        }
        if (!TextUtils.isEmpty(videoUri)) {
            MediaUris.registerUri(videoUri);
        } else {
            Logger2.info("EarDeviceCardRepository", "createDeviceInfo videoUri is null");
        }
        ArrayList linkedList = new ArrayList();
        int earphoneLinkageVersion = getEarphoneLinkageVersion(address);
        // Base feature flags; bit 0 marks related-device support, bit 1 multi-device connection
        int supportFeature = 12;
        // A null address is looked up as the empty string, so the map lookup itself never receives
        // null.
        com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo deviceInfo = DeviceInfoManager.getInstance().deviceInfoMap.get(address == null ? "" : address);
        boolean autoSwitch = false;
        if (deviceInfo == null) {
            Logger2.log(6, "EarDeviceCardRepository", LogBuilder.of("getSupportFeature devInfo is null! adr = ").append(Logger2.maskAddress(address)).toString());
        } else if (deviceInfo.getDeviceName() == null) {
            Logger2.log(6, "EarDeviceCardRepository", LogBuilder.of("getSupportFeature devInfo.getDeviceName() is null! adr = ").append(Logger2.maskAddress(address)).toString());
        } else if (RenmeZoFilterHelper.getInstance().needFilter(address, "AutoSwitchLink")) {
            Logger2.verbose("EarDeviceCardRepository", "getSupportFeature lea is on!");
        } else {
            ProductConfig whitelistByType = WhitelistRepository.getInstance().getWhitelistByType(deviceInfo.getProductId(), deviceInfo.getDeviceName());
            if (whitelistByType == null || whitelistByType.getFunction() == null) {
                Logger2.log(5, "EarDeviceCardRepository", "getSupportFeature config or function is null!");
            } else {
                // Assigning 13 sets bit 0 on top of the base value 12. For example, with related
                // supported and multi-connection allowed, 12 becomes 13 and then 13 | 2 = 15.
                if (EarphoneUtils.isSupported(whitelistByType.getFunction().getRelated()) && deviceInfo.getSupportRelated()) {
                    supportFeature = 13;
                }
                // Multi-connection needs the whitelist function, the device's own support flag and
                // the caller's switch state. Both callers in this class pass false for the switch,
                // so bit 1 is never set on their cards.
                if (EarphoneUtils.isSupported(whitelistByType.getFunction().getMultiDevicesConnect()) && deviceInfo.getSupportMultiDeviceConnect() && multiConnSwitchOpen) {
                    supportFeature |= 2;
                }
            }
        }
        // Auto switch is read from preferences regardless of which branch ran above, so it can be
        // true even when the device info is missing.
        if (MelodyPreferences.isAutoSwitchLink(address)) {
            autoSwitch = true;
        }
        int deviceSecondaryType = getDeviceSecondaryType(address);
        // The log line is built only when debug logging is on, which avoids string building on
        // every card creation.
        if (Logger2.debugEnabled) {
            StringBuilder builder = LogBuilder.of("createDeviceInfo linkageVersion = ");
            builder.append(earphoneLinkageVersion);
            builder.append(", deviceSecondaryType = ");
            builder.append(deviceSecondaryType);
            builder.append(", connected = ");
            builder.append(connected);
            builder.append(", supportFeature = ");
            builder.append(supportFeature);
            builder.append(", autoSwitch = ");
            builder.append(autoSwitch);
            builder.append(", multiConnSwitchOpen = ");
            builder.append(multiConnSwitchOpen);
            builder.append(", adr = ");
            LogBuilder.appendAddressAndLog(builder, address, "EarDeviceCardRepository", (Throwable) null);
        }
        ArrayList batteryValues = new ArrayList();
        ArrayList sortedBatteries = new ArrayList();
        ArrayList emptyList = new ArrayList();
        sortedBatteries.clear();
        // Batteries are first ordered by BatteryInfoComparator for the card's battery list. That
        // ordered list is then re-sorted by BatteryLevelComparator, and only the integer values
        // are kept in batteryValues.
        sortedBatteries.addAll(SortUtils.sortedWith(batteryList, new BatteryInfoComparator<>()));
        batteryValues.clear();
        Iterable sortedByLevel = SortUtils.sortedWith(sortedBatteries, new BatteryLevelComparator<>());
        // The expected size from CollectionUtils serves only as the initial capacity, with 10 as
        // the fallback.
        ArrayList<Integer> levels = new ArrayList<>(CollectionUtils.sizeOrDefault(sortedByLevel, 10));
        for (BatteryInfo batteryInfo : (Iterable<BatteryInfo>) sortedByLevel) {
            levels.add(Integer.valueOf(batteryInfo.getValue()));
        }
        batteryValues.addAll(levels);
        Connection connection = new Connection(connected ? ConnectState.CONNECTED : ConnectState.DISCONNECTED, 0, 0);
        ConnectState connectState = connection.getConnectState();
        // Null URIs become empty strings because the card constructor receives them as plain
        // strings. The image string is passed twice: once as the image and once later in the
        // argument list.
        String image = imageUri == null ? "" : imageUri;
        String video = videoUri == null ? "" : videoUri;
        // The card id is the MD5 hex of the address, so the same address always yields the same
        // id. The timestamp is taken at creation. The three booleans are read back from
        // supportFeature bits 0, 1 and 2. Bit 2 is already set in the base value 12, so the third
        // boolean is true for every card built here.
        DeviceInfo deviceInfo2 = new DeviceInfo(BtsdkUtils.md5Hex(address), address, modelId, name, DeviceType.HEADSET, Integer.valueOf(deviceSecondaryType), connection, sortedBatteries,
                useState, false, 0, "", supportFeature, 0, 8, image, video, 0, 0, emptyList, linkedList, earphoneLinkageVersion, autoSwitch, connectState, null, null, -1, image, "", 0, System.currentTimeMillis(),
                (supportFeature & 1) == 1,
                (supportFeature & 2) == 2,
                null, (supportFeature & 4) == 4, actionMenus, batteryValues, 131072, 2, null);
        deviceInfo2.setMDeviceIcon(R.drawable.melody_mydevices_ic_report_headset);
        // The authority is chosen with the same check used for the action menu, so the card and
        // its menu point at the same provider.
        deviceInfo2.setMAuthority(DeviceCheck.useRelatedProvider(AppContext.context) ? "com.coloros.oppopods.related.MyDeviceProvider" : "com.oplus.melody.devicecard.MyDeviceProvider");
        return deviceInfo2;
    }

    /**
     * Builds a card for an account-bound device, which may not be present on this phone's adapter.
     * Without an adapter the level stays DEFAULT_VALUE, so no battery entry is added.
     */
    public final DeviceInfo createAccountDeviceInfo(AccountDevice accountDevice) {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice remoteDevice = defaultAdapter != null ? defaultAdapter.getRemoteDevice(accountDevice.getMac()) : null;
        int batteryLevel = remoteDevice != null ? BtsdkUtils.getBatteryLevel(remoteDevice) : DEFAULT_VALUE;
        ArrayList<BatteryInfo> batteryList = new ArrayList<>();
        if (isValidBatteryLevel(batteryLevel)) {
            BatteryInfo batteryInfo = new BatteryInfo();
            batteryInfo.setBatteryType(BatteryType.SINGLE);
            batteryInfo.setValue(batteryLevel);
            batteryInfo.setCharge(false);
            batteryList.add(batteryInfo);
        }
        // The local Bluetooth alias takes priority, and the account's stored device name is used
        // only when the alias is empty.
        String resolveAlias = DeviceAliasCache.resolveAlias(remoteDevice);
        if (TextUtils.isEmpty(resolveAlias)) {
            resolveAlias = accountDevice.getDeviceName();
        }
        // Here the whitelist is looked up by the account's product id rather than by device name,
        // unlike buildDeviceInfo.
        ProductConfig whitelist = WhitelistRepository.getInstance().getWhitelistByKey(accountDevice.getProductId(), (String) null);
        String id = whitelist != null ? whitelist.getId() : "";
        Logger2.debug("EarDeviceCardRepository", "createDeviceInfo with account device name:" + resolveAlias + " nativeBattery: " + batteryLevel + " mac:" + accountDevice.getMac(), null);
        String mac = accountDevice.getMac();
        String lookupMac = accountDevice.getMac();
        com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo deviceInfo = DeviceInfoManager.getInstance().deviceInfoMap.get(lookupMac != null ? lookupMac : "");
        // The connection state comes from the shared device-info map; when the address has no
        // entry, the card is built as disconnected.
        boolean isDeviceConnected = false;
        if (deviceInfo == null) {
            Logger2.log(6, "EarDeviceCardRepository", "isConnected, devInfo is null!");
        } else {
            isDeviceConnected = DeviceCardInfo.isDeviceConnected(deviceInfo);
        }
        // Media comes from the account's box image and capsule video URIs rather than from the
        // local color id.
        return createDeviceInfo(id, mac, resolveAlias, isDeviceConnected, batteryList, accountDevice.getBoxImageUri(), accountDevice.getCapsuleVideoUri(), UseState.UNUSED, false);
    }

    /**
     * Prefers the name reported by BluetoothHelper and falls back to the stored earphone record's
     * name. It returns null when neither exists, and the whitelist lookup in buildDeviceInfo then
     * receives null.
     */
    public final String resolveDeviceName(BluetoothDevice bluetoothDevice) {
        String deviceName = BluetoothHelper.instance.getDeviceName(bluetoothDevice);
        if (deviceName != null) {
            return deviceName;
        }
        EarphoneDTO earphoneByAddress = EarphoneRepository.getInstance().getEarphoneByAddress(bluetoothDevice.getAddress());
        if (earphoneByAddress != null) {
            return earphoneByAddress.getName();
        }
        return null;
    }

    /**
     * Maps the whitelist type of the device to a secondary type code. For example, type "S" gives
     * 1002, "T2" gives 1005, and an unknown type gives 1000. The value 1000 is also returned when
     * the device info, its name, the whitelist entry or its type is missing.
     */
    public final int getDeviceSecondaryType(String address) {
        com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo deviceInfo = DeviceInfoManager.getInstance().deviceInfoMap.get(address == null ? "" : address);
        if (deviceInfo == null) {
            Logger2.log(6, "EarDeviceCardRepository", LogBuilder.of("getDeviceSecondaryType devInfo is null! adr = ").append(Logger2.maskAddress(address)).toString());
            return 1000;
        } else if (deviceInfo.getDeviceName() == null) {
            Logger2.log(6, "EarDeviceCardRepository", LogBuilder.of("getDeviceSecondaryType devInfo.getDeviceName() is null! adr = ").append(Logger2.maskAddress(address)).toString());
            return 1000;
        } else {
            ProductConfig whitelistByType = WhitelistRepository.getInstance().getWhitelistByType(deviceInfo.getProductId(), deviceInfo.getDeviceName());
            if (whitelistByType == null || whitelistByType.getType() == null) {
                Logger2.log(5, "EarDeviceCardRepository", LogBuilder.of("getDeviceSecondaryType config or getType is null! adr = ").append(Logger2.maskAddress(address)).toString());
                return 1000;
            }
            String type = whitelistByType.getType();
            // Redundant with the null check above, but it guarantees the switch on a String never
            // receives null, which would throw.
            Objects.requireNonNull(type);
            switch (type) {
                case "N":
                    return 1001;
                case "S":
                    return 1002;
                case "T1":
                    return 1004;
                case "T2":
                    return 1005;
                default:
                    return 1000;
            }
        }
    }

    /**
     * Returns a value built only from bits 0 and 1 of the triangle version, so the result is
     * always 0 to 3. For example, a version of 6 gives 2 and a version of 7 gives 3. A version of
     * -1, a missing triangle info, missing device info or an active filter all give 0.
     */
    public final int getEarphoneLinkageVersion(String address) {
        boolean needFilter = RenmeZoFilterHelper.getInstance().needFilter(address, "AutoSwitchLink");
        int version = 0;
        if (needFilter) {
            Logger2.verbose("EarDeviceCardRepository", "getEarphoneLinkageVersion lea is on!");
            return 0;
        }
        com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo deviceInfo = DeviceInfoManager.getInstance().deviceInfoMap.get(address == null ? "" : address);
        if (deviceInfo == null) {
            Logger2.log(6, "EarDeviceCardRepository", "getEarphoneLinkageVersion, devInfo is null!");
            return 0;
        }
        TriangleInfo triangleInfo = deviceInfo.getTriangleInfo();
        if (triangleInfo == null) {
            Logger2.log(6, "EarDeviceCardRepository", "getEarphoneLinkageVersion, triangleInfo is null!");
            return 0;
        }
        if (triangleInfo.getVersion() != -1) {
            if ((triangleInfo.getVersion() & 1) != 0) {
                version = 1;
            }
            if ((triangleInfo.getVersion() & 2) != 0) {
                version |= 2;
            }
        }
        return version;
    }

    /**
     * Posts the same task as postUpdate, but after 1500 ms. The constructor calls this so the
     * first update runs after the registrations above.
     */
    public void scheduleDelayedInit() {
        this.handler.postDelayed(new SwitchRunnable(this, 27), 1500);
    }

    /**
     * The valid range is 1 to 100 inclusive. Zero counts as unknown.
     */
    public final boolean isValidBatteryLevel(int level) {
        return level > 0 && level <= 100;
    }

    /**
     * Returns false unless the card has both a MAC and a model id. The first account device whose
     * MAC matches case-insensitively decides the result, and later duplicates are never checked.
     */
    public final boolean isInAccountBondDeviceList(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getMacAddress()) || TextUtils.isEmpty(deviceInfo.getModelId())) {
            return false;
        }
        List<AccountDevice> accountBondDeviceList = TriangleMyDeviceRepository.getInstance().getLiveDataAccountBondDeviceList().getValue();
        if (BtsdkUtils.isEmptyOrNull(accountBondDeviceList)) {
            return false;
        }
        Iterator<AccountDevice> it = accountBondDeviceList.iterator();
        while (it.hasNext()) {
            AccountDevice next = it.next();
            if (next == null || !deviceInfo.getMacAddress().equalsIgnoreCase(next.getMac())) {
                continue;
            }
            String productId = next.getProductId();
            // A matching device with an empty product id rejects the card outright instead of
            // continuing to later entries.
            if (TextUtils.isEmpty(productId)) {
                Logger2.info("EarDeviceCardRepository", "isInAccountBondDeviceList productId is empty!");
                return false;
            }
            boolean passByProductId = passByProductId(productId);
            Logger2.debug("EarDeviceCardRepository", "isInAccountBondDeviceList passByProductId = " + passByProductId);
            return passByProductId;
        }
        return false;
    }

    /**
     * Rejects one specific device name and any name missing from the whitelist. It also rejects
     * whitelist entries whose brand equals the excluded brand string; every other whitelist entry
     * passes.
     */
    public boolean passByName(String name) {
        Logger2.debug("EarDeviceCardRepository", "passByName " + name, null);
        if ("OPPO O-Free".equals(name)) {
            return false;
        }
        ProductConfig whitelist = WhitelistRepository.getInstance().getWhitelistByKey((String) null, name);
        if (whitelist == null) {
            return false;
        }
        return !TextUtils.equals(whitelist.getBrand(), "realme");
    }

    /**
     * Parses the product id with ByteArrays.parseInt and rejects one fixed id, unknown ids and the
     * excluded brand. Unparseable input is caught and treated as a rejection rather than thrown.
     */
    public boolean passByProductId(String productIdStr) {
        Logger2.info("EarDeviceCardRepository", "passByProductId productIdStr is " + productIdStr);
        try {
            int productId = ByteArrays.parseInt(productIdStr);
            if (394258 == productId) {
                return false;
            }
            ProductConfig whitelistByType = WhitelistRepository.getInstance().getWhitelistByType(productId, null);
            if (whitelistByType == null) {
                return false;
            }
            return !TextUtils.equals(whitelistByType.getBrand(), "realme");
        } catch (NumberFormatException e) {
            Logger2.log(5, "EarDeviceCardRepository", LogBuilder.concat("passByProductId NumberFormatException: ", productIdStr));
            return false;
        }
    }

    /**
     * Unbonds the device through reflection and, only if that succeeds, deletes its card. It
     * returns false when there is no adapter, no device, no BLUETOOTH_CONNECT permission, or when
     * removeBond fails or throws.
     */
    @Override
    public boolean removeDevice(String address) {
        Logger2.verbose("EarDeviceCardRepository", "removeDevice.");
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isRemoveSuccess;
        if (defaultAdapter != null) {
            BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(address);
            if (remoteDevice != null) {
                if (PermissionUtils.hasPermission("android.permission.BLUETOOTH_CONNECT")) {
                    int bondState = remoteDevice.getBondState();
                    Logger2.debug("EarDeviceCardRepository", "removeDevice: bondState = " + bondState);
                    // Success starts as true, so a device that is already BOND_NONE (10) counts as
                    // removed and its card is still deleted.
                    isRemoveSuccess = true;
                    // State 11 is BOND_BONDING: a bonding in progress is cancelled first. The
                    // outcome is only logged, and removeBond is still attempted afterwards.
                    if (bondState == 11) {
                        boolean cancelBondResult;
                        try {
                            Boolean result = (Boolean) ByteArrays.invokeMethod(remoteDevice, "cancelBondProcess");
                            cancelBondResult = result != null && result;
                        } catch (Exception e) {
                            BtsdkUtils.logError("BluetoothDeviceNative", e.toString());
                            cancelBondResult = false;
                        }
                        Logger2.log(5, "EarDeviceCardRepository", "removeDevice: cancelBondResult = " + cancelBondResult);
                    }
                    if (bondState != 10) {
                        try {
                            Boolean result = (Boolean) ByteArrays.invokeMethod(remoteDevice, "removeBond");
                            // A null or false reflective result counts as failure, as does any
                            // exception thrown by the call.
                            if (result == null || !result) {
                                isRemoveSuccess = false;
                            }
                        } catch (Exception e) {
                            BtsdkUtils.logError("BluetoothDeviceNative", e.toString());
                            isRemoveSuccess = false;
                        }
                        if (isRemoveSuccess) {
                            // Marks the address for 5 seconds after a successful unbond. The
                            // delayed lambda clears it on the serial handler.
                            this.pendingRemovals.put(address, Boolean.TRUE);
                            MelodyThreads.getSerialHandler().postDelayed(() -> this.pendingRemovals.remove(address), 5000L);
                        }
                        Logger2.debug("EarDeviceCardRepository", "removeDevice isRemoveSuccess " + isRemoveSuccess);
                    } else {
                        Logger2.log(5, "EarDeviceCardRepository", "removeDevice: bondState is BOND_NONE, not remove bond!!");
                    }
                } else {
                    Logger2.log(6, "EarDeviceCardRepository", "removeDevice: has no permission BLUETOOTH_CONNECT!");
                    isRemoveSuccess = false;
                }
            } else {
                Logger2.log(6, "EarDeviceCardRepository", "removeDevice: device is null!");
                isRemoveSuccess = false;
            }
        } else {
            isRemoveSuccess = false;
        }
        // The card is removed only after a successful unbond, so a failed unbond leaves the card
        // in place. A missing card is logged, but the call still reports success.
        if (isRemoveSuccess) {
            com.oplus.mydevices.sdk.MyDeviceManager myDevices = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE;
            DeviceInfo deviceInfo = myDevices.findDevice(address);
            if (deviceInfo != null) {
                myDevices.removeDevice(deviceInfo);
                Logger2.debug("EarDeviceCardRepository", "removeDevice from db, remove: " + deviceInfo.getName() + " addr:" + address, null);
            } else {
                Logger2.log(6, "EarDeviceCardRepository", LogBuilder.of("removeDevice device info not exist, no need to remove ").append(Logger2.maskAddress(address)).toString());
            }
        }
        return isRemoveSuccess;
    }

    /**
     * Runs the same update task as scheduleDelayedInit, but immediately. Because it is posted to
     * the serial handler, it runs after any work already queued.
     */
    public final void postUpdate() {
        this.handler.post(new SwitchRunnable(this, 27));
    }

    @Override
    public void updateHeadSetDevice(DeviceCardInfo deviceCardInfo) {
        // The update is posted rather than run directly, so it is serialized with receiver
        // callbacks and other updates on the serial looper.
        this.handler.post(new DispatchTask(this, deviceCardInfo, 9));
    }
}
