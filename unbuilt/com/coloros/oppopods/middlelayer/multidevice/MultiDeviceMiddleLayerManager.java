/*
 * Sits between the device-communication layer and the app's shared device state for several
 * connected devices, keyed by device address. Incoming onReceive* callbacks hand each payload to
 * the ConnectionStateManager singleton, and a few also derive cached values such as the image
 * name, battery levels, saved name and version, and a device-state report. Outgoing set, get, poll
 * and mode calls look up the MultiDeviceService held through a weak reference and turn its boolean
 * result into 0 or -1, false, or 3 for connection state; when no service is attached they log and
 * return that failure value. Some setters write to ConnectionStateManager only after the service
 * accepts the command. Zenmode file transfer and firmware upgrade are coordinated so that the two
 * do not run together. setService must be called before any outgoing call can succeed.
 */
package com.coloros.oppopods.middlelayer.multidevice;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.coloros.oppopods.DeviceInfo2;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.callback.MiddleLayerCallback;
import com.coloros.oppopods.command.CommandCallback;
import com.coloros.oppopods.command.device.DeviceStateManager;
import com.coloros.oppopods.command.transfer.FileTransferInfo;
import com.coloros.oppopods.command.transfer.TransferListener;
import com.coloros.oppopods.model.BatteryInfo;
import com.coloros.oppopods.model.DeviceInfoItem;
import com.coloros.oppopods.model.SettingInfo;
import com.coloros.oppopods.model.StatusEntry;
import com.coloros.oppopods.model.upgrade.UpgradeListener;
import com.coloros.oppopods.net.api.DeviceCommandSender;
import com.coloros.oppopods.net.api.NetworkManager;
import com.coloros.oppopods.protocol.commands.CommandInfo;
import com.coloros.oppopods.protocol.commands.DetectionInfo;
import com.coloros.oppopods.protocol.commands.EqualizerModeInfo;
import com.coloros.oppopods.protocol.commands.HearingEnhancementInfo;
import com.coloros.oppopods.protocol.commands.KeyFunction;
import com.coloros.oppopods.protocol.commands.ModeCommand;
import com.coloros.oppopods.protocol.commands.ModeStatus;
import com.coloros.oppopods.protocol.commands.NoiseInfo;
import com.coloros.oppopods.protocol.commands.ProtocolConfig;
import com.coloros.oppopods.protocol.commands.RelatedDeviceInfo;
import com.coloros.oppopods.protocol.commands.ReportInfo;
import com.coloros.oppopods.protocol.commands.RestoreData;
import com.coloros.oppopods.protocol.commands.ValueInfo;
import com.coloros.oppopods.settings.functionlist.detection.cache.HearingDetectionInfo;
import com.coloros.oppopods.settings.functionlist.multiDevicesConnection.ConnectionItem;
import com.coloros.oppopods.state.ConnectionStateManager;
import com.coloros.oppopods.utils.AccessibilityUtil;
import com.coloros.oppopods.utils.AnalyticsTracker;
import com.coloros.oppopods.utils.DeviceLogger;
import com.coloros.oppopods.utils.DeviceNameUtil;
import com.coloros.oppopods.utils.ImageNameUtils;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.utils.ScreenUtils;
import com.oppo.btsdk.client.base.callback.ConnectionCallback;
import com.oppo.btsdk.common.parcel.DeviceInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class MultiDeviceMiddleLayerManager implements MiddleLayerCallback, UpgradeManager, ZalleDor, UpgradeManager.ZenmodeOtaManager {
    private static final String TAG = "MultiDeviceMiddleLayerManager";

    /**
     * Null until setService and again after clearService. Every outgoing method checks both the
     * reference and its referent before using the service. Because the reference is weak, this
     * manager does not keep the service alive.
     */
    private WeakReference<MultiDeviceService> serviceRef = null;
    /**
     * Receives every incoming payload from the onReceive* callbacks. It is also written directly
     * by some setters once the service has accepted their command.
     */
    protected ConnectionStateManager connectionStateManager;
    /**
     * Application context rather than the caller's context, so the manager does not hold on to a
     * shorter-lived component. Used by the battery-level and name/version caching.
     */
    private Context context;
    private DeviceStateManager deviceStateManager;
    /**
     * Used only by setKeyFunctions, to look up the remote device's name for analytics.
     */
    BluetoothAdapter bluetoothAdapter;

    /**
     * Grabs the singletons once at construction. Service-backed calls still fail until setService
     * is called.
     */
    public MultiDeviceMiddleLayerManager(Context context) {
        this.context = context.getApplicationContext();
        this.connectionStateManager = ConnectionStateManager.getInstance();
        this.deviceStateManager = DeviceStateManager.getInstance();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Replaces any service set earlier. Only a weak reference is kept, so the caller must hold the
     * service itself.
     */
    public void setService(MultiDeviceService service) {
        this.serviceRef = new WeakReference<>(service);
    }

    /**
     * After this call every outgoing method takes its "reference is null" branch, logs, and
     * returns its failure value.
     */
    public void clearService() {
        this.serviceRef = null;
    }

    /**
     * True only when getDeviceConnectState returns 2. With no service that method returns 3, so
     * this is false.
     */
    public boolean isConnected(String address) {
        return getDeviceConnectState(address) == 2;
    }

    @Override
    public boolean onReceiveValue(String address, int value) {
        return connectionStateManager.updateValue(address, value);
    }

    @Override
    public boolean onReceiveValueInfos(String address, List<ValueInfo> valueInfos, boolean isHeadset) {
        connectionStateManager.updateValueInfos(address, valueInfos, isHeadset);
        return true;
    }

    @Override
    public boolean onReceiveFlag(String address, boolean isHeadset) {
        return connectionStateManager.updateFlag(address, isHeadset);
    }

    @Override
    public boolean onReceiveStatusEntries(String address, List<StatusEntry> statusEntries) {
        connectionStateManager.updateStatusEntries(address, statusEntries);
        return false;
    }

    @Override
    public boolean onReceiveDetectionInfo(String address, List<DetectionInfo> detectionInfos) {
        connectionStateManager.updateDetectionInfo(address, detectionInfos);
        return true;
    }

    @Override
    public boolean onReceiveHearingDetectionInfo(String address, HearingDetectionInfo detectionInfo) {
        connectionStateManager.updateHearingDetectionInfo(address, detectionInfo);
        return true;
    }

    /**
     * The full list goes to the state manager first, including when it is null or empty. Derived
     * values are computed only for a non-empty list.
     */
    @Override
    public boolean onReceiveDeviceInfo(String address, List<DeviceInfoItem> deviceInfos) {
        connectionStateManager.updateDeviceInfo(address, deviceInfos);
        if (deviceInfos != null && !deviceInfos.isEmpty()) {
            // Only items of type 2 are indexed by id. A later item with the same id overwrites an
            // earlier one, and an id that never appears reads back as null. For example, (type 2,
            // id 1, "A"), (type 1, id 2, "X") and (type 2, id 2, "B") give model "A", firmware "B"
            // and serial null.
            SparseArray<String> infos = new SparseArray<>();
            for (DeviceInfoItem deviceInfo : deviceInfos) {
                if (deviceInfo.getType() == 2) {
                    infos.put(deviceInfo.getId(), deviceInfo.getValue());
                }
            }
            String modelNumber = infos.get(1);
            String firmwareNumber = infos.get(2);
            String serialNumber = infos.get(3);
            // The image name is derived and saved only for addresses DeviceStateManager reports as
            // supported. The name and version are saved for every address.
            if (DeviceStateManager.getInstance().isSupported(address)) {
                String objPath = ImageNameUtils.getImageName(modelNumber, firmwareNumber, serialNumber);
                ScreenUtils.saveImageName(OppoPodsApp.getAppContext(), address, objPath);
            }
            // The model number is passed as the name and the firmware number as the version.
            // saveDeviceName drops the call when either is empty, so a list without ids 1 and 2
            // saves nothing.
            saveDeviceName(address, modelNumber, firmwareNumber);
        }
        return false;
    }

    @Override
    public boolean onReceiveConnectionItems(String address, List<ConnectionItem> connectionItems) {
        connectionStateManager.updateConnectionItems(address, connectionItems);
        return false;
    }

    @Override
    public boolean onReceiveBatteryInfo(String address, List<BatteryInfo> batteryInfos) {
        connectionStateManager.updateBatteryInfo(address, batteryInfos);
        if (batteryInfos == null || batteryInfos.isEmpty()) {
            return false;
        }
        // Levels are keyed by battery type, and a later entry of the same type replaces an earlier
        // one. Only types 1 and 2 are read, as left and right, each defaulting to 0 when absent.
        // For example, types 1→80, 2→65 and 3→100 save left 80 and right 65, and type 3 is not
        // used here.
        SparseArray<Integer> infos = new SparseArray<>();
        for (BatteryInfo batteryInfo : batteryInfos) {
            infos.put(batteryInfo.type, batteryInfo.level);
        }
        int left = infos.get(1, 0);
        int right = infos.get(2, 0);
        ImageNameUtils.saveBatteryLevel(context, address, left, right);
        return true;
    }

    @Override
    public boolean onReceiveSettingInfo(String address, List<SettingInfo> settingInfos) {
        connectionStateManager.updateSettingInfo(address, settingInfos);
        return true;
    }

    @Override
    public boolean onReceiveKeyFunctions(String address, List<KeyFunction> keyFunctions) {
        DeviceLogger.log("MultiDeviceMiddleLayerManager", address, "onReceiveKeyFunctions, key functions " + keyFunctions);
        int productId = ScreenUtils.getProductId(address);
        LogUtils.d(TAG, "get device mac address is " + address + ", productId = " + productId);
        if (AccessibilityUtil.needsKeyConversion(productId)) {
            AccessibilityUtil.restoreKeyFunctions(address, serviceRef, keyFunctions);
        }
        connectionStateManager.updateKeyFunctions(address, keyFunctions);
        return true;
    }

    /**
     * The checks run in order: service reference, service instance, then address. Each failure
     * logs and returns false before anything is tracked or sent.
     */
    public boolean setKeyFunctions(String address, List<KeyFunction> keyFunctions) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when set key function.");
            return false;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when set key functions.");
            return false;
        }
        if (TextUtils.isEmpty(address)) {
            LogUtils.e(TAG, "Address is empty when set key function. ");
            return false;
        }
        // This runs only after the empty-address check. A non-empty but malformed address makes
        // BluetoothAdapter.getRemoteDevice throw IllegalArgumentException. Tracking happens before
        // any conversion, so analytics sees the list as the caller passed it.
        AnalyticsTracker.trackKeyFunctions(address, bluetoothAdapter.getRemoteDevice(address).getName(), keyFunctions);
        int productId = ScreenUtils.getProductId(address);
        LogUtils.d(TAG, "get device mac address is " + address + ", productId = " + productId);
        if (AccessibilityUtil.needsKeyConversion(productId)) {
            // The return value of the conversion is not used, so the list sent below is the same
            // object the caller passed in.
            AccessibilityUtil.convertKeyFunctions(keyFunctions);
        }
        // Returns the service's result directly; no local state is cached on this path.
        return instance.setKeyFunctions(address, keyFunctions, null);
    }

    @Override
    public boolean onReceiveFeatureStatus(String address) {
        connectionStateManager.updateFeatureStatus(address);
        return true;
    }

    /**
     * Returns 0 when the service accepted the request and -1 otherwise. No status value is carried
     * back through this method.
     */
    public int getFeatureStatus(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when get feature status.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when enter find mode.");
            return -1;
        }
        return instance.requestFeatureStatus(address) ? 0 : -1;
    }

    @Override
    public boolean onReceiveModeStatus(String address, ModeStatus modeStatus) {
        connectionStateManager.updateModeStatus(address, modeStatus);
        return true;
    }

    /**
     * A listener is built only when a callback is given, and it carries this manager, the callback
     * and the mode type. A null callback still sends the command.
     */
    public int setModeValue(String address, int type, boolean enabled, DeviceInfo2.ModeCallback callback) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when enter find mode.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when enter find mode.");
            return -1;
        }
        ModeListener listener = callback == null ? null : new ModeListener(this, callback, type);
        boolean result = instance.setModeValue(address, type, enabled, listener);
        // The cached mode value is written as soon as the service accepts the command, without
        // waiting for the listener. For example, type 5 with enabled true stores
        // updateModeValue(address, 5, 1).
        if (result) {
            ConnectionStateManager.getInstance().updateModeValue(address, type, enabled ? 1 : 0);
        }
        return result ? 0 : -1;
    }

    @Override
    public boolean onReceiveModeStatusUpdate(String address, ModeStatus modeStatus) {
        connectionStateManager.refreshModeStatus(address, modeStatus);
        return true;
    }

    @Override
    public boolean onReceiveModeCommand(String address, ModeCommand command) {
        connectionStateManager.updateModeCommand(address, command);
        return true;
    }

    /**
     * Pure pass-through. Unlike setModeValue, nothing is cached locally on success.
     */
    public int setCurrentNoiseReduction(String address, ModeCommand command, CommandCallback callback) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when set current noise reduction.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when set current noise reduction.");
            return -1;
        }
        return instance.setCurrentNoiseReduction(address, command, callback) ? 0 : -1;
    }

    @Override
    public boolean onReceiveEqualizerModeInfo(String address, EqualizerModeInfo equalizerModeInfo) {
        connectionStateManager.updateEqualizerModeInfo(address, equalizerModeInfo);
        return true;
    }

    /**
     * A null modeInfo is rejected only after the service checks have passed, so a missing service
     * still logs the service message first.
     */
    public int setEqualizerModeInfo(String address, EqualizerModeInfo modeInfo, CommandCallback callback) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when setEqualizerModeInfo.");
            return -1;
        }
        boolean result = false;
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when setEqualizerModeInfo.");
            return -1;
        }
        if (modeInfo != null) {
            result = instance.setEqualizerModeInfo(address, modeInfo, callback);
        } else {
            LogUtils.e(TAG, "EqualizerModeInfo is null, when call function setEqualizerModeInfo.");
            return -1;
        }
        // The info is saved only when the service accepts it, so a rejected command leaves the
        // stored equalizer info unchanged.
        if (result) {
            ConnectionStateManager.getInstance().saveEqualizerModeInfo(address, modeInfo);
        }
        return result ? 0 : -1;
    }

    /**
     * The listener is created only for a non-null callback and keeps the requested modeStatus. No
     * local state is updated here.
     */
    public int setSupportNoiseReduction(String address, ModeStatus modeStatus, DeviceInfo2.NoiseReductionCallback callback) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when set support noise reduction.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when set support noise reduction.");
            return -1;
        }
        NoiseReductionListener listener = callback == null ? null : new NoiseReductionListener(this, callback, modeStatus);
        return instance.setSupportNoiseReduction(address, modeStatus, listener) ? 0 : -1;
    }

    /**
     * Same shape as setSupportNoiseReduction. The listener keeps the requested state, and the
     * result maps to 0 or -1.
     */
    public int switchCompactnessDetection(String address, int state, DeviceInfo2.CompactnessCallback callback) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when switch compactness detection.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when switch compactness detection.");
            return -1;
        }
        CompactnessListener listener = callback == null ? null : new CompactnessListener(this, callback, state);
        return instance.switchCompactnessDetection(address, state, listener) ? 0 : -1;
    }

    @Override
    public void transferZenmodeFile(String address, File file, FileTransferInfo fileTransferInfo, UpgradeListener transferListener) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when  remove zenmode ota Listener.");
            return;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when  remove zenmode ota Listener.");
            return;
        }
        // checkUpgrading looks up the service again and reports false when it has gone, which
        // would send the method down the direct-transfer branch.
        boolean isRunning = checkUpgrading(address);
        if (isRunning) {
            // transfer the file once the running upgrade has stopped
            ZenmodeTransferTask task = new ZenmodeTransferTask(this, instance, file, fileTransferInfo, transferListener);
            // The task is registered as an upgrade listener before the cancel is issued. It keeps
            // this manager, the service and all transfer arguments so it can start the transfer
            // later.
            addUpgradeListener(task);
            instance.cancelUpgrade(address);
        } else {
            instance.transferZenmodeFile(address, file, fileTransferInfo, transferListener);
        }
    }

    @Override
    public boolean checkUpgrading(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when check upgrade state.");
            return false;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when check upgrading.");
            return false;
        }
        return instance.checkUpgrading(address);
    }

    @Override
    public void startUpgrade(String address, UpgradeListener transferListener) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when start upgrade.");
            return;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when start upgrade.");
            return;
        }
        //if zenmode file is transfering, can't start upgrade process
        if (checkZenmodeOtaState(address)) {
            LogUtils.d(TAG, "Zenmode file is transfering, so can't start OTA upgrade process. Stop!!");
            return;
        }
        instance.startUpgrade(address, transferListener);
    }

    @Override
    public boolean isNoNewVersion(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when check isNoNewVersion ");
            return false;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when check isNoNewVersion.");
            return false;
        }
        return instance.isNoNewVersion(address);
    }

    @Override
    public void cancelZenmodeOta(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when cancel zenmode ota.");
            return;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when cancel zenmode ota.");
            return;
        }
        instance.cancelZenmodeOta(address);
    }

    @Override
    public boolean checkZenmodeOtaState(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when check zenmode ota state.");
            return false;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when check zenmode ota.");
            return false;
        }
        return instance.checkZenmodeOtaState(address);
    }

    @Override
    public void addUpgradeListener(UpgradeListener upgradeListener) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when add Upgrade Listener.");
            return;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when add Upgrade Listener.");
            return;
        }
        instance.addUpgradeListener(upgradeListener);
    }

    @Override
    public void removeUpgradeListener(UpgradeListener listener) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when  remove Upgrade Listener.");
            return;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when  remove Upgrade Listener.");
            return;
        }
        instance.removeUpgradeListener(listener);
    }

    @Override
    public boolean onReceiveNoiseInfo(String address, NoiseInfo noiseInfo) {
        connectionStateManager.updateNoiseInfo(address, noiseInfo);
        return true;
    }

    /**
     * Returns whether the poll request was accepted (0) or not (-1). The polled value is not
     * returned here.
     */
    public int pollSupportNoiseReductionMode(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when pollSupportNoiseReductionMode.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when pollSupportNoiseReductionMode.");
            return -1;
        }
        return instance.pollSupportNoiseReductionMode(address) ? 0 : -1;
    }

    /**
     * Same mapping as pollSupportNoiseReductionMode: 0 when the service accepts the poll and -1
     * otherwise.
     */
    public int pollNoiseReductionSwitchMode(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when pollNoiseReductionSwitchMode.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when pollNoiseReductionSwitchMode.");
            return -1;
        }
        return instance.pollNoiseReductionSwitchMode(address) ? 0 : -1;
    }

    /**
     * Forwards to the service's sendSystemCameraStatus. The status value is passed through
     * unchanged.
     */
    public int setCameraStatus(String address, int status, CommandCallback callback) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when sendSystemCameraStatus.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when sendSystemCameraStatus.");
            return -1;
        }
        return instance.sendSystemCameraStatus(address, status, callback) ? 0 : -1;
    }

    /**
     * The listener receives the address as well as the callback. A null callback still sends the
     * enter request.
     */
    public int enterFindMode(String address, DeviceInfo2.FindModeCallback callback) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when enter find mode.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when enter find mode.");
            return -1;
        }
        FindModeListener listener = callback == null ? null : new FindModeListener(this, callback, address);
        return instance.setFindMode(address, true, listener) ? 0 : -1;
    }

    public int exitFindMode(String address, DeviceInfo2.FindModeCallback callback) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when exit find mode.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when exit find mode.");
            return -1;
        }
        // Exit uses a different listener type from enter, and it is not given the address.
        EarphoneManager listener = callback == null ? null : new EarphoneManager(this, callback);
        return instance.setFindMode(address, false, listener) ? 0 : -1;
    }

    @Override
    public boolean keepScreenOn(String address) {
        ScreenUtils.setKeepScreenOn(OppoPodsApp.getAppContext(), true);
        return true;
    }

    @Override
    public boolean onReceiveDeviceValue(String address, int type) {
        updateDeviceInfo(address, type);
        connectionStateManager.updateDeviceValue(address, type);
        return true;
    }

    /**
     * Returns early on an empty address or when DeviceStateManager has no info for the device. In
     * those cases no report and no network refresh happen.
     */
    private void updateDeviceInfo(String address, int type) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        DeviceInfo deviceInfo = DeviceStateManager.getInstance().getDeviceInfo(address);
        if (deviceInfo == null) {
            return;
        }

        int deviceType = deviceInfo.getDeviceType();
        String uniqueId = deviceInfo.getUniqueId();
        // Reports only for a non-zero device type when the device is not both recorded and synced.
        // For example, type 3, recorded and not synced reports, while type 3, recorded and synced
        // does not. A device type of 0 never reports.
        if (deviceType != 0 && !(ScreenUtils.isDeviceRecorded(uniqueId) && DeviceNameUtil.isDeviceSynced(uniqueId))) {
            DeviceCommandSender.reportDeviceState(OppoPodsApp.getAppContext(), deviceType, uniqueId, type, null);
        }
        // Runs whenever device info was found, whether or not a report was sent.
        NetworkManager.refresh();
    }

    @Override
    public boolean onReceiveIntValue(String deviceAddr, int commandId) {
        connectionStateManager.updateIntValue(deviceAddr, commandId);
        return false;
    }

    @Override
    public boolean onReceiveRestoreData(String address, List<RestoreData> restoreData) {
        connectionStateManager.updateRestoreData(address, restoreData);
        return true;
    }

    /**
     * The list is saved locally only when the service accepts it.
     */
    public int setRestoreDataList(String address, List<RestoreData> listRestore, CommandCallback callback) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when setRestoreData.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when setRestoreData.");
            return -1;
        }
        boolean result = instance.setRestoreDataList(address, listRestore, callback);
        if (result) {
            ConnectionStateManager.getInstance().saveRestoreData(address, listRestore);
        }
        return result ? 0 : -1;
    }

    /**
     * Sends one restore type by id. Unlike setRestoreDataList, nothing is saved locally.
     */
    public int setRestoreData(String macAddress, int type, CommandCallback callback) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when setRestoreData.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when setRestoreData.");
            return -1;
        }
        return instance.setRestoreData(macAddress, type, callback) ? 0 : -1;
    }

    /**
     * Returns whether the request was accepted, not the restore data itself.
     */
    public int getRestoreData(String address) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when getRestoreData.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when getRestoreData.");
            return -1;
        }
        return instance.requestRestoreData(address) ? 0 : -1;
    }

    /**
     * Pass-through of all arguments. The result maps to 0 or -1.
     */
    public int setRelatedDeviceInfo(String address, int type, String uniqueId, List<RelatedDeviceInfo> listData, CommandCallback callback) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when setRelatedDeviceInfo.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when setRelatedDeviceInfo.");
            return -1;
        }
        return instance.setRelatedDeviceInfo(address, type, uniqueId, listData, callback) ? 0 : -1;
    }

    /**
     * Pass-through to the service, with the result mapped to 0 or -1. Its log messages carry the
     * setRelatedDeviceInfo name.
     */
    public int setFileTransferInfo(String address, FileTransferInfo fileTransferInfo, CommandCallback callback) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when setRelatedDeviceInfo.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when setRelatedDeviceInfo.");
            return -1;
        }
        return instance.setFileTransferInfo(address, fileTransferInfo, callback) ? 0 : -1;
    }

    /**
     * Returns only whether the service accepted the request (0) or not (-1). The result data
     * itself is not returned here.
     */
    public int getPersonalizedNoiseReductionResult(String address) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when getPersonalizedNoiseReductionResult.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when getPersonalizedNoiseReductionResult.");
            return -1;
        }
        return instance.getPersonalizedNoiseReductionResult(address) ? 0 : -1;
    }

    /**
     * detectionParams is passed as given. The call yields only 0 or -1.
     */
    public int getHearingEnhancementFilterData(String address, int type, List<HearingEnhancementInfo> detectionParams) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when getHearingEnhancementFilterData.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when getHearingEnhancementFilterData.");
            return -1;
        }
        return instance.getHearingEnhancementFilterData(address, type, detectionParams) ? 0 : -1;
    }

    /**
     * Forwards the detection step unchanged, including the left_ear value. The result maps to 0 or
     * -1.
     */
    public int processHearingDetection(String address, int type, int value, int left_ear, CommandCallback callback) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when processHearingDetection.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when processHearingDetection.");
            return -1;
        }
        return instance.processHearingDetection(address, type, value, left_ear, callback) ? 0 : -1;
    }

    /**
     * Pass-through with 0/-1 mapping. Its log messages use the name
     * switchProcessHearingDetectionParams.
     */
    public int switchHearingDetectionParams(String address, HearingEnhancementInfo params, CommandCallback callback) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when switchProcessHearingDetectionParams.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when switchProcessHearingDetectionParams.");
            return -1;
        }
        return instance.switchHearingDetectionParams(address, params, callback) ? 0 : -1;
    }

    /**
     * Forwards processId, result and params unchanged. The result maps to 0 or -1.
     */
    public int sendProcessHearingDetectionData(String address, int type, int processId, String result, List<HearingEnhancementInfo> detectionParams, CommandCallback callback) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when sendProcessHearingDetectionData.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when sendProcessHearingDetectionData.");
            return -1;
        }
        return instance.sendProcessHearingDetectionData(address, type, processId, result, detectionParams, callback) ? 0 : -1;
    }

    /**
     * Sends the byte array as given. Its log messages carry the getRestoreData name.
     */
    public int setRawData(String address, byte[] rawData) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when getRestoreData.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when getRestoreData.");
            return -1;
        }
        return instance.setRawData(address, rawData) ? 0 : -1;
    }

    @Override
    public int getBatteryInfo(String address) {
        MultiDeviceService instance;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when get battery information.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when get battery info.");
            return -1;
        }
        return instance.getBatteryInfo(address) ? 0 : -1;
    }

    @Override
    public void addZenmodeOtaListener(UpgradeListener upgradeListener) {
        MultiDeviceService musicService;
        if (serviceRef != null) {
            musicService = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when add zenmode ota Listener.");
            return;
        }
        if (musicService == null) {
            LogUtils.e(TAG, "Service is null, when add zenmode ota Listener.");
            return;
        }
        musicService.addZenmodeOtaListener(upgradeListener);
    }

    @Override
    public void removeZenmodeOtaListener(UpgradeListener listener) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when remove zenmode ota Listener.");
            return;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when remove zenmode ota Listener.");
            return;
        }
        instance.removeZenmodeOtaListener(listener);
    }

    /**
     * Returns 0 when the service accepts the request and -1 otherwise. Unlike enterFindMode, no
     * listener is involved.
     */
    public int startFindMode(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when enter find mode.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when enter find mode.");
            return -1;
        }
        return instance.startFindMode(address) ? 0 : -1;
    }

    /**
     * Maps the service's stopMode result to 0 or -1. Its log messages reuse the enter-find-mode
     * text.
     */
    public int stopMode(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when enter find mode.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when enter find mode.");
            return -1;
        }
        return instance.stopMode(address) ? 0 : -1;
    }

    /**
     * Maps the service's startMode result to 0 or -1, with the same checks as stopMode.
     */
    public int startMode(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when enter find mode.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when enter find mode.");
            return -1;
        }
        return instance.startMode(address) ? 0 : -1;
    }

    @Override
    public int exitFindMode(String address) {
        return exitFindMode(address, null);
    }

    @Override
    public int enterFindMode(String address) {
        return enterFindMode(address, null);
    }

    /**
     * When the reference exists but the service has been collected, the callback is dropped
     * without any log.
     */
    public void registerConnectionListener(ConnectionCallback callback) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when register connection listener.");
            return;
        }

        if (instance != null) {
            instance.registerConnectionListener(callback);
        }
    }

    /**
     * Like registration, a collected service makes this a silent no-op.
     */
    public void unregisterConnectionListener(ConnectionCallback callback) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when unregister connection listener.");
            return;
        }

        if (instance != null) {
            instance.unregisterConnectionListener(callback);
        }
    }

    /**
     * The address is checked before the service lookup. The method returns true once the call has
     * been handed to the service, not when the connection is made.
     */
    public boolean connectToDevice(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return false;
        }

        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when connect to the device ");
            return false;
        }
        if (instance != null) {
            instance.connectToDevice(macAddress);
        } else {
            LogUtils.e(TAG, "Call Instance is null when connect to device ");
            return false;
        }
        return true;
    }

    /**
     * Returns 3 when no service is available. isConnected relies on this being different from 2.
     */
    public int getDeviceConnectState(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when get device connect state.");
            return 3;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null when receive upgrade capability.");
            return 3;
        }
        return instance.getDeviceConnectState(address);
    }

    @Override
    public int getHeadsetState(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when get headset state.");
            return -1;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when get head set state.");
            return -1;
        }
        return instance.requestHeadsetState(address) ? 0 : -1;
    }

    /**
     * Returns the request result, not the functions. The key functions are stored by
     * onReceiveKeyFunctions.
     */
    public boolean getKeyFunctions(String address) {
        MultiDeviceService instance = null;
        if (serviceRef != null) {
            instance = serviceRef.get();
        } else {
            LogUtils.e(TAG, "Service reference is null, when get key function.");
            return false;
        }
        if (instance == null) {
            LogUtils.e(TAG, "Service is null, when get key functions.");
            return false;
        }
        return instance.requestKeyFunctions(address);
    }

    @Override
    public boolean onReceiveProtocolConfig(String address, List<ProtocolConfig> listConfig) {
        connectionStateManager.updateProtocolConfig(address, listConfig);
        return true;
    }

    @Override
    public boolean onReceiveData(String address, int dataType, Object object) {
        connectionStateManager.updateData(address, dataType, object);
        return true;
    }

    @Override
    public boolean onReceiveCommandInfo(String address, CommandInfo commandInfo) {
        connectionStateManager.updateCommandInfo(address, commandInfo);
        return true;
    }

    @Override
    public void onReceiveTransferResult(String address, TransferListener listener) {
        connectionStateManager.updateTransferResult(address, listener);
    }

    @Override
    public boolean onReceiveReportInfo(String address, ReportInfo reportInfo) {
        connectionStateManager.updateReportInfo(address, reportInfo);
        return true;
    }

    /**
     * Returns true only when a new name or version was tracked and saved. An empty name, an empty
     * version or a null context returns false.
     */
    public boolean saveDeviceName(String mac, String name, String version) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(version)) {
            return false;
        }
        if (null == context) {
            return false;
        }
        Pair<String, String> pair = ScreenUtils.getSavedNameAndVersion(context, mac);
        // nothing to save if the stored name and version are unchanged
        if (name.equals(pair.first) && version.equals(pair.second)) {
            return false;
        } else {
            AnalyticsTracker.trackDeviceVersion(mac, name, version);
            ScreenUtils.saveNameAndVersion(context, mac, name, version);
            return true;
        }
    }
}
