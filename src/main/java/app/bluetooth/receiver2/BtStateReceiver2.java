/*
 * Turns Bluetooth system broadcasts about headsets into updates of the shared DeviceInfo records
 * kept by DeviceInfoManager. onReceive only checks its arguments and queues a DispatchRunnable
 * carrying this receiver, the context and the intent on the broadcast executor, while
 * onReceiveAsync holds the per-action logic. Most device actions follow the same path: read the
 * device extra, skip LE-only addresses or swap them for their group partner, look up the
 * DeviceInfo and require a non-empty name, then write connection, battery, version or bond fields
 * onto that record. Each change is pushed to HeadsetCoreService through sendData under a numeric
 * message code, and battery levels and firmware versions are also written to preferences keyed by
 * device address.
 */
package app.bluetooth.receiver2;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.ota.VersionInfo;
import com.oplus.melody.btsdk.parcel.BluetoothAdapterStateInfo;
import com.oplus.melody.btsdk.settinglib.RenmeZoDeviceManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.headset.helper.DeviceUtils;
import app.headset.helper.HeadsetBatteryPrefs;
import app.headset.helper.HeadsetVersionPrefs;
import app.livedata.BluetoothHelper;
import app.livedata.MelodyThreads;
import app.bluetooth2.BtSdkManager;
import app.dispatch.DispatchRunnable;
import app.earphone2.BluetoothProfileStateManager;
import app.earphone2.BluetoothSettingLibManager;
import app.support.SupportConfigManager;
import bluetooth.util.BluetoothUtil;
import btsdk.util.BtsdkUtils;
import app.util.BitUtils;
import diagnosis.ProductConfig;
import util.AppContext;
import util.DeviceCheck;
import util.IntentUtils;
import util.Logger2;

/**
 * Holds no instance state of its own: every handler reads and writes DeviceInfo objects and
 * managers reached through singletons, so any receiver instance sees the same records.
 */
public class BtStateReceiver2 extends BroadcastReceiver {
    public static final int ZERO_STATE = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null checks come before anything that reads the intent, since the debug log below
        // calls intent.getAction() and would throw on a null intent.
        if (context == null || intent == null) {
            BtsdkUtils.logWarn("BtStateReceiver", "onReceive intent is null");
            return;
        }
        BtsdkUtils.logDebugError("BtStateReceiver", "onReceive " + intent.getAction(), null);
        // The broadcast is not handled inline; the receiver, context and intent are handed to the
        // Bluetooth broadcast executor, so handlers run in the order that executor runs them.
        MelodyThreads.BroadcastExecutors.btBroadcastExecutor.execute(new DispatchRunnable(this, context, intent, 1));
    }

    public void onReceiveAsync(Context context, Intent intent) {
        // A switch on a null String throws NullPointerException, so a missing action becomes "",
        // which matches no case and ends in default.
        String action = intent.getAction() != null ? intent.getAction() : "";

        if (Logger2.debugEnabled) {
            BtsdkUtils.logDebugError("BtStateReceiver", "m_bt_le.onReceiveAsync " + action
                    + ", haPermissions = " + BluetoothHelper.instance.hasBluetoothPermissions()
                    + ", getExtras = " + intent.getExtras(), null);
        }

        // Without Bluetooth permissions nothing else runs, not even SDK initialisation, so later
        // calls on the device objects are only reached with permissions granted.
        if (!BluetoothHelper.instance.hasBluetoothPermissions()) return;

        // Initialisation and LE info parsing run for every permitted broadcast, including actions
        // the switch ignores, so they happen before any handler touches the managers.
        BtSdkManager.InstanceHolder.INSTANCE.initialize(context);
        RenmeZoDeviceManager.getInstance().parseRenmeZoInfo(intent);

        DeviceInfoManager manager = DeviceInfoManager.getInstance();

        switch (action) {
            // Battery-level broadcast for a classic device; LE-only addresses, unknown devices and
            // unnamed devices are dropped before any level is read.
            case "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED":
                if (context == null) return;
                BluetoothDevice batteryChangedDevice = IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                if (batteryChangedDevice == null) return;

                String batDeviceAddr = batteryChangedDevice.getAddress();
                if (TextUtils.isEmpty(batDeviceAddr)) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBatteryLevelChanged address is empty");
                    return;
                }

                if (BluetoothUtil.isLeOnlyDevice(batDeviceAddr)) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBatteryLevelChanged isLeOnlyDevice");
                    return;
                }
                DeviceInfo batDeviceInfo = manager.getDeviceInfo(batteryChangedDevice);
                if (batDeviceInfo == null) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBatteryLevelChanged deviceInfo is null");
                    return;
                }
                String batDevice = batDeviceInfo.getDeviceName();
                if (TextUtils.isEmpty(batDevice)) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBatteryLevelChanged deviceName is empty");
                    return;
                }
                BtsdkUtils.logDebugMessage("BtStateReceiver", "handleBatteryLevelChanged name = " + Logger2.maskName(batDevice) + " , type = " + batDeviceInfo.getType() + " , isSupportSpp = " + batDeviceInfo.isSupportSpp());
                // Only type "N" or "S" records take this path, and only when the device has no SPP
                // support or its name passes isRealModel; for example an "N" device with SPP and a
                // name that fails isRealModel is ignored here.
                if (("N".equals(batDeviceInfo.getType()) || "S".equals(batDeviceInfo.getType())) && (!batDeviceInfo.isSupportSpp() || DeviceUtils.isRealModel(batDevice))) {
                    int batteryLevelMsg = BtsdkUtils.getBatteryLevel(batteryChangedDevice);
                    BtsdkUtils.logDebugMessage("BtStateReceiver", "m_bt_bat.handleBatteryLevelChanged " + Logger2.maskAddress(batDeviceAddr) + "(" + Logger2.maskName(batDevice) + ") level= " + batteryLevelMsg);
                    // Levels outside 1..100 are rejected before anything is stored, so a reading
                    // of 0 or -1 leaves the preferences and the record unchanged.
                    if (batteryLevelMsg < 1 || batteryLevelMsg > 100) {
                        BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBatteryLevelChanged battery exception , return");
                        return;
                    }
                    // The single system level is stored as the left bud's level and sent as a
                    // BatteryInfo of type 1, the left type.
                    HeadsetBatteryPrefs.setLeftBattery(context, batDeviceAddr, batteryLevelMsg);
                    notifyNameChanged(context, batDevice);
                    ArrayList<BatteryInfo> batteryInfo = new ArrayList<>();
                    batteryInfo.add(new BatteryInfo(1, batteryLevelMsg));
                    List<String> list = DeviceCheck.supportedNames;
                    // For one package and one device name the same level is also copied to the
                    // right bud, so the record ends with two entries of equal level; every other
                    // device gets only the left entry.
                    if ("com.coloros.oppopods".equals(context.getPackageName()) && "OPPO O-Free".equals(batDevice)) {
                        HeadsetBatteryPrefs.setRightBattery(context, batDeviceAddr, batteryLevelMsg);
                        batteryInfo.add(new BatteryInfo(2, batteryLevelMsg));
                    }
                    // The record's battery list is replaced outright with the new list, dropping
                    // any right or box entries it held before.
                    batDeviceInfo.setBatteryInfo(batteryInfo);
                    HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048590, batDeviceInfo));
                }
                break;

            case BluetoothDevice.ACTION_ACL_CONNECTED:
                handleAclConnected(intent, true);
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                handleAclConnected(intent, false);
                break;

            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                handleBondStateChanged(intent);
                break;

            case BluetoothAdapter.ACTION_STATE_CHANGED: {
                // A missing extra reads as 0, which matches neither STATE_ON nor STATE_OFF, so
                // only the stored state changes and nothing is sent.
                int blueState = IntentUtils.getIntExtra(intent, BluetoothAdapter.EXTRA_STATE, 0);
                BluetoothHelper.instance.bluetoothState.set(blueState);
                BtsdkUtils.logDebugMessage("BtStateReceiver", "onReceive: blueState:" + blueState);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        // Bit state is reset on each power-on before the new adapter state is
                        // sent.
                        BitUtils.resetState();
                        BluetoothAdapterStateInfo adapterSate = new BluetoothAdapterStateInfo(BluetoothAdapter.STATE_ON);
                        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048579, adapterSate));
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        BluetoothAdapterStateInfo adapterSateOff = new BluetoothAdapterStateInfo(BluetoothAdapter.STATE_OFF);
                        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048579, adapterSateOff));
                        // On power-off each known device record has all five connection fields set
                        // to 3, the same value handleAclConnected writes when an ACL link drops,
                        // so no record still shows a link once the adapter is off.
                        List<DeviceInfo> deviceInfos = manager.getDeviceInfoList();
                        for (DeviceInfo info : deviceInfos) {
                            info.setDeviceConnectState(3);
                            info.setDeviceAclConnectState(3);
                            info.setDeviceHeadsetConnectState(3);
                            info.setDeviceA2dpConnectState(3);
                            info.setDeviceRenmeZoConnectState(3);
                        }
                        break;
                }
                break;
            }

            // Binaural record profile changes only update the record's record-connection field;
            // the guards use break instead of return, which ends the handling the same way.
            case "android.bluetooth.binauralrecord.profile.action.CONNECTION_STATE_CHANGED": {
                if (context == null) {
                    return;
                }
                BluetoothDevice recordDevice = IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                if (recordDevice == null) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBinauralRecordConnectionStateChanged Device is null when receive connection state change.");
                    break;
                }
                String recordDeviceAddress = recordDevice.getAddress();
                if (TextUtils.isEmpty(recordDeviceAddress)) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBinauralRecordConnectionStateChanged address is empty");
                    break;
                }
                if (BluetoothUtil.isLeOnlyDevice(recordDeviceAddress)) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBinauralRecordConnectionStateChanged isLeOnlyDevice");
                    break;
                }
                DeviceInfo recordDeviceInfo = manager.getDeviceInfo(recordDevice);
                if (recordDeviceInfo == null) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBinauralRecordConnectionStateChanged deviceInfo is null!");
                    break;
                }
                String recordDeviceName = recordDeviceInfo.getDeviceName();
                if (TextUtils.isEmpty(recordDeviceName)) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBinauralRecordConnectionStateChanged name is empty, address = " + Logger2.maskAddress(recordDeviceAddress));
                    break;
                }
                // A missing state extra reads as Integer.MIN_VALUE, which is then passed to
                // mapConnectType like any other value.
                int recordState = IntentUtils.getIntExtra(intent, BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
                BtsdkUtils.logDebugMessage("BtStateReceiver", "handleBinauralRecordConnectionStateChanged state = " + recordState +
                        ", preState = " + IntentUtils.getIntExtra(intent, BluetoothProfile.EXTRA_PREVIOUS_STATE, Integer.MIN_VALUE) + ", address = " + Logger2.maskAddress(recordDeviceAddress));
                recordDeviceInfo.setDeviceBinauralRecordConnectState(DeviceUtils.mapConnectType(recordState));
                HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048676, recordDeviceInfo));
                break;
            }

            // Vendor AT events from the hands-free link; the command selects a handler, where
            // "+VDRV" carries firmware versions and "+VDBTY" carries battery levels, and any other
            // command falls through both checks.
            case BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT: {
                BluetoothDevice atDevice = IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                String atDeviceCmd = IntentUtils.getStringExtra(intent, BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
                BtsdkUtils.logDebugMessage("BtStateReceiver", "handleVendorSpecificHeadsetEvent command = " + atDeviceCmd);

                // The arguments are read from the extras and cast to Object[]; a value of another
                // type would throw ClassCastException here.
                Object[] atDeviceArgs = (Object[]) intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
                if (atDevice == null || atDeviceCmd == null || atDeviceArgs == null) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "parameter is invalid");
                    break;
                }
                String atDeviceAddress = atDevice.getAddress();
                if (TextUtils.isEmpty(atDeviceAddress)) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleVendorSpecificHeadsetEvent addr is empty");
                    break;
                }
                if (BluetoothUtil.isLeOnlyDevice(atDeviceAddress)) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleVendorSpecificHeadsetEvent isLeOnlyDevice");
                    break;
                }
                DeviceInfo atDeviceInfo = manager.getDeviceInfo(atDevice);
                if (atDeviceInfo == null) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleVendorSpecificHeadsetEvent deviceInfo is null");
                    break;
                }
                String atFriendlyName = atDeviceInfo.getDeviceName();
                if (TextUtils.isEmpty(atFriendlyName)) {
                    BtsdkUtils.logErrorMessage("BtStateReceiver", "handleVendorSpecificHeadsetEvent name is empty");
                    break;
                }
                // Version handling always leaves the case through the break at either end, so a
                // "+VDRV" event never reaches the battery branch below.
                if ("+VDRV".equals(atDeviceCmd)) {
                    List<VersionInfo> versionInfoList = new ArrayList<>();
                    // Parse the firmware versions reported by the AT command
                    if (BluetoothUtil.isLeOnlyDevice(atDevice.getAddress())) {
                        BtsdkUtils.logErrorMessage("Utils", "getVersionCodeByAT isLeOnlyDevice");
                    } else {
                        DeviceInfo versionDeviceInfo = manager.getDeviceInfo(atDevice);
                        if (versionDeviceInfo != null) {
                            try {
                                // An "N" record only counts when exactly seven arguments arrive;
                                // the seventh one, index 6, is taken as the left bud's version.
                                if ("N".equals(versionDeviceInfo.getType()) && atDeviceArgs.length == 7) {
                                    String version = String.valueOf(atDeviceArgs[6]);
                                    if (!TextUtils.isEmpty(version)) {
                                        versionInfoList.add(new VersionInfo(1, 2, version));
                                    }
                                } else if ("T1".equals(versionDeviceInfo.getType()) || "T2".equals(versionDeviceInfo.getType())) {
                                    // For "T1" and "T2" records the arguments become a
                                    // key-to-value map, and keys 9, 3 and 6 give the box, left and
                                    // right versions, each passed through padNumericString first.
                                    HashMap<Integer, Object> versionMap = DeviceUtils.parseAtArgsToMap(atDeviceArgs);
                                    if (!versionMap.isEmpty()) {
                                        String boxVersion = DeviceUtils.padNumericString(String.valueOf(versionMap.get(9)));
                                        String leftVersion = DeviceUtils.padNumericString(String.valueOf(versionMap.get(3)));
                                        String rightVersion = DeviceUtils.padNumericString(String.valueOf(versionMap.get(6)));
                                        // Empty results are skipped, so a reply that carries only
                                        // some parts yields a list with only those entries.
                                        if (!TextUtils.isEmpty(boxVersion)) {
                                            versionInfoList.add(new VersionInfo(3, 2, boxVersion));
                                        }
                                        if (!TextUtils.isEmpty(leftVersion)) {
                                            versionInfoList.add(new VersionInfo(1, 2, leftVersion));
                                        }
                                        if (!TextUtils.isEmpty(rightVersion)) {
                                            versionInfoList.add(new VersionInfo(2, 2, rightVersion));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while parsing is logged and swallowed; entries
                                // already added stay in the list and are stored below.
                                BtsdkUtils.logErrorWithThrowable("Utils", "getVersionInfoByAT throws Exception:", e);
                            }
                        }
                    }
                    if (Logger2.debugEnabled) {
                        BtsdkUtils.logDebugMessage("BtStateReceiver", "handleVendorSpecificHeadsetEvent AT version = " + versionInfoList);
                    }
                    // An empty list means nothing could be parsed; nothing is stored and no
                    // message is sent.
                    if (BtsdkUtils.isCollectionNullOrEmpty(versionInfoList)) {
                        BtsdkUtils.logErrorMessage("BtStateReceiver", "handleVendorSpecificHeadsetEvent versionInfoList is empty!");
                        break;
                    } else {
                        if (Logger2.debugEnabled) {
                            BtsdkUtils.logDebugMessage("BtStateReceiver", "handleVendorSpecificHeadsetEvent " + versionInfoList);
                        }
                        // Each version goes to HeadsetVersionPrefs under the device address plus a
                        // suffix picked by its type: 3 box, 1 left, 2 right. Other types are not
                        // stored, but they stay in the list sent below.
                        for (VersionInfo vInfo : versionInfoList) {
                            if (vInfo != null && !TextUtils.isEmpty(vInfo.getVersion())) {
                                if (vInfo.getDeviceType() == 3) {
                                    SharedPreferences preferences = HeadsetVersionPrefs.getPreferences();
                                    if (preferences == null) {
                                        BtsdkUtils.logErrorMessage("BtHeadsetVersionPreferences", "setHeadsetBoxVersion pref is null!");
                                        // A missing preferences object or editor skips only this
                                        // entry; the loop goes on with the next version and the
                                        // record is still updated.
                                        continue;
                                    }
                                    SharedPreferences.Editor editor = preferences.edit();
                                    if (editor == null) {
                                        BtsdkUtils.logErrorMessage("BtHeadsetVersionPreferences", "setHeadsetBoxVersion editor is null!");
                                        continue;
                                    }
                                    editor.putString(atDeviceAddress + "box_battery", vInfo.getVersion());
                                    // apply() writes the preference in the background, so the
                                    // value can be read back from the same preferences at once
                                    // while the disk write finishes later.
                                    editor.apply();
                                } else if (vInfo.getDeviceType() == 1) {
                                    SharedPreferences preferences = HeadsetVersionPrefs.getPreferences();
                                    if (preferences == null) {
                                        BtsdkUtils.logErrorMessage("BtHeadsetVersionPreferences", "setHeadsetLeftVersion pref is null!");
                                        continue;
                                    }
                                    SharedPreferences.Editor editor = preferences.edit();
                                    if (editor == null) {
                                        BtsdkUtils.logErrorMessage("BtHeadsetVersionPreferences", "setHeadsetLeftVersion editor is null!");
                                        continue;
                                    }
                                    editor.putString(atDeviceAddress + "left_battery", vInfo.getVersion());
                                    editor.apply();
                                } else if (vInfo.getDeviceType() == 2) {
                                    SharedPreferences preferences = HeadsetVersionPrefs.getPreferences();
                                    if (preferences == null) {
                                        BtsdkUtils.logErrorMessage("BtHeadsetVersionPreferences", "setHeadsetRightVersion pref is null!");
                                        continue;
                                    }
                                    SharedPreferences.Editor editor = preferences.edit();
                                    if (editor == null) {
                                        BtsdkUtils.logErrorMessage("BtHeadsetVersionPreferences", "setHeadsetRightVersion editor is null!");
                                        continue;
                                    }
                                    editor.putString(atDeviceAddress + "right_battery", vInfo.getVersion());
                                    editor.apply();
                                }
                            }
                        }
                        // The record's version list is replaced by the parsed list before it is
                        // sent, so receivers of the message see only this reply's versions.
                        atDeviceInfo.setVersionInfo(versionInfoList);
                        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048600, atDeviceInfo));
                        break;
                    }
                }
                if ("+VDBTY".equals(atDeviceCmd)) {
                    // The battery arguments become a key-to-value map where key 1 is left, 2 right
                    // and 3 box; getBatteryLevel gives the level for each key.
                    HashMap<Integer, Object> argsMap = DeviceUtils.parseAtArgsToMap(atDeviceArgs);
                    int leftBat = DeviceUtils.getBatteryLevel(argsMap, 1);
                    int rightBat = DeviceUtils.getBatteryLevel(argsMap, 2);
                    int boxBat = DeviceUtils.getBatteryLevel(argsMap, 3);
                    // A part counts as present only when its key is in the map; this decides which
                    // entries are sent, not which levels are stored.
                    boolean isLeftValid = argsMap.containsKey(1);
                    boolean isRightValid = argsMap.containsKey(2);
                    boolean isBoxValid = argsMap.containsKey(3);
                    if (Logger2.debugEnabled) {
                        BtsdkUtils.logDebugMessage("BtStateReceiver", "m_bt_bat.handleVendorSpecificHeadsetEvent, addr: " + Logger2.maskAddress(atDeviceAddress) + ", name: " + Logger2.maskName(atFriendlyName) + ", hasLeftLevel:" + isLeftValid + ", leftLevel: " + leftBat + ", hasRightLevel:" + isRightValid + ", rightLevel: " + rightBat + ", hasBoxLevel:" + isBoxValid + ", boxLevel: " + boxBat);
                    }
                    // All three levels are written to preferences whether or not their key was
                    // present, so an absent part stores whatever getBatteryLevel returns for it.
                    HeadsetBatteryPrefs.setBoxBattery(context, atDeviceAddress, boxBat);
                    HeadsetBatteryPrefs.setLeftBattery(context, atDeviceAddress, leftBat);
                    HeadsetBatteryPrefs.setRightBattery(context, atDeviceAddress, rightBat);

                    notifyNameChanged(context, atFriendlyName);

                    // Only present parts enter the list, so a reply with left and right but no box
                    // replaces the record's list with two entries.
                    ArrayList<BatteryInfo> batteryInfo = new ArrayList<>(3);
                    if (isLeftValid) {
                        // createBatteryInfo takes the charging flag from the cached entry of the
                        // same type, so a new level never clears a known charging state.
                        batteryInfo.add(createBatteryInfo(1, leftBat, atDeviceInfo.getBatteryInfo()));
                    }
                    if (isRightValid) {
                        batteryInfo.add(createBatteryInfo(2, rightBat, atDeviceInfo.getBatteryInfo()));
                    }
                    if (isBoxValid) {
                        batteryInfo.add(createBatteryInfo(3, boxBat, atDeviceInfo.getBatteryInfo()));
                    }
                    atDeviceInfo.setBatteryInfo(batteryInfo);
                    HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048589, atDeviceInfo));
                }
                break;
            }

            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                // Some hands-free state broadcasts are filtered out by BluetoothUtil before they
                // reach the shared connection handler.
                if (BluetoothUtil.shouldIgnoreHfpReceiver(intent)) {
                    return;
                }
                handleConnectionStateChanged(context, intent, BluetoothProfile.HEADSET);
                break;

            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                handleConnectionStateChanged(context, intent, BluetoothProfile.A2DP);
                break;

            case BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED:
                handleConnectionStateChanged(context, intent, BluetoothProfile.LE_AUDIO);
                break;

            // A vendor broadcast whose name extra carries a flag that picks a handler; flags other
            // than the three below are only logged.
            case "oplus.bluetooth.device.action.NOTIFY_ERA_APP_CONNECT_SHOW":
                String nameOplus = IntentUtils.getStringExtra(intent, BluetoothDevice.EXTRA_NAME);
                BtsdkUtils.logDebugError("BtStateReceiver", "m_bt_le.OPLUS_ACTION_NOTIFY_ERA_APP_CONNECT_SHOW, flag: " + nameOplus + ", intent: " + intent, null);
                if ("br_auth_bond".equals(nameOplus)) {
                    // "br_auth_bond" reuses the bond handler, which reads the bond state extras
                    // from this intent.
                    handleBondStateChanged(intent);
                } else if ("br_disconnect_0x1a".equals(nameOplus)) {
                    // "br_disconnect_0x1a" is handled as an ACL connect event, not a disconnect.
                    handleAclConnected(intent, true);
                } else if ("br_lea_switch".equals(nameOplus)) {
                    BluetoothDevice leBrSwitchDevice = IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                    if (leBrSwitchDevice == null) {
                        BtsdkUtils.logWarn("BtStateReceiver", "handleLeBrSwitchChanged Device is null when receive acl connected.");
                        return;
                    }
                    String leBrSwitchAddr = leBrSwitchDevice.getAddress();
                    if (BluetoothUtil.isLeOnlyDevice(leBrSwitchAddr)) {
                        BtsdkUtils.logWarn("BtStateReceiver", "handleLeBrSwitchChanged isLeOnlyDevice = true! " + Logger2.maskAddress(leBrSwitchAddr));
                        return;
                    }
                    DeviceInfo leBrSwitchDeviceInfo = manager.getDeviceInfo(leBrSwitchAddr);
                    if (leBrSwitchDeviceInfo == null) {
                        BtsdkUtils.logWarn("BtStateReceiver", "handleLeBrSwitchChanged deviceInfo is null! " + Logger2.maskAddress(leBrSwitchAddr));
                        return;
                    }
                    BtsdkUtils.logDebugMessage("BtStateReceiver", "m_bt_le.OPLUS_ACTION_NOTIFY_ERA_APP_CONNECT_SHOW.handleLeBrSwitchChanged, addr: " + Logger2.maskAddress(leBrSwitchAddr));

                    // The switch flag is set now and cleared five seconds later by the scheduled
                    // task; while it is set, handleAclConnected filters out every ACL event for
                    // this record.
                    leBrSwitchDeviceInfo.setLeBrSwitch(true);
                    ScheduledExecutorService scheduledExecutor = MelodyThreads.ScheduledExecutors.scheduledExecutor;
                    // A profile connecting through handleConnectionStateChanged clears the flag
                    // earlier, so this timer only clears a switch that never completed; it
                    // captures the same record and clears it even if that already happened.
                    scheduledExecutor.schedule(() -> leBrSwitchDeviceInfo.setLeBrSwitch(false), 5, TimeUnit.SECONDS);

                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a fresh BatteryInfo for a part and copies mCharging from the cached entry of that
     * type when there is one. For example, a cached left entry that is charging and a new left
     * level of 80 give BatteryInfo(1, 80) still marked as charging. A null or empty cache gives an
     * entry with the default charging value.
     */
    public final BatteryInfo createBatteryInfo(int type, int level, List<BatteryInfo> mBatInfo) {
        BatteryInfo old = findBatteryInfoByType(mBatInfo, type);
        BatteryInfo newBat = new BatteryInfo(type, level);
        if (old != null) {
            newBat.mCharging = old.mCharging;
        }
        return newBat;
    }

    /** The cached entry of the battery type (1 left, 2 right, 3 box), or null. */
    private static BatteryInfo findBatteryInfoByType(List<BatteryInfo> batteryInfos, int type) {
        if (batteryInfos != null) {
            for (BatteryInfo info : batteryInfos) {
                if (info != null && info.mDeviceType == type) {
                    return info;
                }
            }
        }
        return null;
    }

    /** Logs the device whose battery levels were just stored (the name is masked). */
    private static void notifyNameChanged(Context context, String deviceName) {
        BtsdkUtils.logDebugMessage("BtStateReceiver", "battery stored for " + Logger2.maskName(deviceName) + " in " + context.getPackageName());
    }

    /**
     * Shared handler for hands-free, A2DP and LE audio state changes. It updates the profile field
     * of the record and sends a profile-specific message, then, when a profile newly connects,
     * asks HeadsetCoreService to open SPP if the product supports it, or on certain disconnects
     * reports the loss and disconnects the core service. The profile argument is expected to be
     * one of these three; any other value skips the switch with an empty source and still runs the
     * tail.
     */
    public final void handleConnectionStateChanged(Context context, Intent intent, int profile) {
        BluetoothDevice device = IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
        if (device == null) {
            BtsdkUtils.logErrorMessage("BtStateReceiver", "handleConnectionStateChanged Device is null when receive connection state change.");
            return;
        }
        String baseAddress = device.getAddress();

        // An LE-only address is swapped for the other device of its group, so the record is always
        // looked up under that device; baseAddress keeps the address from the broadcast and is
        // still used for the per-address LE state.
        if (BluetoothUtil.isLeOnlyDevice(baseAddress)) {
            device = BluetoothUtil.getGroupOtherDevice(baseAddress);
            if (device == null) {
                BtsdkUtils.logErrorMessage("BtStateReceiver", "handleConnectionStateChanged mainDevice is null when receive connection state change.");
                return;
            }
        }

        String source = "";
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        DeviceInfo deviceInfo = manager.getDeviceInfo(device);
        if (deviceInfo == null) {
            BtsdkUtils.logErrorMessage("BtStateReceiver", "handleConnectionStateChanged deviceInfo is null!");
            return;
        }
        String deviceName = deviceInfo.getDeviceName();
        if (TextUtils.isEmpty(deviceName)) {
            BtsdkUtils.logErrorMessage("BtStateReceiver", "handleConnectionStateChanged name is empty, return!");
            return;
        }
        // Missing state extras read as Integer.MIN_VALUE, which equals none of the profile states
        // tested below.
        int state = IntentUtils.getIntExtra(intent, BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
        int preState = IntentUtils.getIntExtra(intent, BluetoothProfile.EXTRA_PREVIOUS_STATE, Integer.MIN_VALUE);

        // The three profile flags are read before this event updates the record; they decide
        // whether another profile still holds the device.
        BluetoothProfileStateManager profileStateManager = BluetoothProfileStateManager.getInstance(context);
        boolean a2dpConnected = profileStateManager.isA2dpConnected(device);
        boolean headsetConnected = profileStateManager.isHeadsetConnected(device);
        boolean renmeZoConnected = profileStateManager.isRenmeZoConnected(device);

        if (Logger2.debugEnabled) {
            BtsdkUtils.logDebugMessage("BtStateReceiver", "handleConnectionStateChanged profile = " + profile + ", state = " + state + ", preState = " + preState
                    + ", isLeBrSwitch = " + deviceInfo.isLeBrSwitch() + ", isA2dpConnected = " + a2dpConnected + ", isHeadsetConnected = " + headsetConnected + ", isRenmeZoConnected = " + renmeZoConnected);
        }

        switch (profile) {
            case BluetoothProfile.A2DP:
                deviceInfo.setDeviceA2dpConnectState(DeviceUtils.mapConnectType(state));
                // On an A2DP connect the LE/BR switch flag is cleared and the product type set to
                // 101, and HeadsetCoreService is told to disconnect this address.
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    deviceInfo.setLeBrSwitch(false);
                    deviceInfo.setProductType(101);
                    HeadsetCoreService.Holder.INSTANCE.disconnectDevice(device.getAddress());
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    // A drop straight from connecting counts as a failed A2DP connect: error state
                    // 2 is set and the failure message is sent before the regular A2DP message.
                    if (preState == BluetoothProfile.STATE_CONNECTING) {
                        BtsdkUtils.logErrorMessage("BtStateReceiver", "handleConnectionStateChanged a2dp connect failed");
                        deviceInfo.setConnectErrorState(2);
                        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048613, deviceInfo));
                    }
                }
                HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048595, deviceInfo));
                // When A2DP drops while the hands-free profile is still connected, the handler
                // stops here, so neither the SPP connect nor the disconnect tail runs.
                if (state == BluetoothProfile.STATE_DISCONNECTED && headsetConnected) {
                    return;
                }
                source = "A2DP";
                break;

            case BluetoothProfile.HEADSET:
                // Hands-free mirrors the A2DP branch without the core-service disconnect; on a
                // failed connect it also overrides the mapped state with 5.
                deviceInfo.setDeviceHeadsetConnectState(DeviceUtils.mapConnectType(state));
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    deviceInfo.setLeBrSwitch(false);
                    deviceInfo.setProductType(101);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    if (preState == BluetoothProfile.STATE_CONNECTING) {
                        BtsdkUtils.logErrorMessage("BtStateReceiver", "handleConnectionStateChanged headset connect failed");
                        deviceInfo.setConnectErrorState(3);
                        deviceInfo.setDeviceHeadsetConnectState(5);
                        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048613, deviceInfo));
                    }
                }
                HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048594, deviceInfo));
                // A hands-free drop while A2DP is still connected ends here in the same way,
                // leaving SPP and the record's other fields untouched.
                if (state == BluetoothProfile.STATE_DISCONNECTED && a2dpConnected) {
                    return;
                }
                source = "HEADSET";
                break;
            case BluetoothProfile.LE_AUDIO:
                String renmeZoAddr = device.getAddress();

                // When LE is open for the address, a disconnect schedules an EarphoneManager task
                // for that address one second later.
                if (BluetoothUtil.isRenmeZoOpen(renmeZoAddr)) {
                    if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        BtsdkUtils.logInfoWithAddress("BtStateReceiver", "m_bt_le.m_bt_bat.handleConnectionStateChanged.getBatteryInfo ", renmeZoAddr);
                        ScheduledExecutorService service = MelodyThreads.ScheduledExecutors.scheduledExecutor;
                        service.schedule(new EarphoneManager(renmeZoAddr, 0), 1, TimeUnit.SECONDS);
                    }
                }

                // LE state is recorded per address using the broadcast's own address, so each
                // device of a group keeps its own entry in the record.
                deviceInfo.setDeviceRenmeZoConnectState(baseAddress, DeviceUtils.mapConnectType(state));
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    deviceInfo.setLeBrSwitch(false);
                    deviceInfo.setProductType(102);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    if (preState == BluetoothProfile.STATE_CONNECTING) {
                        BtsdkUtils.logErrorMessage("BtStateReceiver", "handleConnectionStateChanged le audio connect failed");
                        deviceInfo.setConnectErrorState(5);
                        deviceInfo.setDeviceRenmeZoConnectState(baseAddress, 5);
                        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048613, deviceInfo));
                    }
                    // If the group's LE link is gone, the init-command flag is cleared; the ACL
                    // state is set to 3 only when neither hands-free nor A2DP is connected and no
                    // LE/BR switch is in progress, since in those cases the classic link may still
                    // be up.
                    if (!renmeZoConnected) {
                        deviceInfo.setInitCmdCompleted(false);
                        if (headsetConnected || a2dpConnected) {

                        } else if (deviceInfo.isLeBrSwitch()) {

                        } else {
                            deviceInfo.setDeviceAclConnectState(3);
                        }
                    }
                }
                HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048596, deviceInfo));

                source = "LE_AUDIO";
                break;
        }
        // isLeOpen is read for the resolved device's address, which for an LE-only broadcast is
        // the group partner, not baseAddress.
        boolean isLeOpen = BluetoothUtil.isRenmeZoOpen(device.getAddress());
        if (Logger2.debugEnabled) {
            BtsdkUtils.logDebugMessage("BtStateReceiver", "m_bt_le.handleConnectionStateChanged, " + source + "[" + profile
                    + "], baseAddr: " + Logger2.maskAddress(baseAddress) + ", addr: " + Logger2.maskAddress(device.getAddress()) + ", name: " + Logger2.maskName(deviceName) + ", state: " + state + ", preState: " + preState
                    + ", conState = " + deviceInfo.getDeviceConnectState() + ", devstate: " + HeadsetCoreService.Holder.INSTANCE.getDeviceState(device.getAddress())
                    + ", aclState = " + deviceInfo.getDeviceAclConnectState()
                    + ", isLeOpen: " + isLeOpen + ", isLeConn: " + renmeZoConnected);
        }

        // Only a move into connected from another state triggers SPP; a repeated connected event
        // with preState already connected does nothing here.
        if (state == BluetoothProfile.STATE_CONNECTED && preState != BluetoothProfile.STATE_CONNECTED) {
            long delay = 0;
            // An A2DP connect delays the SPP request by 300 ms; hands-free and LE audio post it
            // with no delay.
            if (profile == BluetoothProfile.A2DP) {
                delay = 300;
            }
            //检查配置. 如果支持SPP, 连接SPP.
            ProductConfig productConfig = SupportConfigManager.SingletonHolder.INSTANCE.findDeviceByAddress(device.getAddress());
            // The SPP connect is only requested when the product config found for this address
            // says it supports SPP; it is posted as message 2 carrying the address on the core
            // service's handler.
            if (productConfig != null && productConfig.getSupportSpp()) {
                HeadsetCoreService headsetCoreService = HeadsetCoreService.Holder.INSTANCE;
                String connectAddress = device.getAddress();
                if (headsetCoreService.handler == null) {
                    BtsdkUtils.logErrorMessage("HeadsetCoreService", "connectToDevice: work handler is null");
                } else {
                    BtsdkUtils.logWarnWithAddress("HeadsetCoreService", "m_bt_le.connectToDevice: MSG_CONNECT_TO_DEVICE, delayTime: " + delay, connectAddress);
                    Handler handler = headsetCoreService.handler;
                    handler.sendMessageDelayed(handler.obtainMessage(2, connectAddress), delay);
                }
            } else {
                BtsdkUtils.logErrorMessage("BtStateReceiver", "checkThenConnect " + Logger2.maskAddress(device.getAddress()) + " do not support spp , do not connect ");
            }
        } else if (state == BluetoothProfile.STATE_DISCONNECTED
                && (!(profile == BluetoothProfile.LE_AUDIO || isLeOpen)
                || (profile == BluetoothProfile.LE_AUDIO && isLeOpen && !renmeZoConnected))) {
            // This runs on a disconnect of hands-free or A2DP while LE is closed for the device,
            // or of LE audio while LE is open and the group is no longer connected. For example,
            // an A2DP drop with LE open, or an LE audio drop with LE closed, skips this block.
            HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048615, deviceInfo));
            HeadsetCoreService.Holder.INSTANCE.disconnectDevice(device.getAddress());
            BtsdkUtils.logVerbose("BtStateReceiver", "handleConnectionStateChanged STATE_DISCONNECTED disconnect, device = " + Logger2.maskName(deviceName) + ", addr = " + Logger2.maskAddress(device.getAddress()));
            // After an LE audio loss the LE info broadcast for the address is requested again.
            if (profile == BluetoothProfile.LE_AUDIO) {
                RenmeZoDeviceManager.getInstance().requestRenmeZoInfoBroadcast(device.getAddress());
            }
        }
    }

    /**
     * Records ACL link changes for the group's main device after filtering out events that would
     * clash with a connection already under way. isConnected comes from the action: true for
     * connect events and the "br_disconnect_0x1a" flag, false for disconnects.
     */
    public final void handleAclConnected(Intent intent, boolean isConnected) {
        BluetoothDevice device = IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
        // The transport extra defaults to 0 when missing; 1 is BR/EDR and 2 is LE in the
        // platform's TRANSPORT constants.
        int transport = IntentUtils.getIntExtra(intent, "android.bluetooth.device.extra.TRANSPORT", 0);

        if (device == null) {
            BtsdkUtils.logErrorMessage("BtStateReceiver", "Device is null when receive acl connected.");
            return;
        }
        String baseAddress = device.getAddress();
        String addr = device.getAddress();

        // As in the profile handler, an LE-only address is replaced by its group partner, and addr
        // follows the replacement while baseAddress keeps the original.
        if (BluetoothUtil.isLeOnlyDevice(addr)) {
            device = BluetoothUtil.getGroupOtherDevice(addr);
            if (device == null) {
                BtsdkUtils.logErrorMessage("BtStateReceiver", "mainDevice is null when receive acl connected.");
                return;
            }
            addr = device.getAddress();
        }
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        DeviceInfo deviceInfo = manager.getDeviceInfo(device);
        if (deviceInfo == null) {
            BtsdkUtils.logErrorMessage("BtStateReceiver", "handleAclConnected set deviceInfo failed! " + Logger2.maskAddress(addr));
            return;
        }

        String deviceName = deviceInfo.getDeviceName();
        if (TextUtils.isEmpty(deviceName)) {
            BtsdkUtils.logErrorMessage("BtStateReceiver", "handleAclConnected name is empty, return! " + Logger2.maskAddress(addr));
            return;
        }

        // A connect for a device that is not bonded only sets the ACL state to 2 and sends
        // nothing.
        if (isConnected && BluetoothHelper.instance.getBondState(device) != BluetoothDevice.BOND_BONDED) {
            BtsdkUtils.logErrorMessage("BtStateReceiver", "handleAclConnected device not bond name = " + Logger2.maskName(deviceName));
            deviceInfo.setDeviceAclConnectState(2);
            return;
        }

        boolean isLeOpen = BluetoothUtil.isRenmeZoOpen(addr);
        boolean isConRenmeZo = BluetoothProfileStateManager.getInstance(AppContext.context).isRenmeZoConnected(device);

        // Because && binds tighter than ||, the event is dropped when LE is closed and the
        // transport is LE, when an LE/BR switch is pending, or when LE is open and either the
        // transport is BR/EDR or one of the state checks matches. The literal 2 equals
        // BluetoothProfile.STATE_CONNECTED. For example, with LE open, a connect over LE on a
        // record whose ACL, overall, hands-free and A2DP states are not 2 passes through.
        if (!isLeOpen && transport == 2 || deviceInfo.isLeBrSwitch()
                || ((isLeOpen && (transport == 1
                || (deviceInfo.getDeviceAclConnectState() == 2 && isConnected) //当前为连接ACL时, 如果已经开始连接, 需要过滤
                || (deviceInfo.getDeviceConnectState() == 2 && isConnected) //当前为连接ACL时, 如果已经开始连接, 需要过滤
                || (deviceInfo.getDeviceAclConnectState() == 2 && !isConnected && isConRenmeZo) //当前为断开ACL时, 如果已经开起断开流程, 需要过滤
                || (deviceInfo.getDeviceHeadsetConnectState() == 2 && isConnected) //当前为连接ACL时, 如果已经开启连接HFP.需要过滤.
                || (deviceInfo.getDeviceA2dpConnectState() == 2 && isConnected) //当前为连接ACL时, 如果已经开启连接A2DP.需要过滤.
        )))) {
            BtsdkUtils.logWarn("BtStateReceiver", "m_bt_le.handleAclConnected, return, isLeBrSwitch = " + deviceInfo.isLeBrSwitch() + ", isConnected = " + isConnected +
                    ", action = " + intent.getAction() + ", transport = " + transport +
                    ", baseAddr = " + Logger2.maskAddress(baseAddress) + ", addr = " + Logger2.maskAddress(addr) + ", isLeOpen = " + isLeOpen +
                    ", aclState = " + deviceInfo.getDeviceAclConnectState() + ", conState = " + deviceInfo.getDeviceConnectState() +
                    ", hfpState = " + deviceInfo.getDeviceHeadsetConnectState() + ", a2dpState = " + deviceInfo.getDeviceA2dpConnectState() +
                    ", leState = " + deviceInfo.isRenmeZoProfileConnected() + ", isRenmeZoConnected = " + isConRenmeZo);
            // A dropped connect over LE while LE is open still marks the ACL state as 2, so later
            // connect events for this record hit the ACL filter above.
            if (isConnected && isLeOpen && transport == 2) {
                deviceInfo.setDeviceAclConnectState(2);
            }
            return;
        }

        if (Logger2.debugEnabled) {
            BtsdkUtils.logDebugMessage("BtStateReceiver", "m_bt_le.handleAclConnected, isLeBrSwitch = " + deviceInfo.isLeBrSwitch() + ", connected = " + isConnected +
                    ", action = " + intent.getAction() + ", transport = " + transport +
                    ", baseAddr = " + Logger2.maskAddress(baseAddress) + ", addr = " + Logger2.maskAddress(addr) + ", isLeOpen = " + isLeOpen +
                    ", aclState = " + deviceInfo.getDeviceAclConnectState() + ", conState = " + deviceInfo.getDeviceConnectState() +
                    ", hfpState = " + deviceInfo.getDeviceHeadsetConnectState() + ", a2dpState = " + deviceInfo.getDeviceA2dpConnectState() +
                    ", leState = " + deviceInfo.isRenmeZoProfileConnected() + ", isRenmeZoConnected = " + isConRenmeZo);
        }
        // The written values match the ones this class uses elsewhere: STATE_CONNECTED (2) for a
        // live link and 3 for a lost one.
        if (isConnected) {
            deviceInfo.setDeviceAclConnectState(BluetoothProfile.STATE_CONNECTED);
        } else {
            deviceInfo.setDeviceAclConnectState(3);
        }
        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048593, deviceInfo));
    }

    /**
     * Stores the new bond state and sends it, reports a failed bond, starts a connect once bonded,
     * and on unbonding drops the cached LE device and marks its LE audio as lost. LE-only
     * addresses and devices without a record are ignored.
     */
    public final void handleBondStateChanged(Intent intent) {
        BluetoothDevice device = IntentUtils.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
        if (device == null) {
            BtsdkUtils.logErrorMessage("BtStateReceiver", "handleBondStateChanged device is null when receive bond state change.");
            return;
        }
        String address = device.getAddress();
        if (BluetoothUtil.isLeOnlyDevice(address)) {
            BtsdkUtils.logWarn("BtStateReceiver", "handleBondStateChanged isLeOnlyDevice, return. " + Logger2.maskAddress(address));
            return;
        }

        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(device);
        if (deviceInfo == null) {
            BtsdkUtils.logErrorWithAddress("BtStateReceiver", "handleBondStateChanged bond set device info failed, return. ", device.getAddress());
            return;
        }

        // Both bond states default to BOND_NONE when missing, and the reason defaults to -1, which
        // never equals 6.
        int state = IntentUtils.getIntExtra(intent, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        int previousBondState = IntentUtils.getIntExtra(intent, BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
        int bondReason = IntentUtils.getIntExtra(intent,
                "android.bluetooth.device.extra.REASON",
                -1);
        BtsdkUtils.logDebugMessage("BtStateReceiver", "m_bt_le.handleBondStateChanged, addr: " + Logger2.maskAddress(address) + ", preBondState: " + previousBondState + ", bondState: " + state + ", bondReason: " + bondReason);

        // The bond state is stored and sent before any failure or connect handling, so receivers
        // see the new state first.
        deviceInfo.setDeviceBondState(state);
        HeadsetCoreService headsetCoreService = HeadsetCoreService.Holder.INSTANCE;
        headsetCoreService.sendData(new BluetoothReceiveData<>(1048633, deviceInfo));

        // Because && binds tighter than ||, this counts as a failure when the bond drops to none
        // either right after bonding or, for an LE device, with reason 6. For example, going from
        // bonded to none with reason -1 is not a failure. A failure sets error state 1 and sends
        // two messages.
        if (state == BluetoothDevice.BOND_NONE && (previousBondState == BluetoothDevice.BOND_BONDING || (BluetoothUtil.isRenmeZoDevice(device)) && bondReason == 6)) {
            BtsdkUtils.logErrorWithAddress("BtStateReceiver", "handleBondStateChanged create bond failed", address);
            deviceInfo.setConnectErrorState(1);
            headsetCoreService.sendData(new BluetoothReceiveData<>(1048613, deviceInfo));
            headsetCoreService.sendData(new BluetoothReceiveData<>(1048615, deviceInfo));
        }
        // Once bonded, the device is fetched again from the default adapter by address and handed
        // to BluetoothSettingLibManager to connect.
        if (state == BluetoothDevice.BOND_BONDED && !TextUtils.isEmpty(address)) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(address);
            if (remoteDevice != null) {
                BluetoothSettingLibManager.INSTANCE.connectDevice(remoteDevice);
            } else {
                BtsdkUtils.logDebugMessage("BtStateReceiver", "handleBondStateChanged not find this device, connect fail");
            }
        }

        if (state == BluetoothDevice.BOND_NONE) {
            BtsdkUtils.logInfoWithAddress("BtStateReceiver", "m_bt_le.handleBondStateChanged, unbound: preState:" + previousBondState, address);
            RenmeZoDeviceManager renmeZoDeviceManager = RenmeZoDeviceManager.getInstance();
            // Drop the cached LE device of the unbonded address and mark its LE audio as disconnected
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                BtsdkUtils.logErrorWithAddress("m_bt_le.RenmeZoDeviceManager", "resetLeDevice addr is error, ", address);
            } else {
                // Only an address that passes checkBluetoothAddress and has a cached LE device is
                // reset; otherwise nothing more happens.
                RenmeZoDeviceManager.LeDevice leDevice = renmeZoDeviceManager.findDevice(address);
                if (leDevice != null) {
                    BtsdkUtils.logWarn("m_bt_le.RenmeZoDeviceManager", "resetLeDevice, remove " + leDevice);
                    // The LE device is removed both from the devices collection and through
                    // removeDevice, keyed by its own address.
                    renmeZoDeviceManager.devices.remove(leDevice.getDeviceAddress(), leDevice);
                    renmeZoDeviceManager.removeDevice(leDevice.getDeviceAddress());
                    // The reset goes to the record of the group's main address, where the LE state
                    // is set to 3 both for the record and, when the sub address is a valid
                    // Bluetooth address, for the sub address's own entry.
                    DeviceInfo leDeviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(RenmeZoDeviceManager.LeDevice.mainAddressOf(leDevice));
                    if (leDeviceInfo != null) {
                        BtsdkUtils.logWarn("m_bt_le.RenmeZoDeviceManager", "resetLeDevice.setDeviceRenmeZoConnectState " + leDevice);
                        leDeviceInfo.setDeviceRenmeZoConnectState(3);
                        if (BluetoothAdapter.checkBluetoothAddress(RenmeZoDeviceManager.LeDevice.subAddressOf(leDevice))) {
                            leDeviceInfo.setDeviceRenmeZoConnectState(RenmeZoDeviceManager.LeDevice.subAddressOf(leDevice), 3);
                        }
                        // The LE audio message is sent only when a record for the main address
                        // exists, so a cached LE device without a record is removed silently.
                        headsetCoreService.sendData(new BluetoothReceiveData<>(1048596, leDeviceInfo));
                    }
                }
            }
        }
    }

}
