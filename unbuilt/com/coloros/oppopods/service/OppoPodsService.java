/*
 * Runs as a long-lived Android service that turns headset discovery, connection and battery events
 * into quick-pair dialog and battery updates for the middle layer. onCreate wires several
 * singletons (dialog manager, device and connection managers, BLE and classic discovery, the
 * observable feed) to this service and registers one Bluetooth broadcast receiver; onDestroy
 * undoes that wiring. Start intents name a target address in onStartCommand: most devices get
 * their battery levels pushed at once, or are parked in pendingAddress until onPowerLevelUpdate
 * delivers them. Only the fixed headset name binds GAIABREDRService and talks GAIA through
 * MainGaiaManager, with ServiceHandler relaying service messages back. Discovery results reach
 * addNewEquipmentSet from the binder and from DecouplingListener, and it decides whether to show
 * or dismiss the pairing dialog.
 */
package com.coloros.oppopods.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.DeviceInfo2;
import com.coloros.oppopods.DeviceManager;
import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.battery.BatteryInfo;
import com.coloros.oppopods.bluetooth.DeviceEventManager;
import com.coloros.oppopods.connection.ConnectionListener;
import com.coloros.oppopods.connection.ConnectionStateManager;
import com.coloros.oppopods.connectiondialog.DialogState;
import com.coloros.oppopods.device.HostSwitchChecker;
import com.coloros.oppopods.device.type.DeviceTypeUtil;
import com.coloros.oppopods.device.type.TwsDeviceChecker;
import com.coloros.oppopods.discovery.BleScanManager;
import com.coloros.oppopods.discovery.ClassicConnectionMonitor;
import com.coloros.oppopods.discovery.DiscoveryListener;
import com.coloros.oppopods.discovery.EquipmentDetector.EquipmentElement;
import com.coloros.oppopods.discovery.EquipmentPairer;
import com.coloros.oppopods.info.EquipmentInfo;
import com.coloros.oppopods.middlelayer.MiddleLayerCallback;
import com.coloros.oppopods.middlelayer.MiddleLayerManager;
import com.coloros.oppopods.net.report.DeviceCommandSender;
import com.coloros.oppopods.net.report.NetworkManager;
import com.coloros.oppopods.receiver.DeviceObservable;
import com.coloros.oppopods.service.aidl.IEquipmentCallback;
import com.coloros.oppopods.service.aidl.IMacRemoteService;
import com.coloros.oppopods.service.aidl.IPowerListener;
import com.coloros.oppopods.statement.PrivacyStatementActivity;
import com.coloros.oppopods.util.AppEnvironment;
import com.coloros.oppopods.util.DeviceLogger;
import com.coloros.oppopods.util.DeviceNameUtil;
import com.coloros.oppopods.util.ImageNameUtils;
import com.coloros.oppopods.util.IntentUtils;
import com.coloros.oppopods.util.LogUtils;
import com.coloros.oppopods.util.ScreenUtils;
import com.coloros.oppopods.whitelist.WhitelistConfig;
import com.coloros.oppopods.whitelist.WhitelistManager;
import com.qualcomm.qti.gaiacontrol.gaia.MainGaiaManager;
import com.qualcomm.qti.gaiacontrol.services.BluetoothService;
import com.qualcomm.qti.gaiacontrol.services.GAIABREDRService;

import vendor.battery.manager.BatteryInfoManager;
import vendor.headset.bluetooth.compat.HeadsetProtocol;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the GAIA listener, the middle-layer callback, a DeviceManager listener and an Observer
 * of DeviceObservable, so one instance receives all of those event streams and shares the fields
 * below between them.
 */
public class OppoPodsService extends Service implements
        MainGaiaManager.MainGaiaManagerListener, MiddleLayerCallback, DeviceManager.EquipmentManagerListener, Observer {
    private static final String TAG = "OppoPodsService";
    /**
     * Static time of the last accepted or dropped start action, used by onStartCommand to drop
     * actions that arrive within 200 ms of the previous one.
     */
    private static long lastActionTime;
    /**
     * Set by enterFindMode and cleared by exitFindMode, only when the GAIA request was actually
     * sent; onEnterFindMode reads it to decide which result to report.
     */
    private static boolean findModeActive;
    /**
     * Set by resetDialogState and consumed by the next addNewEquipmentSet that reaches the show
     * path, which then skips the user-closed check once.
     */
    private static boolean autoCancelDialog;
    /**
     * Pair state of the last dialog built by showQuickPairDialog; addNewEquipmentSet compares it
     * with a new state to decide whether a dialog the user closed may reappear for the fixed
     * headset name.
     */
    private static int quickPairState;
    /**
     * Static handle to the bound GAIA service, set in onServiceConnected and cleared on
     * disconnect, GAIA teardown or destroy; null means no binding exists, so onStartCommand binds
     * again.
     */
    static BluetoothService bluetoothService;
    /**
     * Taken from AppDialogManager in onCreate; most callbacks check it for null because onDestroy
     * clears it while events may still arrive.
     */
    MiddleLayerManager middleLayerManager;
    /**
     * Replaced by setModel with the bound device's name once the GAIA service connects.
     */
    private static String model = "OPPO O-Free";
    /**
     * Created only in processServiceConnected; while it is null, getHeadsetState, find mode and
     * getBatteryInfo requests return -1.
     */
    private MainGaiaManager gaiaManager;
    /**
     * Filled lazily from the bound service in handleServiceMessage and used as the address under
     * which battery levels are saved.
     */
    private BluetoothDevice connectedDevice = null;
    /**
     * Address still waiting for battery levels; onPowerLevelUpdate ignores any update for another
     * address.
     */
    String pendingAddress = null;
    private final ServiceConnection serviceConnection = new GaiaServiceConnection(this);
    /**
     * -1 until bindGaiaService sets it to 1; processServiceConnected maps 1 to GAIA mode 1 and
     * anything else to 0.
     */
    private int startMode = -1;
    /**
     * Static so the GAIA service can hold it between calls; replaced on each onCreate and cleared
     * on destroy.
     */
    private static ServiceHandler handler;
    /**
     * Current target address; starts empty and is changed only by a non-empty start extra or by
     * updateConnectedDevice.
     */
    String macAddress = "";
    /**
     * Receives the scan-result code 512 and pairing-result code 513 that update() posts; onDestroy
     * removes both codes before dropping it.
     */
    private EquipmentPairer messageHandler;
    /**
     * Bound to the looper of the thread that constructs the service; it only runs
     * reconnectRunnable.
     */
    private final Handler delayHandler = new Handler();
    /**
     * Logged by and reset in onGetHeadsetVersion.
     */
    private boolean sendVersionPacket = false;
    private final ConnectionListener deviceListener = new DeviceStateListener(this);

    /**
     * Latest foreground set pushed by DeviceManager; onGetBatteryInfo checks its name and
     * onDestroy releases it.
     */
    private DeviceInfo2 foregroundEquipmentSet;
    /**
     * Posted 1000 ms after a GAIA link to another address is dropped, so the new connection starts
     * once the old one has had time to close; onDestroy removes it.
     */
    private final Runnable reconnectRunnable = new Runnable() {

        @Override
        public void run() {
            connectToDevice();
        }
    };

    /**
     * Each bind gets a fresh ServiceBinder that holds this service only weakly.
     */
    @Override
    public IBinder onBind(Intent paramIntent) {
        LogUtils.d(TAG, "onBind()");
        return new ServiceBinder(this);
    }

    @Override
    public void onChargerConnected(boolean paramBoolean) {
    }

    /**
     * Callback of Service include unbindService and system exited
     */
    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: whitelist and battery managers are released, listeners
        // removed, the GAIA binding dropped, then dialogs, discovery and observers are cleared.
        super.onDestroy();
        WhitelistManager.getInstance().release();
        LogUtils.d(TAG, "onDestroy()");
        if (AppEnvironment.isBatteryManagerSupported()) {
            BatteryInfoManager.getInstance().release();
        }
        ConnectionStateManager.getInstance().removeListener(this.deviceListener);
        // unbindService is called only while a binding is recorded; the handler is detached first
        // so the GAIA service stops posting to it.
        if (bluetoothService != null) {
            if (handler != null) {
                bluetoothService.removeHandler(handler);
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            bluetoothService = null;
            unbindService(serviceConnection);
        }
        if (middleLayerManager != null) {
            middleLayerManager.release();
            middleLayerManager = null;
        }
        ScreenUtils.clearConnectionState(this);
        // The receiver field is set at construction and registered in onCreate, so it is
        // unregistered here.
        if (this.bluetoothReceiver != null) {
            unregisterReceiver(this.bluetoothReceiver);
        }
        DeviceInfo2 equipmentSet = foregroundEquipmentSet;
        if (equipmentSet != null) {
            equipmentSet.release();
        }
        // Removing the pending reconnect keeps a delayed connectToDevice from running on a
        // destroyed service.
        this.delayHandler.removeCallbacks(this.reconnectRunnable);
        AppDialogManager dialogManager = AppDialogManager.getInstance();
        if (dialogManager != null) {
            dialogManager.resetUserCloseState();
            dialogManager.release();
        }
        DeviceManager.getInstance().removeListener(this);
        if (AppEnvironment.isClassicMonitorSupported()) {
            ClassicConnectionMonitor.getInstance().release();
        }
        BleScanManager.getInstance().release();
        // Removes every observer of the shared observable, not only this service.
        DeviceObservable.getInstance().deleteObservers();
        if (messageHandler != null) {
            messageHandler.removeMessages(512);
            messageHandler.removeMessages(513);
            messageHandler = null;
        }
    }

    /**
     * One GAIA callback serves both directions; findModeActive, set when the request was sent,
     * picks whether the middle layer gets an enter or an exit result.
     */
    @Override
    public void onEnterFindMode(boolean paramBoolean) {
        LogUtils.d(TAG, "FIDE_MODE:onEnterFindMode() activate: " + paramBoolean + " mEnterFindMode = " + findModeActive);
        if (middleLayerManager != null) {
            if (findModeActive) {
                middleLayerManager.onEnterFindModeResult(paramBoolean);
            } else {
                middleLayerManager.onExitFindModeResult(paramBoolean);
            }
        }
    }

    @Override
    public void onFeatureSupported(int paramInt) {
    }

    @Override
    public void onFeaturesDiscovered() {
    }

    @Override
    public void onGetAPIVersion(int apiVersionPart1, int apiVersionPart2, int apiVersionPart3) {
        LogUtils.d(TAG, "onGetAPIVersion()" +
                " part1: " + apiVersionPart1 +
                ", part2: " + apiVersionPart2 +
                ", part3: " + apiVersionPart3);
        if (middleLayerManager != null) {
            middleLayerManager.updateApiVersion(apiVersionPart1, apiVersionPart2, apiVersionPart3);
        }
    }

    /**
     * Levels reach the middle layer only when the foreground set carries the fixed headset name
     * and the current address passes isDeviceAllowed; they are saved per address whenever a
     * connected device is known, even if not forwarded.
     */
    @Override
    public void onGetBatteryInfo(int leftHeadset, int rightHeadset, int chargeBox) {
        LogUtils.d(TAG, "onGetBatteryInfo()" +
                " leftHeadset: " + leftHeadset +
                ", rightHeadset: " + rightHeadset +
                ", chargeBox: " + chargeBox);
        if (middleLayerManager != null
                && ScreenUtils.isOFreeName(ScreenUtils.getEquipmentName(foregroundEquipmentSet))
                && isDeviceAllowed(this.macAddress)) {
            middleLayerManager.updateBatteryLevel(macAddress, leftHeadset, rightHeadset, chargeBox, false);
        } else {
            LogUtils.d(TAG, "onGetBatteryInfo() mMiddleLayerManager is null or current device is not O_Free");
        }
        if (this.connectedDevice != null) {
            ImageNameUtils.saveBatteryLevel(this, this.connectedDevice.getAddress(), leftHeadset, rightHeadset);
        }
    }

    @Override
    public void onGetBatteryLevel(int batteryState) {
    }

    @Override
    public void onGetHeadsetState(int leftHeadsetState, int rightHeadsetState) {
        LogUtils.d(TAG, "onGetHeadsetState()" +
                " leftHeadset: " + leftHeadsetState+ ", rightHeadset: " + rightHeadsetState);
        if (middleLayerManager != null) {
            // The GAIA state 1 means connected; any other value counts as disconnected.
            boolean leftHeadsetConnect = leftHeadsetState == 1;
            boolean rightHeadsetConnect = rightHeadsetState == 1;
            middleLayerManager.updateHeadsetState(leftHeadsetConnect, rightHeadsetConnect);
        }
    }

    @Override
    public void onGetHeadsetVersion(String versionPart1, String versionPart2, String versionPart3, String versionPart4, String versionPart5) {
        LogUtils.d(TAG, "onGetHeadsetVersion()" +
                " versionPart1: " + versionPart1 +
                ", versionPart2: " + versionPart2 +
                ", versionPart3: " + versionPart3 +
                ", versionPart4: " + versionPart4 +
                ", versionPart5: " + versionPart5 +
                ", mSendVersionPacket= " + sendVersionPacket);
        // Every version reply clears the flag, whatever the parts contain.
        sendVersionPacket = false;
        // Only a fifth part longer than 10 characters is parsed, which keeps substring(6, 9) in
        // range; for example "ABCDEFGHIJK" yields version "ABC" and inner version "GHI".
        if (!TextUtils.isEmpty(versionPart5) && versionPart5.length() > 10) {
            String version = versionPart5.substring(0, 3);
            String innerVersion = versionPart5.substring(6, 9);
            ScreenUtils.saveHeadsetVersion(OppoPodsApp.getAppContext(), "OPPO O-Free", version, innerVersion);
        }
    }

    @Override
    public void onInformationNotSupported(int informationType) {
    }

    @Override
    public void onLowBatteryStateChange(int leftHeadsetState, int leftHeadsetBattery, int rightHeadsetState, int rightHeadsetBattery) throws RemoteException {
        LogUtils.d(TAG, "onLowBatteryStateChange()" +
                " leftHeadsetState: " + leftHeadsetState +
                ", leftHeadsetBattery: " + leftHeadsetBattery +
                ", rightHeadsetState: " + rightHeadsetState +
                ", rightHeadsetBattery: " + rightHeadsetBattery);
        if (middleLayerManager != null) {
            // State 1 means the earbud is connected; the charge box level is always passed as 0
            // here.
            boolean leftHeadsetConnect = leftHeadsetState == 1;
            boolean rightHeadsetConnect = rightHeadsetState == 1;
            if (connectedDevice != null) {
                ImageNameUtils.saveBatteryLevel(this, connectedDevice.getAddress(), leftHeadsetBattery, rightHeadsetBattery);
            }
            middleLayerManager.updateLowBatteryState(leftHeadsetConnect, rightHeadsetConnect, leftHeadsetBattery, rightHeadsetBattery, 0);
        } else {
            LogUtils.d(TAG, "onLowBatteryStateChange() mMiddleLayerManager is null");
        }
    }

    @Override
    public void onChargeStateChange(int leftHeadsetState, int rightHeadsetState, int chargeBoxState) {
        LogUtils.d(TAG, "onChargeStateChange()" +
                " leftHeadsetState: " + leftHeadsetState +
                ", rightHeadsetState: " + rightHeadsetState +
                ", chargeBoxState: " + chargeBoxState);
        if (middleLayerManager != null) {
            // Each part counts as charging only when its state is exactly 1.
            boolean leftHeadsetCharge = leftHeadsetState == 1;
            boolean rightHeadsetCharge = rightHeadsetState == 1;
            boolean chargeBoxCharge = chargeBoxState == 1;
            middleLayerManager.updateChargeState(leftHeadsetCharge, rightHeadsetCharge, chargeBoxCharge);
        }
    }

    @Override
    public void onGetLedControl(boolean paramBoolean) {
    }

    @Override
    public void onGetRSSILevel(int paramInt) {
    }

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "onCreate()");
        // Both singletons are initialised before the middle layer manager is read from the dialog
        // manager, which it provides.
        WhitelistManager.getInstance().init(OppoPodsApp.getAppContext());
        AppDialogManager.getInstance().init(OppoPodsApp.getAppContext());
        middleLayerManager = AppDialogManager.getInstance().getMiddleLayerManager();
        DeviceManager.getInstance().addListener(this);
        ConnectionStateManager.getInstance().addListener(this.deviceListener);
        // Classic connection monitoring is wired only where the environment supports it; BLE
        // scanning is always wired, each with its own weakly held listener.
        if (AppEnvironment.isClassicMonitorSupported()) {
            ClassicConnectionMonitor classicConnectionMonitor = ClassicConnectionMonitor.getInstance();
            classicConnectionMonitor.init(this);
            classicConnectionMonitor.setDiscoveryListener(new DecouplingListener(this));
        }
        BleScanManager bleScanManager = BleScanManager.getInstance();
        bleScanManager.setDiscoveryListener(new DecouplingListener(this));

        // The pairer must exist before this service is added as an observer, because update()
        // posts straight to it.
        if (messageHandler == null) {
            messageHandler = new EquipmentPairer(bleScanManager);
        }

        DeviceObservable.getInstance().addObserver(this);
        // The static handler is created before the receiver is registered and before any GAIA
        // binding can attach it.
        initHandler();
        // One receiver covers bond, adapter, headset, A2DP, input and battery-level broadcasts; it
        // is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.profile.action.ACTIVE_DEVICE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
        intentFilter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED");
        registerReceiver(this.bluetoothReceiver, intentFilter);
        super.onCreate();
    }

    /**
     * Initialised with the instance, so it exists before onCreate registers it.
     */
    private BroadcastReceiver bluetoothReceiver = new BluetoothStateReceiver(this);


    /**
     * Replaces any handler left in the static field by an earlier instance.
     */
    private void initHandler() {
        LogUtils.d(TAG, "init()");
        handler = new ServiceHandler(this);
    }

    @Override
    public void onForegroundEquipmentChanged(DeviceInfo2 paramEquipmentSet) {
        LogUtils.d(TAG, "onForegroundEquipmentChanged, equipmentSet= " + paramEquipmentSet);
        // Stored as is; a null set makes onGetBatteryInfo compare a name taken from null.
        foregroundEquipmentSet = paramEquipmentSet;
    }

    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        // Return value 2 is START_NOT_STICKY, so the system does not restart the service for
        // intents that are dropped here or below.
        if (paramIntent == null) {
            LogUtils.w(TAG, "onStartcommand() intent is null");
            return 2;
        }
        LogUtils.d(TAG, "onStartcommand() " + paramIntent.getAction());
        if ("com.oppopods.start.service".equals(paramIntent.getAction())) {
            long currentTime = System.currentTimeMillis();
            // The timestamp is updated even when an action is dropped, so a steady burst is
            // dropped as a whole: actions at 0, 150 and 300 ms keep only the first, since each gap
            // is 150 ms.
            if (currentTime - lastActionTime < 200L) {
                lastActionTime = currentTime;
                LogUtils.d(TAG, "onStartcommand() filter duplicate action");
                return 2;
            }
            lastActionTime = currentTime;
            String macAddress = IntentUtils.getStringExtra(paramIntent, "mac_address");
            boolean aclConnected = IntentUtils.getBooleanExtra(paramIntent, "ACL_connected", false);
            // An empty or missing extra keeps the previous target address.
            if (!TextUtils.isEmpty(macAddress) && !macAddress.equals(this.macAddress)) {
                this.macAddress = macAddress;
            }
            DeviceLogger.logAddress(TAG, this.macAddress);
            // With no remote device the name stays empty, the allow check is skipped and the flow
            // continues with that empty name.
            BluetoothDevice device = DeviceEventManager.getInstance().getRemoteDevice(this.macAddress);
            String deviceName = "";
            if (device != null) {
                deviceName = device.getName();
                // A device whose name is not yet known ends the start action without further work.
                if (deviceName == null) {
                    return 2;
                }
                ScreenUtils.setCurrentDeviceName(deviceName);
                if (!isDeviceAllowed(device.getAddress())) {
                    return 2;
                }
            }
            LogUtils.d(TAG, "onStartcommand() name: " + deviceName);
            // Battery-managed names start the vendor battery manager for this device before the
            // privacy check, so it runs even if the statement is still pending.
            if (ScreenUtils.isBatteryManagedDevice(deviceName) && AppEnvironment.isBatteryManagerSupported()) {
                BatteryInfoManager.getInstance().setDeviceEventManager(DeviceEventManager.getInstance());
                BatteryInfoManager.getInstance().start(device, OppoPodsApp.getAppContext());
            }
            // While the statement is not accepted, it is shown at most once unless it was skipped;
            // in whitelist mode only supported or statement-required names trigger it, and the
            // address is parked so its battery levels can be shown later.
            if (!ScreenUtils.isStatementAccepted()) {
                if (!ScreenUtils.isStatementShown(this, 1) && !ScreenUtils.isStatementSkipped()) {
                    if (!DeviceNameUtil.isWhitelistMode()) {
                        Intent i = new Intent(this, PrivacyStatementActivity.class);
                        i.putExtra("need_post_event", false);
                        ScreenUtils.startActivitySafely(this, i);
                    } else {
                        if (DeviceNameUtil.isSupportedName(deviceName) || ScreenUtils.isStatementRequired(deviceName)) {
                            Intent i = new Intent(this, PrivacyStatementActivity.class);
                            i.putExtra("need_post_event", false);
                            ScreenUtils.startActivitySafely(this, i);
                        }
                    }
                    pendingAddress = this.macAddress;
                }
                // An ACL-triggered start stops here until the statement is accepted; other starts
                // continue.
                if (aclConnected) {
                    LogUtils.d(TAG, "ACL connected start server, but private statement have not accepted, return");
                    return 2;
                }
            }
            // Every name other than the fixed headset name is handled without GAIA and always
            // returns here.
            if (!"OPPO O-Free".equals(deviceName)) {
                middleLayerManager.setCallback(this.macAddress, this);
                if (TwsDeviceChecker.getInstance().isTwsDevice(this.macAddress, deviceName)
                        || DeviceNameUtil.isSupportedType(DeviceNameUtil.getDeviceType(deviceName))) {
                    // Indexes 1, 2 and 3 select the left, right and box levels from the connection
                    // manager's list.
                    List<BatteryInfo> list = ConnectionStateManager.getInstance().getBatteryInfoList(this.macAddress);
                    int leftDeviceLevel = ImageNameUtils.getBatteryLevel(list, 1);
                    int rightDeviceLevel = ImageNameUtils.getBatteryLevel(list, 2);
                    int chargeBoxLevel = ImageNameUtils.getBatteryLevel(list, 3);
                    LogUtils.d(TAG, "onStartcommand() TWS device leftLevel: " + leftDeviceLevel + ", rightLevel: " + rightDeviceLevel + ", boxLevel: " + chargeBoxLevel);
                    // Both earbud levels at 0 mean nothing is known yet, so the address waits for
                    // onPowerLevelUpdate instead of showing zeros.
                    if (leftDeviceLevel == 0 && rightDeviceLevel == 0) {
                        pendingAddress = this.macAddress;
                    } else {
                        middleLayerManager.updateBatteryLevel(this.macAddress, leftDeviceLevel, rightDeviceLevel, chargeBoxLevel, aclConnected);
                    }
                } else {
                    int singleLevel = HeadsetProtocol.getBatteryLevel(device);
                    LogUtils.d(TAG, "onStartcommand() single device level: " + singleLevel);
                    // A single-device level counts only in 1..100; for example 55 is sent as left
                    // 55 with right and box 0, while 0 or -1 parks the address.
                    if (singleLevel > 0 && singleLevel <= 100) {
                        middleLayerManager.updateBatteryLevel(this.macAddress, singleLevel, 0, 0, aclConnected);
                    } else {
                        pendingAddress = this.macAddress;
                    }
                }
                return 2;
            }
            // When not bound, connecting is deferred to onServiceConnected, which calls
            // connectToDevice after the bind completes.
            if (bluetoothService == null) {
                LogUtils.d(TAG, "BluetoothLEService not bound yet.");
                bindGaiaService();
            } else {
                BluetoothDevice connectedDevice = bluetoothService.getDevice();
                String connectedMacAddress = "";
                if (connectedDevice != null) {
                    connectedMacAddress = connectedDevice.getAddress();
                }
                if (bluetoothService.isGaiaReady()) {
                    // A ready GAIA link to another address is dropped first and the new connection
                    // starts 1000 ms later through reconnectRunnable.
                    if (this.macAddress != null && !this.macAddress.equals(connectedMacAddress)) {
                        LogUtils.d(TAG, "first disconnect current gaia then reconnect another gaia");
                        bluetoothService.disconnectDevice();
                        this.delayHandler.postDelayed(this.reconnectRunnable, 1000L);
                    } else {
                        connectToDevice();
                    }
                } else {
                    connectToDevice();
                }
            }
        } else if ("com.oppopods.init.service".equals(paramIntent.getAction())) {
            // The init action only retries the connection; it does nothing while unbound or before
            // the statement is accepted.
            connectToDevice();
        }
        // Accepted start actions return the default Service result instead of START_NOT_STICKY.
        return super.onStartCommand(paramIntent, paramInt1, paramInt2);
    }

    @Override
    public boolean onUnbind(Intent paramIntent) {
        LogUtils.d(TAG, "onUnbind()");
        return super.onUnbind(paramIntent);
    }

    @Override
    public boolean sendGAIAPacket(byte[] paramArrayOfByte) {
        LogUtils.d(TAG, "sendGAIAPacket() " + Arrays.toString(paramArrayOfByte));
        // false is returned when no GAIA service is bound.
        boolean result = false;
        if (bluetoothService != null) {
            result = bluetoothService.sendGAIAPacket(paramArrayOfByte);
            LogUtils.d(TAG, "sendGAIAPacket() return " + result);
        }
        return result;
    }

    /**
     * Forwards pairing results (Pair) and scan results (ScanResult) to the pairing handler.
     */
    @Override
    public void update(Observable paramObservable, Object paramObject) {
        // Any object other than a Pair or a ScanResult is ignored.
        if ((paramObject instanceof Pair)) {
            Message.obtain(messageHandler, 513, paramObject).sendToTarget();
        } else if ((paramObject instanceof ScanResult)) {
            Message.obtain(messageHandler, 512, paramObject).sendToTarget();
        }
    }

    /**
     * Holds the service weakly, so the static handler field does not keep a destroyed service
     * reachable; messages arriving after it is collected are dropped.
     */
    private static class ServiceHandler extends Handler {
        final WeakReference<OppoPodsService> serviceRef;

        ServiceHandler(OppoPodsService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            OppoPodsService service = this.serviceRef.get();
            if (service != null) {
                service.handleServiceMessage(msg);
            }
        }
    }

    /**
     * Returns 0 once the request is sent and -1 without a GAIA manager; the actual states arrive
     * later through onGetHeadsetState.
     */
    @Override
    public int getHeadsetState() {
        LogUtils.d(TAG, "getHeadsetState " + this.gaiaManager);
        int errorCode = -1;
        if (this.gaiaManager != null) {
            this.gaiaManager.getHeadsetState();
            errorCode = 0;
        }
        return errorCode;
    }

    int getStartMode() {
        return this.startMode;
    }

    /**
     * The null check runs on the main thread at delivery time, so an update posted before
     * onDestroy is dropped once the manager is cleared.
     */
    public void notifyPowerLevel(String address, int level) {
        MainHandler.get().post(() -> {
            if (middleLayerManager != null) {
                middleLayerManager.updatePowerLevel(address, level);
            }
        });
    }

    /**
     * The flag changes only when a GAIA manager exists, so a failed call (-1) leaves the previous
     * find-mode state in place.
     */
    @Override
    public int exitFindMode() {
        LogUtils.d(TAG, "FIDE_MODE:exitFindMode " + this.gaiaManager);
        int i = -1;
        if (this.gaiaManager != null) {
            this.gaiaManager.exitFindMode();
            findModeActive = false;
            i = 0;
        }
        return i;
    }

    @Override
    public int enterFindMode() {
        LogUtils.d(TAG, "FIDE_MODE:enterFindMode:" + this.gaiaManager);
        int i = -1;
        if (this.gaiaManager != null) {
            this.gaiaManager.enterFindMode();
            findModeActive = true;
            i = 0;
        }
        return i;
    }

    /**
     * Switches the target only for a connected device with a non-empty address different from the
     * current one, and registers this service as callback for it.
     */
    private void updateConnectedDevice(BluetoothDevice paramBluetoothDevice) {
        String address = paramBluetoothDevice.getAddress();
        if (!TextUtils.isEmpty(address) &&
                HeadsetProtocol.isConnected(paramBluetoothDevice) &&
                !address.equals(this.macAddress)) {
            this.macAddress = address;
            middleLayerManager.setCallback(this.macAddress, this);
        }
    }

    /**
     * Runs on the main thread and re-reads the dialog manager there, so a call made before it is
     * ready does nothing.
     */
    private void setMacAddress(String address, String address2) {
        LogUtils.d(TAG, "setMacAddress leftMac =  " + address + " ringMac = " + address2);
        MainHandler.get().post(() -> {
            final AppDialogManager dialogManager = AppDialogManager.getInstance();
            if (dialogManager != null && dialogManager.getMiddleLayerManager() != null) {
                LogUtils.d(TAG, "setMacAddress");
                dialogManager.getMiddleLayerManager().setMacAddress(address, address2);
            }
        });
    }

    /**
     * Marks the next dialog decision to skip the user-closed check, clears user-closed state, and
     * dismisses with argument 1 when no dialog is showing and 0 when one is.
     */
    final void resetDialogState() {
        MainHandler.get().post(() -> {
            AppDialogManager dialogManager = AppDialogManager.getInstance();
            if (dialogManager != null && dialogManager.getMiddleLayerManager() != null) {
                LogUtils.d(TAG, "reset mAutoCancleDialog and userCloseState, close dialog");
                autoCancelDialog = true;
                dialogManager.resetUserCloseState();
                dialogManager.getMiddleLayerManager().dismissDialog(!dialogManager.isDialogShowing() ? 1 : 0, true);
            }
        });
    }

    /**
     * Invalid or empty addresses are rejected before binding; startMode 1 later selects GAIA mode
     * 1.
     */
    private boolean bindGaiaService() {
        LogUtils.d(TAG, "startService()");
        if ((this.macAddress == null) || ((this.macAddress.length() == 0) || (!BluetoothAdapter.checkBluetoothAddress(this.macAddress)))) {
            return false;
        }
        this.startMode = 1;
        DeviceLogger.logAddressWithMessage(TAG, this.macAddress, "startService() address");
        Intent intent = new Intent(this, GAIABREDRService.class);
        intent.putExtra("Device Bluetooth address", this.macAddress);
        // Flag 1 is BIND_AUTO_CREATE, so the GAIA service is created if needed; the target address
        // travels in the intent extra.
        boolean startResult = bindService(intent, this.serviceConnection, 1);
        return startResult;
    }

    private void processServiceConnected() {
        LogUtils.d(TAG, "processServiceConnected()");
        // Only binds made by bindGaiaService use mode 1; any other start mode gives 0.
        int mode = getStartMode() != 1 ? 0 : 1;
        gaiaManager = new MainGaiaManager(this, mode);
        setModel();
    }

    private void setModel() {
        if (bluetoothService != null && bluetoothService.getDevice() != null) {
            model = bluetoothService.getDevice().getName();
            LogUtils.d(TAG, "setModel= " + model);
        }
    }

    /**
     * Detaches the handler and unbinds before clearing the middle layer callback, so a later start
     * action binds afresh.
     */
    private void processGaiaDisconnected() {
        LogUtils.d(TAG, "processGaiaDisconnected()");
        if (bluetoothService != null) {
            bluetoothService.removeHandler(handler);
            bluetoothService = null;
            unbindService(serviceConnection);
        }
        if (middleLayerManager != null) {
            middleLayerManager.setCallback(macAddress, (MiddleLayerCallback) null);
        }
        ScreenUtils.clearConnectionState(this);
    }


    /**
     * pendingAddress is not cleared here, so later updates for the same address are forwarded too;
     * the middle layer call is posted to the main thread.
     */
    public void onPowerLevelUpdate(String address, int leftLevel, int rightLevel, int boxLevel) {
        // Only use the power level for the device that is waiting for it
        if (TextUtils.isEmpty(pendingAddress)
                || !pendingAddress.equals(address)) {
            LogUtils.d(TAG, "no wait powerlevel device");
            return;
        }
        if (middleLayerManager == null) {
            LogUtils.w(TAG, "middle layer manager is null");
            return;
        }
        DeviceLogger.logAddressWithMessage(TAG, pendingAddress, ", "
                + "leftHeadset = " + leftLevel
                + "rightHeadset = " + rightLevel
                + ", chargeBox = " + boxLevel);
        if (!isDeviceAllowed(address)) {
            return;
        }
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (middleLayerManager != null) {
                    middleLayerManager.updateBatteryLevel(address,
                            leftLevel, rightLevel, boxLevel, false);
                }
            }
        });
    }

    /**
     * A device is rejected only when the dialog is restricted and a foreground set exists: with
     * main A and sub B, a request for C returns false while A or B return true.
     */
    private boolean isDeviceAllowed(String address) {
        // Unless the dialog is restricted, every device is allowed
        boolean allDevice = true;
        if (TextUtils.isEmpty(address)) {
            return allDevice;
        }
        AppDialogManager dialogManager = AppDialogManager.getInstance();
        if (dialogManager == null) {
            return allDevice;
        }
        DialogState dialogState = dialogManager.getDialogState();
        if (dialogState == null) {
            return allDevice;
        }
        DeviceManager deviceManager = DeviceManager.getInstance();
        if (deviceManager == null) {
            return allDevice;
        }
        DeviceInfo2 equipmentSet = deviceManager.getForegroundEquipmentSet();
        if (equipmentSet == null) {
            return allDevice;
        }
        boolean forbidAllDevice = dialogState.isRestricted();
        if (forbidAllDevice) {
            if (!address.equals(equipmentSet.getMainAddress())
                    && !address.equals(equipmentSet.getSubAddress())) {
                allDevice = false;
            }
        }
        return allDevice;
    }

    private void handleServiceMessage(Message msg) {
        // The connected device is filled from the bound service on the first message.
        if (this.connectedDevice == null) {
            this.connectedDevice = bluetoothService.getDevice();
        }
        String handleMessage = "Handle a message from BLE service( " + this.connectedDevice + "): ";
        switch (msg.what) {
            case 0: {
                int connectionState = (Integer) msg.obj;
                String stateLabel = connectionState == 2 ? "CONNECTED"
                        : connectionState == 1 ? "CONNECTING"
                        : connectionState == 3 ? "DISCONNECTING"
                        : connectionState == 0 ? "DISCONNECTED" : "UNKNOWN";
                LogUtils.d(TAG, handleMessage + "CONNECTION_STATE_HAS_CHANGED: " + stateLabel);
                // CONNECTED refreshes the device from the service; DISCONNECTED saves zero levels
                // for the last device and tears down the GAIA binding.
                if (connectionState == 2 && bluetoothService != null) {
                    this.connectedDevice = bluetoothService.getDevice();
                }
                if (connectionState == 0 && this.connectedDevice != null) {
                    ImageNameUtils.saveBatteryLevel(this, this.connectedDevice.getAddress(), 0, 0);
                    processGaiaDisconnected();
                }
                break;
            }
            case 1: {
                // 12 and 11 are the platform BONDED and BONDING values; anything else is logged as
                // not bonded.
                int bondState = (Integer) msg.obj;
                String bondLabel = bondState == 12 ? "BONDED" : bondState == 11 ? "BONDING" : "BOND NONE";
                LogUtils.d(TAG, handleMessage + "DEVICE_BOND_STATE_HAS_CHANGED: " + bondLabel);
                break;
            }
            case 3:
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, handleMessage + "GAIA_PACKET");
                }
                byte[] packet = (byte[]) msg.obj;
                // Raw GAIA packets go straight to the GAIA manager for parsing, which answers
                // through the on* callbacks above.
                gaiaManager.onReceiveGAIAPacket(packet);
                break;
            case 4:
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, handleMessage + "GAIA_READY");
                }
                // When GAIA is ready, the connection state is recorded and this service is
                // registered again as callback for the current address.
                ScreenUtils.onGaiaReady(this);
                middleLayerManager.setCallback(macAddress, this);
                break;
            case 5:
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, handleMessage + "GATT_READY");
                }
                break;
            case 6: {
                int gattMessage = msg.arg1;
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, handleMessage + "GATT_MESSAGE > " + gattMessage);
                }
                break;
            }
            default:
                if (LogUtils.DEBUG) {
                    LogUtils.d(TAG, handleMessage + "UNKNOWN MESSAGE: " + msg.what);
                }
                break;
        }
    }

    @Override
    public void onBatteryInfoChange(int leftHeadsetLevel, int rightHeadsetLevel, int chargeBoxLevel) {
        LogUtils.d(TAG, "onBatteryInfoChange()" +
                " leftHeadset: " + leftHeadsetLevel +
                ", rightHeadset: " + rightHeadsetLevel +
                ", chargeBox: " + chargeBoxLevel);
        // Levels are saved per device and forwarded only while the middle layer manager exists.
        if (middleLayerManager != null) {
            if (connectedDevice != null) {
                ImageNameUtils.saveBatteryLevel(this, connectedDevice.getAddress(), leftHeadsetLevel, rightHeadsetLevel);
            }
            middleLayerManager.updateBatteryInfo(leftHeadsetLevel, rightHeadsetLevel, chargeBoxLevel);
        } else {
            LogUtils.d(TAG, "onBatteryInfoChange() mMiddleLayerManager is null");
        }

    }

    /**
     * showDialog "true" may show a dialog, "false" dismisses the one for this device, and any
     * other value does nothing.
     */
    private void addNewEquipmentSet(EquipmentElement equipmentElement, String showDialog) {
        LogUtils.d(TAG, "addNewEquipmentSet() showDialog: " + showDialog);
        if (equipmentElement == null) {
            LogUtils.w(TAG, "add equipment element is null");
            return;
        } else if (equipmentElement.device == null) {
            return;
        }
        BluetoothDevice bondDevice = equipmentElement.device;
        AppDialogManager dialogManager = AppDialogManager.getInstance();
        if (dialogManager == null) {
            return;
        }
        if ("true".equals(showDialog)) {
            int deviceType;
            // The element fields are renamed here: its state becomes flag, its flag becomes
            // bluetoothType, and its type becomes subFlag.
            int flag = equipmentElement.state;
            int bluetoothType = equipmentElement.flag;
            int subFlag = equipmentElement.type;
            int powerLevel = equipmentElement.powerLevel;
            int typeId = equipmentElement.deviceType;
            String anotherMacAddr = equipmentElement.anotherAddress;
            String name = bondDevice.getName();
            // A missing Bluetooth name falls back to the whitelist name for the element's device
            // type.
            if (TextUtils.isEmpty(name)) {
                name = WhitelistConfig.getInstance().getDeviceName(equipmentElement.deviceType);
            }
            // The type is resolved in order: the element's type, then parsed from the name, then
            // looked up by name; the first non-zero value wins.
            if (typeId == 0) {
                typeId = DeviceTypeUtil.parseDeviceType(name);
            }
            deviceType = typeId;
            if (deviceType == 0) {
                deviceType = DeviceNameUtil.getDeviceType(name);
            }
            // State 4 for a type without state support never shows a dialog; it only closes a
            // showing one when the device is connected to another host.
            if (flag == 4 && !WhitelistConfig.getInstance().isStateSupported(deviceType)) {
                if (HostSwitchChecker.getInstance().hasOtherHost(bondDevice) && dialogManager.isDialogShowing()) {
                    LogUtils.d(TAG, "close dialog ,device connected has other host");
                    MainHandler.get().post(() -> {
                        dialogManager.setUserClosed(bondDevice.getAddress(), false);
                        dialogManager.getMiddleLayerManager().dismissDialogForDevice(!dialogManager.isDialogShowing() ? 1 : 0, true, bondDevice.getAddress());
                    });
                }
            } else if (dialogManager.isDialogShowing() && flag != 1) {
                LogUtils.d(TAG, "Don't show dialog because it is displaying");
            } else if (ImageNameUtils.isNotInPairingMode(bluetoothType, name)) {
                LogUtils.d(TAG, "OPPO Enco Quiet or GamePad don't in pairing mode");
            } else {
                // The auto-cancel flag lets one dialog through and is cleared; otherwise a
                // user-closed device stays hidden, except the fixed headset name when the last
                // state was 2 and the new one differs, so last 2 and new 1 shows while last 1 and
                // new 1 stays hidden.
                if (autoCancelDialog) {
                    autoCancelDialog = false;
                } else if (dialogManager.isUserClosed(bondDevice.getAddress())) {
                    if (!"OPPO O-Free".equals(name)) {
                        LogUtils.d(TAG, "return for user had closed the dialog manually");
                        return;
                    } else {
                        int i1 = quickPairState;
                        if (i1 != flag && i1 == 2) {

                        } else {
                            LogUtils.d(TAG, "Don't show dialog because user had closed the dialog manually");
                            return;
                        }
                    }
                }
                // User-closed state is cleared before showing so later updates for this device are
                // not suppressed.
                dialogManager.setUserClosed(bondDevice.getAddress(), false);
                String str = "; flag: " + bluetoothType + "; type: " + subFlag + "; state: " + flag
                        + "; anotherMacAddr: " + DeviceLogger.maskAddress(anotherMacAddr);
                LogUtils.log(DeviceLogger.maskAddress(bondDevice.getAddress()) + str);
                showQuickPairDialog(deviceType,bondDevice.getAddress(),
                        bondDevice, subFlag, flag, anotherMacAddr,powerLevel);
            }
        } else if ("false".equals(showDialog)) {
            MainHandler.get().post(() -> {
                dialogManager.setUserClosed(bondDevice.getAddress(), false);
                dialogManager.getMiddleLayerManager().dismissDialogForDevice(!dialogManager.isDialogShowing() ? 1 : 0, true, bondDevice.getAddress());
            });
        }
    }

    /**
     * Only device types 1 and 2 build a dialog; the reported device fills the slot matching its
     * type, the partner address fills the other slot with state -1, and slot 3 is an empty type-3
     * entry.
     */
    private void showQuickPairDialog(int deviceType, String address,
                                     BluetoothDevice bluetoothDevice, int bluetoothType, int pairState,
                                     String anotherMacAddr,int powerLevel) {
        if (bluetoothType == 1
                || bluetoothType == 2) {
            EquipmentInfo[] infos = new EquipmentInfo[3];
            EquipmentInfo showInfo = new EquipmentInfo();
            EquipmentInfo showInfo2 = new EquipmentInfo();
            EquipmentInfo showInfo3 = new EquipmentInfo();
            String connectedDeviceName = null;
            if (bluetoothType == 1) {
                if (bluetoothDevice != null) {
                    connectedDeviceName = bluetoothDevice.getName();
                    if (TextUtils.isEmpty(connectedDeviceName)) {
                        connectedDeviceName = WhitelistConfig.getInstance().getDeviceName(deviceType);
                    }
                    // Two short Bluetooth names are replaced with their prefixed display names,
                    // and other types with a display name use it.
                    if ("Enco Quiet".equals(connectedDeviceName)) {
                        connectedDeviceName = "OPPO Enco Quiet";
                        showInfo.name = "OPPO Enco Quiet";
                    } else if ("Enco Melo".equals(connectedDeviceName)) {
                        connectedDeviceName = "OPPO Enco Melo";
                        showInfo.name = "OPPO Enco Melo";
                    } else if (DeviceNameUtil.hasDisplayName(deviceType)) {
                        connectedDeviceName = DeviceNameUtil.getDisplayName(deviceType);
                        showInfo.name = DeviceNameUtil.getDisplayName(deviceType);
                    } else {
                        showInfo.name = connectedDeviceName;
                    }
                }
                showInfo.address = address;
                showInfo.type = 1;
                showInfo.device = bluetoothDevice;
                // Pair states 0 and 1 map to dialog state 30 and state 2 to 32.
                if ((pairState == 0) || (pairState == 1)) {
                    showInfo.state = 30;
                } else if (pairState == 2) {
                    showInfo.state = 32;
                }
                showInfo2.address = anotherMacAddr;
                showInfo2.type = 2;
                showInfo2.state = -1;
            } else if (bluetoothType == 2) {
                if (bluetoothDevice != null) {
                    showInfo2.name = HeadsetProtocol.getAliasName(bluetoothDevice);
                }
                showInfo2.address = address;
                showInfo2.type = 2;
                showInfo2.device = bluetoothDevice;
                if ((pairState == 0) || (pairState == 1)) {
                    showInfo2.state = 30;
                } else if (pairState == 2) {
                    showInfo2.state = 32;
                }
                showInfo.address = anotherMacAddr;
                showInfo.type = 1;
                showInfo.state = -1;
            }
            showInfo3.type = 3;
            infos[0] = showInfo;
            infos[1] = showInfo2;
            infos[2] = showInfo3;
            // Recorded before any early return below, so addNewEquipmentSet compares later states
            // with this one even if no dialog appears.
            quickPairState = pairState;
            // Only device type 1 sets a name, so device type 2 skips device reporting and the
            // config refresh.
            if (connectedDeviceName != null) {
                ScreenUtils.setCurrentDeviceName(connectedDeviceName);
                // Device info is sent for a known type when the name has not been reported yet or
                // reporting is not supported for it.
                if (deviceType != 0 && (!ScreenUtils.isReportedName(connectedDeviceName) || !DeviceNameUtil.isReportSupported(connectedDeviceName))) {
                    DeviceCommandSender.sendDeviceInfo(OppoPodsApp.getAppContext(), deviceType, connectedDeviceName, powerLevel, null);
                }
                NetworkManager.refreshConfig();
            }
            // A paired device reaches the dialog only in pair state 1, without the skip rule, and
            // without all profiles already connected.
            if (ImageNameUtils.isPairedDevice(address)) {
                if (pairState != 1 || ScreenUtils.shouldSkipPairedCheck(connectedDeviceName)) {
                    LogUtils.log("device is in paired list and not in bonding mode ,return");
                    return;
                }
                if (pairState == 1 && HostSwitchChecker.getInstance().isAllProfileConnected(bluetoothDevice)) {
                    LogUtils.d(TAG, "device is all profile connected in bonding state");
                    return;
                }
            }

            LogUtils.d(TAG, "device " + connectedDeviceName + " enter quick pair state is " + pairState);
            MainHandler.get().post(new QuickPairDialogRunnable(this, deviceType, infos, powerLevel));
        }
    }

    /**
     * Binder entry point that holds the service weakly; only setMacAddress and addNewEquipment do
     * work, while the other methods return fixed defaults.
     */
    private static final class ServiceBinder extends IMacRemoteService.MacRemoteServiceStub {
        private WeakReference<OppoPodsService> serviceRef1;

        ServiceBinder(OppoPodsService paramOppoPodsService) {
            this.serviceRef1 = new WeakReference<>(paramOppoPodsService);
        }

        @Override
        public void setMacAddress(String address, String address2) throws RemoteException {
            OppoPodsService service = this.serviceRef1.get();
            if (service != null) {
                LogUtils.d(TAG, "binder set mac for o-free");
                service.setMacAddress(address, address2);
            }
        }

        @Override
        public void addNewEquipment(Bundle paramBundle) throws RemoteException {
            // Missing keys default to -1 for flag, type and state and to "" for the partner
            // address; power level and device type are not copied from the bundle.
            String showDialog = paramBundle.getString("show_dialog");
            BluetoothDevice localBluetoothDevice = null;
            if (paramBundle.containsKey("device")) {
                localBluetoothDevice = (BluetoothDevice) paramBundle.getParcelable("device");
            }
            short paramFlag = -1;
            if (paramBundle.containsKey("flag")) {
                paramFlag = paramBundle.getShort("flag");
            }
            short paramType = -1;
            if (paramBundle.containsKey("type")) {
                paramType = paramBundle.getShort("type");
            }
            short paramState = -1;
            if (paramBundle.containsKey("state")) {
                paramState = paramBundle.getShort("state");
            }
            String anotherMacAddr = "";
            if (paramBundle.containsKey("another_address")) {
                anotherMacAddr = paramBundle.getString("another_address");
            }
            EquipmentElement element = new EquipmentElement();
            element.device = localBluetoothDevice;
            element.state = paramState;
            element.flag = paramFlag;
            element.type = paramType;
            element.anotherAddress = anotherMacAddr;
            OppoPodsService service = this.serviceRef1.get();
            if (service != null) {
                LogUtils.d(TAG, "binder add new equipment");
                service.addNewEquipmentSet(element, showDialog);
            }
        }

        @Override
        public void registerEquipmentCallback(IEquipmentCallback paramIEquipmentCallback, String paramString) throws RemoteException {
        }

        @Override
        public void registerPowerListener(IPowerListener paramIPowerListener) throws RemoteException {
        }

        @Override
        public boolean sendCommand(int paramInt, String paramString, Bundle paramBundle, String paramSting) throws RemoteException {
            return false;
        }

        @Override
        public String getConnectedAddress() throws RemoteException {
            return null;
        }

        @Override
        public void unregisterEquipmentCallback(IEquipmentCallback callback, String value) throws RemoteException {
        }

        @Override
        public int getConnectionState() throws RemoteException {
            return 0;
        }

        @Override
        public String getConnectedName() throws RemoteException {
            return null;
        }

        @Override
        public int getDeviceState(String paramString) throws RemoteException {
            return 0;
        }
    }

    /**
     * Connects discovery callbacks to the service through a weak reference and always asks for a
     * dialog when new equipment is found.
     */
    private static final class DecouplingListener implements DiscoveryListener {
        private WeakReference<OppoPodsService> serviceRef;

        DecouplingListener(OppoPodsService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onSetMacAddress(String address, String address2) {
            OppoPodsService service = serviceRef.get();
            if (service != null) {
                LogUtils.d(TAG, "decoupling broadcast set mac address for o-free");
                service.setMacAddress(address, address2);
            }
        }

        @Override
        public void onAddNewEquipment(EquipmentElement element) {
            OppoPodsService service = serviceRef.get();
            if (service != null) {
                LogUtils.log("decoupling broadcast add new equipment");
                service.addNewEquipmentSet(element, "true");
            }
        }

        @Override
        public void onCloseDialog(String address) {
            if (serviceRef.get() != null && address != null) {
                MainHandler.get().post(() -> {
                    AppDialogManager dialogManager = AppDialogManager.getInstance();
                    // A device that is still connecting keeps its dialog.
                    if (!dialogManager.getDeviceController().isDeviceConnecting(address)) {
                        dialogManager.setUserClosed(address, false);
                        dialogManager.getMiddleLayerManager().dismissDialogForDevice(!dialogManager.isDialogShowing() ? 1 : 0, true, address);
                    }
                });
            }
        }
    }

    /**
     * Inner class, so it sets the service's binding fields directly; the constructor argument is
     * only passed in.
     */
    private final class GaiaServiceConnection implements ServiceConnection {
        GaiaServiceConnection(Service paramOppoPodsService) {
            LogUtils.d(TAG, "ActivityServiceConnection()");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "onServiceConnected()");
            // The cast assumes GAIABREDRService runs in this process and returns its LocalBinder.
            GAIABREDRService.LocalBinder binder = (GAIABREDRService.LocalBinder) service;
            bluetoothService = binder.getService();
            if (bluetoothService != null) {
                // The connection is requested before the GAIA manager is created, since
                // processServiceConnected runs second.
                connectToDevice();
                processServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "onServiceDisconnected()");
            bluetoothService = null;
        }
    }

    final void connectToDevice() {
        BluetoothDevice device;
        boolean isConnected;
        // Connecting needs a bound service and an accepted privacy statement; otherwise it returns
        // silently.
        if (bluetoothService == null) {
            LogUtils.d(TAG, "initService, mService is null.");
            return;
        }
        if (!ScreenUtils.isStatementAccepted()) {
            LogUtils.d(TAG, "privacyStatement have not accepted.");
            return;
        }
        // The static handler is attached before connecting so state and packet messages reach
        // handleServiceMessage.
        bluetoothService.addHandler(handler);
        device = bluetoothService.getDevice();
        if (device != null) {
            // The profile connection state is only logged; the connect call is made either way
            // with the current target address.
            isConnected = HeadsetProtocol.isConnected(device);
        } else {
            isConnected = false;
        }
        LogUtils.d(TAG, "connectToDevice, device= " + device + ", isConnected= " + isConnected);
        boolean ret = bluetoothService.connectToDevice(macAddress);
        if (!ret) {
            LogUtils.e(TAG, "connection failed");
        }
    }

    /**
     * True only when a GAIA service is bound and its device has the fixed headset name.
     */
    private boolean isOFree() {
        BluetoothDevice device;
        boolean isOFree = false;
        if ((bluetoothService != null) && ((device = bluetoothService.getDevice()) != null) &&
                ("OPPO O-Free".equals(device.getName()))) {
            isOFree = true;
        }
        LogUtils.d(TAG, "isOFree() " + isOFree);
        return isOFree;
    }

    /**
     * Other devices report 0 without a request; the fixed headset name gets 0 when the request is
     * sent and -1 without a GAIA manager.
     */
    @Override
    public int getBatteryInfo() {
        if (isOFree()) {
            LogUtils.d(TAG, "getBatteryInfo " + this.gaiaManager);
            int ret = -1;
            if (this.gaiaManager != null) {
                this.gaiaManager.getBatteryInfo();
                ret = 0;
            }
            return ret;
        } else {
            return 0;
        }
    }
}
