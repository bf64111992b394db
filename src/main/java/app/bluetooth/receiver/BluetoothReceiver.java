/*
 * Reacts to system Bluetooth broadcasts and to custom BLE scan broadcasts, deciding when to show
 * the privacy statement or the Bluetooth permission page and when to register or unregister the
 * RSSI discovery policy. onReceive only checks its arguments and logs, then queues an
 * ActionRunnable holding this receiver, the context and the intent on the BLE broadcast executor,
 * while onReceiveAsync dispatches by action. Profile connection changes go through
 * handleConnectionStateChanged, and scan and adapter-state events may end in
 * checkPermissionsAndStatement. Shared state lives in MelodyPreferences (statement accepted, exit
 * limit, permission check count) and in singletons such as BluetoothHelper, RssiDetectHelper and
 * WhitelistRepository.
 */
package app.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.bluetooth.service.BluetoothServiceBase;
import app.dispatch.ActionRunnable;
import app.zaldario.WhitelistRepository;
import app.helper.MelodyPreferences;
import app.helper.StatementNavigationUtils;
import app.livedata.BluetoothHelper;
import app.livedata.MelodyThreads;
import app.livedata.MessengerServerHelper;
import app.melody.rssi.RssiDetectHelper;
import util.ActivityCallbacks;
import app.task.SwitchRunnable;
import app.ui.PreferenceUtils;
import ble.rssi.EarphoneDevice;
import ble.rssi.ScanResultParser;
import bluetooth.util.BluetoothUtil;
import btsdk.util.BtsdkUtils;
import diagnosis.ProductConfig;
import app.util.ByteArrays;
import ge.ActivityLauncher;
import logging.LogBuilder;
import util.AppContext;
import util.DeviceCheck;
import util.IntentUtils;
import util.Logger2;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BluetoothReceiver extends BroadcastReceiver {

    /**
     * Picks between the permission page and the statement screen: with basic functions accepted it
     * opens the permission page until the background check count reaches its limit, otherwise it
     * goes to the statement branch below.
     */
    public final void checkPermissionsAndStatement() {
        // A device-level rejection ends the method before anything else, including the counter
        // update.
        if (DeviceCheck.isRejectDialog(AppContext.context)) {
            Logger2.log(6, "BluetoothBroadcastReceiver", "checkRequestPrivateStatementAndBtPermissions isRejectDialog return");
            return;
        }
        if (MelodyPreferences.isBasicFunctionsAccepted()) {
            if (MelodyPreferences.isBtPermissionCheckCountOverLimit()) {
                Logger2.i("BluetoothBroadcastReceiver", "checkRequestPrivateStatementAndBtPermissions: check permission count exceed max!");
                return;
            }
            // The count is read before being incremented, so the log shows the old value: a stored
            // 2 is written back as 3 but logged as count=2.
            int intValue = MelodyPreferences.getPrivacyValue("bt_permission_checkcount_from_bg", 0).intValue();
            MelodyPreferences.setBtPermissionCheckCountFromBg(intValue + 1);
            Logger2.i("BluetoothBroadcastReceiver", "checkRequestPrivateStatementAndBtPermissions count=" + intValue);
            ActivityLauncher.launchPermissionPage(AppContext.context);
            return;
        }
        // Reached only when basic functions are not accepted, so in practice the exit-limit flag
        // alone decides here; the statement is opened only when that limit has not been reached.
        if (MelodyPreferences.isBasicFunctionsAccepted() || MelodyPreferences.isStatementExitTimesReached()) {
            Logger2.i("BluetoothBroadcastReceiver", "checkRequestPrivateStatementAndBtPermissions: isUserExitStatement = true!");
        } else {
            Logger2.i("BluetoothBroadcastReceiver", "checkRequestPrivateStatementAndBtPermissions jumpToStatementActivity");
            StatementNavigationUtils.jumpToStatementActivity(AppContext.context);
        }
    }

    /**
     * Shared handler for LE audio, headset and A2DP connection-state broadcasts. It drops the
     * event on incompatible or unsupported platforms, on a missing device extra, or on an empty
     * name or address, then requires the device to pass the whitelist; only a connected device
     * whose user has neither accepted nor exited the statement too often triggers the statement
     * screen.
     */
    public final void handleConnectionStateChanged(Intent intent) {
        if (DeviceCheck.isColorOsIncompatible()) {
            Logger2.w("BluetoothBroadcastReceiver", "handleConnectionStateChanged: Incompatible app for coloros");
            return;
        }
        if (DeviceCheck.isAppNotSupported(AppContext.context)) {
            Logger2.i("BluetoothBroadcastReceiver", "handleConnectionStateChanged , app not support , return");
            return;
        }
        BluetoothDevice bluetoothDevice = (BluetoothDevice) IntentUtils.getParcelableExtra(intent, "android.bluetooth.device.extra.DEVICE", BluetoothDevice.class);
        if (bluetoothDevice == null) {
            Logger2.log(6, "BluetoothBroadcastReceiver", "Device is null when receive connection state change.");
            return;
        }
        // The name comes from BluetoothHelper rather than straight from the device; a null or
        // empty result stops here, so unnamed devices never reach the whitelist lookup.
        String deviceName = BluetoothHelper.instance.getDeviceName(bluetoothDevice);
        if (TextUtils.isEmpty(deviceName)) {
            Logger2.log(6, "BluetoothBroadcastReceiver", "device name is empty ... ");
            return;
        }
        if (TextUtils.isEmpty(bluetoothDevice.getAddress())) {
            Logger2.log(6, "BluetoothBroadcastReceiver", "handleConnectionStateChanged: device address is empty ...");
            return;
        }
        // Names with the checked prefix skip the whitelist only while brand-only checking is on;
        // every other name needs a whitelist entry keyed by the exact name, or the method returns.
        if (((deviceName == null || !deviceName.startsWith("realme")) ? false : true) && DeviceCheck.isBrandCheckOnly()) {
            Logger2.i("BluetoothBroadcastReceiver", LogBuilder.of("RLM check brand only ").append(Logger2.wrapValue(deviceName)).toString());
        } else if (WhitelistRepository.getInstance().getWhitelistByKey(deviceName) == null) {
            Logger2.i("BluetoothBroadcastReceiver", "handleConnectionStateChanged: device not support ...");
            return;
        }
        // The prompt depends on what the service reports, not on the new-state extra of the
        // intent, which is never read; a disconnect broadcast can still prompt if the service
        // still reports the device connected.
        boolean isAllProfilesConnected = BluetoothServiceBase.getInstance().isDeviceConnected(bluetoothDevice);
        PreferenceUtils.logBoolean("handleConnectionStateChanged: isAllProfileConnected:", isAllProfilesConnected, "BluetoothBroadcastReceiver");
        if (isAllProfilesConnected && !MelodyPreferences.isBasicFunctionsAccepted() && !MelodyPreferences.isStatementExitTimesReached()) {
            Logger2.i("BluetoothBroadcastReceiver", "onReceive: not accept statement and not click dont agree,start StatementActivity...");
            StatementNavigationUtils.jumpToStatementActivity(AppContext.context);
        }
    }

    public final boolean hasBluetoothPermissions() {
        return BluetoothHelper.instance.hasBluetoothPermissions();
    }

    /**
     * A null action becomes the empty string so the string switch falls to default instead of
     * throwing. deviceName starts empty so the scan branch can test it with TextUtils.isEmpty when
     * the scan record has no name.
     */
    public final void onReceiveAsync(Context context, Intent intent) {
        String action = intent.getAction();
        String deviceName = "";
        if (action == null) {
            action = "";
        }
        Logger2.d("BluetoothBroadcastReceiver", "onReceiveAsync " + action, null);
        switch (action) {
            case "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED":
                handleConnectionStateChanged(intent);
                break;
            // Custom BLE scan broadcasts carrying a ScanResult. With the statement accepted and
            // permissions held, the result feeds the RSSI detector; otherwise the advertisement is
            // inspected to decide whether to prompt for the statement or permissions.
            case "oplus.intent.action.MELODY_BT_SCAN":
            case "oppo.intent.action.OPPOPODS_BT_SCAN":
            case "oplus.intent.action.OPLUSPODS_BT_SCAN": {
                // A user who has exited the statement enough times without accepting is never
                // prompted from scans.
                if (MelodyPreferences.isStatementExitTimesReached() && !MelodyPreferences.isBasicFunctionsAccepted()) {
                    Logger2.i("BluetoothBroadcastReceiver", "onReceive: user exit statement,return ...");
                    return;
                }
                // Bluetooth being off stops handling only once basic functions are accepted;
                // before acceptance a scan can still lead to a prompt.
                if (MelodyPreferences.isBasicFunctionsAccepted() && !BluetoothHelper.instance.isEnabled()) {
                    Logger2.log(6, "BluetoothBroadcastReceiver", "onReceive: bluetooth is not enable, return...");
                    return;
                }
                ScanResult result = (ScanResult) IntentUtils.getParcelableExtra(intent, "ble_scan_result", ScanResult.class);
                if (result == null) {
                    Logger2.log(6, "BluetoothBroadcastReceiver", "onReceive: scan result is null, return...");
                    return;
                }
                if (MelodyPreferences.isBasicFunctionsAccepted() && hasBluetoothPermissions()) {
                    RssiDetectHelper rssiDetectHelper = RssiDetectHelper.InstanceHolder.instance;
                    // The discovery policy is registered before each handled result; a result the
                    // parser cannot turn into an EarphoneDevice is then dropped.
                    rssiDetectHelper.registerDiscoverPolicy();
                    EarphoneDevice earphoneDevice = ScanResultParser.parseDevice(result);
                    if (earphoneDevice != null) {
                        rssiDetectHelper.handleScanResult(earphoneDevice, result.getRssi(), false);
                    }
                    break;
                }
                Logger2.w("BluetoothBroadcastReceiver",
                        LogBuilder.of("onReceive: hasBluetoothPermissions = ").append(hasBluetoothPermissions())
                                .append(", isBasicFunctionsAccepted = ").append(MelodyPreferences.isBasicFunctionsAccepted()).toString());
                // productId stays 0 when there is no scan record or none of the company ids
                // carries data; 0 together with an empty name ends the branch at the check below.
                ScanRecord scanRecord = result.getScanRecord();
                int productId;
                if (scanRecord == null) {
                    Logger2.v("ScanResultParser", "parseProductId  data null , return");
                    productId = 0;
                } else {
                    // The product id is looked up in the manufacturer data of three known company ids
                    byte[] manufacturerSpecificData = scanRecord.getManufacturerSpecificData(1946);
                    if (manufacturerSpecificData != null) {
                        productId = ScanResultParser.readProductId(manufacturerSpecificData);
                    } else {
                        byte[] manufacturerSpecificData1 = scanRecord.getManufacturerSpecificData(41992);
                        if (manufacturerSpecificData1 != null) {
                            // For the second company id the first three bytes are read as an int
                            // and kept only if the whitelist has that type; otherwise the shared
                            // product-id reader is applied to the same bytes.
                            productId = ByteArrays.readInt(manufacturerSpecificData1, 0, 3, false);
                            if (WhitelistRepository.getInstance().getWhitelistByType(productId) == null) {
                                productId = ScanResultParser.readProductId(manufacturerSpecificData1);
                            }
                        } else {
                            byte[] manufacturerSpecificData2 = scanRecord.getManufacturerSpecificData(1839);
                            if (manufacturerSpecificData2 != null) {
                                // For the third company id the parsed value is passed through
                                // ProductIdMapper.mapDeviceCode before use.
                                productId = app.scan.ProductIdMapper.mapDeviceCode(ScanResultParser.readProductId(manufacturerSpecificData2));
                            } else {
                                Logger2.v("ScanResultParser", "parseProductId OldVersion!");
                                productId = 0;
                            }
                        }
                    }
                }
                ScanRecord scanRecord1 = result.getScanRecord();
                if (scanRecord1 != null) {
                    deviceName = scanRecord1.getDeviceName();
                }
                Logger2.i("BluetoothBroadcastReceiver",
                        LogBuilder.of("handleMelodyBtPermissionAndBasicFunctions productId = ").append(ByteArrays.toIdString(productId))
                                .append(", devName = ").append(Logger2.wrapValue(deviceName)).toString());
                if (productId == 0 && TextUtils.isEmpty(deviceName)) {
                    Logger2.log(5, "BluetoothBroadcastReceiver",
                            "handleMelodyBtPermissionAndBasicFunctions productId is 0 and devName is empty!");
                } else {
                    // Both the id and the name are passed, and the lookup runs even when one of
                    // them is 0 or empty.
                    ProductConfig config = WhitelistRepository.getInstance().getWhitelistByType(productId, deviceName);
                    if (config == null) {
                        Logger2.log(5, "BluetoothBroadcastReceiver",
                                new StringBuilder().append("handleMelodyBtPermissionAndBasicFunctions config is null! productId = ").append(productId).append(", devName = ").append(Logger2.wrapValue(deviceName)).toString());
                    } else {
                        ProductConfig.FunctionConfig function = config.getFunction();
                        // A missing function config counts as allowed; otherwise bit 0 of
                        // fastDiscovery must be set, so a value of 3 passes and 2 stops here.
                        if (function != null && (function.getFastDiscovery() & 1) == 0) {
                            Logger2.w("BluetoothBroadcastReceiver",
                                    "handleMelodyBtPermissionAndBasicFunctions has no fastDiscovery function");
                        } else {
                            int rssi = result.getRssi();
                            // Only strong signals prompt: RSSI -45 gives 45 and continues, while
                            // -60 gives 60 and is logged as invalid.
                            if (Math.abs(rssi) > 50) {
                                LogBuilder.log("handleMelodyBtPermissionAndBasicFunctions rssi is invalid, rssi = ", rssi,
                                        "BluetoothBroadcastReceiver");
                            } else {
                                checkPermissionsAndStatement();
                            }
                        }
                    }
                }
                return;
            }
            // The state extra defaults to 0 when missing; 12 and 10 are BluetoothAdapter STATE_ON
            // and STATE_OFF, and any other state is only recorded.
            case "android.bluetooth.adapter.action.STATE_CHANGED": {
                if (MelodyPreferences.isStatementExitTimesReached() && !MelodyPreferences.isBasicFunctionsAccepted()) {
                    Logger2.log(5, "BluetoothBroadcastReceiver", "onReceive: user exit statement,return ...");
                    return;
                }
                int state = IntentUtils.getIntExtra(intent, "android.bluetooth.adapter.extra.STATE", 0);
                // When a permission check is required and permissions or acceptance are missing,
                // the state is not recorded; a prompt is tried only on power-on, with brand-only
                // checking, while the app is not in the foreground.
                if (DeviceCheck.requiresPermissionCheck(AppContext.context) && (!hasBluetoothPermissions() || !MelodyPreferences.isBasicFunctionsAccepted())) {
                    Logger2.log(5, "BluetoothBroadcastReceiver", "onReceive has no bt permissions!");
                    if (state == 12 && DeviceCheck.isBrandCheckOnly() && !ActivityCallbacks.getInstance().isForeground()) {
                        checkPermissionsAndStatement();
                    }
                    return;
                }
                Logger2.markEvent("BluetoothBroadcastReceiver");
                // Every state that passes the gate is stored, including intermediate ones, before
                // the on and off handling.
                BluetoothHelper.instance.bluetoothState.set(state);
                if (state == 12) {
                    // On power-on the whitelist is refreshed and discovery registered, then a
                    // SwitchRunnable runs one second later; the cast requires the shared scheduled
                    // executor to be a ScheduledThreadPoolExecutor.
                    WhitelistRepository.getInstance().refreshWhitelist();
                    Logger2.i("BluetoothBroadcastReceiver", "registerDiscoverPolicy bluetooth on");
                    RssiDetectHelper.InstanceHolder.instance.registerDiscoverPolicy();
                    ScheduledExecutorService executor = MelodyThreads.ScheduledExecutors.scheduledExecutor;
                    SwitchRunnable runnable = new SwitchRunnable(context, 29);
                    TimeUnit unit = TimeUnit.SECONDS;
                    ((ScheduledThreadPoolExecutor) executor).schedule(runnable, 1L, unit);
                    break;
                }
                if (state == 10) {
                    // Power-off undoes the registration, lets MessengerServerHelper decide whether
                    // to end the main process, and refreshes the whitelist.
                    Logger2.i("BluetoothBroadcastReceiver", "unregisterDiscoverPolicy");
                    RssiDetectHelper.InstanceHolder.instance.unregisterDiscoverPolicy();
                    MessengerServerHelper.INSTANCE.checkKillMainProcess();
                    WhitelistRepository.getInstance().refreshWhitelist();
                }
                break;
            }
            case "android.bluetooth.device.action.ACL_CONNECTED":
            case "android.bluetooth.device.action.ACL_DISCONNECTED":
                // Either ACL event only passes the current permission result to the service; the
                // device extra is not read.
                BluetoothServiceBase.getInstance().setBluetoothEnabled(hasBluetoothPermissions());
                break;
            case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED":
                // Headset events go through this filter first, while A2DP and LE audio events go
                // straight to the shared handler.
                if (BluetoothUtil.shouldIgnoreHfpReceiver(intent)) {
                    return;
                }
                handleConnectionStateChanged(intent);
                break;
            case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
                handleConnectionStateChanged(intent);
                break;
            default:
                break;
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // Null arguments are logged and ignored; all other work is queued on the BLE broadcast
        // executor, so this callback returns right after logging.
        if (context == null || intent == null) {
            Logger2.log(5, "BluetoothBroadcastReceiver", "onReceive intent is null");
            return;
        }
        if (Logger2.isDebug) {
            Logger2.d("BluetoothBroadcastReceiver", LogBuilder.of("m_event_start.onReceive ").append(intent.getAction()).toString(), null);
        }
        MelodyThreads.BroadcastExecutors.bleBroadcastExecutor.execute(new ActionRunnable(this, context, intent, 9));
    }
}
