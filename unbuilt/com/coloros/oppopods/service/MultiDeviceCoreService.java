/*
 * Runs as a started, unbindable Android service that connects, disconnects and exchanges packets
 * with bonded Bluetooth devices through btSdkManager, naming each device by its address string.
 * Outgoing work goes to helper objects built in onCreate with this service and its handler, while
 * sendCommand and sendData put bytes on the link only for a device whose state is 2 and then
 * report the packet to commandDispatcher. Incoming packets enter through onPacketReceived and
 * dispatchPacket, which chooses a helper by command group. Connection steps and parsed results
 * travel as numbered messages to MessageHandler on one worker thread, which forwards them to
 * multiDeviceLayer, statusReporter and the wear-status logic. onCreate must run before any other
 * member is used, since it creates every helper and the handler.
 */
package com.coloros.oppopods.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.ConnectedDevice;
import com.coloros.oppopods.DeviceManager;
import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.ProductIdResolver;
import com.coloros.oppopods.common.FeatureSwitchInfo;
import com.coloros.oppopods.common.UpgradeChecker;
import com.coloros.oppopods.common.listener.TransferListener;
import com.coloros.oppopods.device.CommandCallback;
import com.coloros.oppopods.device.CommandTracker;
import com.coloros.oppopods.device.DeviceControl;
import com.coloros.oppopods.device.HearingFeatureChecker;
import com.coloros.oppopods.device.HostSwitchChecker;
import com.coloros.oppopods.device.info.DeviceInfoProvider;
import com.coloros.oppopods.device.packet.Packet;
import com.coloros.oppopods.device.packet.PacketBuilder;
import com.coloros.oppopods.device.packet.PacketType;
import com.coloros.oppopods.device.transfer.FileTransferManager;
import com.coloros.oppopods.device.transfer.FileTransferRequest;
import com.coloros.oppopods.device.transfer.FileTransferStatus;
import com.coloros.oppopods.middlelayer.multidevice.DeviceStateListener;
import com.coloros.oppopods.middlelayer.multidevice.ZalleDor;
import com.coloros.oppopods.middlelayer.multidevice.MultiDeviceCallback;
import com.coloros.oppopods.middlelayer.multidevice.MultiDeviceMiddleLayerManager;
import com.coloros.oppopods.protocol.commands.AirLogCommands;
import com.coloros.oppopods.protocol.commands.CommandParser;
import com.coloros.oppopods.protocol.commands.CommandSender;
import com.coloros.oppopods.protocol.commands.ControlInfo;
import com.coloros.oppopods.protocol.commands.ControlStatus;
import com.coloros.oppopods.protocol.commands.DeviceCommands;
import com.coloros.oppopods.protocol.commands.EqInfo;
import com.coloros.oppopods.protocol.commands.FeatureCommands;
import com.coloros.oppopods.protocol.commands.FeatureInfo;
import com.coloros.oppopods.protocol.commands.FunctionInfo;
import com.coloros.oppopods.protocol.commands.HearingEnhancementInfo;
import com.coloros.oppopods.protocol.commands.ModeCommand;
import com.coloros.oppopods.protocol.commands.ModeStatus;
import com.coloros.oppopods.protocol.commands.SensorCommands;
import com.coloros.oppopods.protocol.commands.SettingInfo;
import com.coloros.oppopods.protocol.commands.StatusInfo;
import com.coloros.oppopods.protocol.commands.StatusReporter;
import com.coloros.oppopods.protocol.commands.SwitchInfo;
import com.coloros.oppopods.protocol.upgrade.OtaManager;
import com.coloros.oppopods.protocol.upgrade.UpgradeManager;
import com.coloros.oppopods.related.RelatedManager;
import com.coloros.oppopods.settings.functionlist.detection.cache.HearingDetectionInfo;
import com.coloros.oppopods.state.ConnectionStateManager;
import com.coloros.oppopods.utils.AppEnvironment;
import com.coloros.oppopods.utils.DeviceLogger;
import com.coloros.oppopods.utils.ImageNameUtils;
import com.coloros.oppopods.utils.IntentUtils;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.utils.ScreenUtils;
import com.coloros.oppopods.widgets.WidgetUpdater;
import com.oppo.btsdk.BtSdkManager;
import com.oppo.btsdk.common.parcel.DeviceInfo;
import com.oppo.btsdk.connect.listener.ConnectionListener;
import com.oppo.btsdk.profile.state.listener.ProfileListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements the callback, control and command interfaces itself, so each helper receives this one
 * object both as the place to send packets and as the sink for results. Nearly every method takes
 * the device address as its key, so one instance serves several devices at once.
 */
public class MultiDeviceCoreService extends Service implements MultiDeviceCallback, DeviceControl, DeviceCommands,
        DeviceStateListener.StateCallback, CommandTracker.TrackerListener {

    private static final String TAG = "MultiDeviceCoreService";
    /**
     * Retry delay in milliseconds for a connect message (what 2) that arrives before
     * hostSwitchChecker is initialized.
     */
    private static final int DELAY_TIME = 100;
    /**
     * Delay in milliseconds before a deferred connect (what 23) runs when the host is not yet
     * ready to connect to an address.
     */
    private static final int WAIT_DELAY_TIME = 5000;

    /**
     * Background thread whose looper runs MessageHandler, commandDispatcher and statusReporter, so
     * their work is serialized on one thread.
     */
    private HandlerThread workerThread;
    /**
     * Posts the numbered messages handled in MessageHandler.handleMessage; it is null until
     * onCreate runs.
     */
    MessageHandler handler;
    private BluetoothAdapter bluetoothAdapter;
    ConnectionStateManager deviceRepository;
    /**
     * Holds the same object as middleLayerManager, seen through its ZalleDor type; MessageHandler
     * forwards parsed device data to it.
     */
    private ZalleDor multiDeviceLayer;
    PacketBuilder packetBuilder;
    UpgradeManager upgradeManager;
    FileTransferManager fileTransferManager;
    CommandSender commandSender;
    FeatureCommands featureCommands;
    private SensorCommands sensorCommands;
    private AirLogCommands airLogCommands;
    /**
     * Told about each packet after it is sent by sendCommand or sendData; created on the worker
     * looper.
     */
    CommandTracker commandDispatcher;
    StatusReporter statusReporter;
    private OtaManager otaManager;
    private BtSdkManager btSdkManager = null;
    DeviceInfoProvider deviceInfoProvider = null;
    /**
     * Decides in the bonded-device scan which addresses are candidates for automatic connection.
     */
    HearingFeatureChecker deviceConnectionPolicy = null;
    /**
     * Maps an address to its delayed what-23 connect message so a later connectToDevice call for
     * that address can find it.
     */
    HashMap<String, Message> pendingConnects = new HashMap<>();
    /**
     * One flag shared by every address; onStatusInfoChanged sets it after announcing a wear
     * status, and checkSolvoRia acts only once it is set.
     */
    boolean wearDetectedSent = false;
    private MultiDeviceMiddleLayerManager middleLayerManager;
    /**
     * Takes the what-0 message that scheduleStatusQuery posts; onStatusInfoChanged removes that
     * message when a status report arrives in time.
     */
    private Handler timeoutHandler = new StatusTimeoutHandler(this);
    /**
     * The listener objects and receiver are built with this service at field initialization, but
     * they are registered only at the end of onCreate and removed in onDestroy.
     */
    private ConnectionListener btSdkListener = new SdkConnectionListener(this);
    private ProfileListener btProfileListener = new SdkProfileListener(this);
    private BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);

    /**
     * Posts at most one pending status timeout: while a what-0 message is queued, further calls do
     * nothing. For example, calls at 0 ms and 1500 ms for two different addresses leave one
     * message carrying the first address, due at 4000 ms.
     */
    final void scheduleStatusQuery(String address){
        if(!timeoutHandler.hasMessages(0)){
            Message msg = Message.obtain();
            msg.obj = address;
            msg.what = 0;
            // Delivered 4000 ms later unless onStatusInfoChanged removes it first.
            timeoutHandler.sendMessageDelayed(msg, 4000);
        }
    }

    /**
     * Fallback used when the wear-status query cannot be sent: it pushes a fixed status of 2 for
     * both sides to the widget and through sendStatusInfo. An empty or null address returns at
     * once.
     */
    final void checkSolvoRia(String address) {
        if(TextUtils.isEmpty(address)) {
            return;
        }

        int productId = DeviceInfoProvider.getInstance().getProductId(address);
        // Requires wearDetectedSent to be set already, so this path acts only after
        // onStatusInfoChanged has announced a status at least once; it sets the flag again to
        // true.
        if (wearDetectedSent && ImageNameUtils.isSupportSolvoRia(this, address, productId)
                && ImageNameUtils.isSolvoRiaAvailable()) {
            wearDetectedSent = true;
            // Both sides are given the same fixed value 2, the same value sent when wear check is
            // switched off.
            int leftStatus = 2;
            int rightStatus = 2;
            boolean isBelnoLorOn = ImageNameUtils.isBelnoLorOn(OppoPodsApp.getAppContext(), address);
            WidgetUpdater.getInstance().updateWearStatus(address, null, leftStatus, rightStatus, isBelnoLorOn ? 1 : 0);
            // isSupportSolvoRia is already true inside this branch, so the last argument equals
            // the isBelnoLorOn result.
            ImageNameUtils.sendStatusInfo(OppoPodsApp.getAppContext(), address, leftStatus, rightStatus, ImageNameUtils
                    .isBelnoLorOn(OppoPodsApp.getAppContext(), address)
                    && ImageNameUtils.isSupportSolvoRia(this, address, productId));
        } else {
            LogUtils.d(TAG, "wear check not support!");
        }
    }

    /**
     * Connects now when hostSwitchChecker reports the address ready, otherwise defers a what-23
     * message by WAIT_DELAY_TIME. Nothing happens until privacy has been accepted, unless the
     * environment is exempt.
     */
    @Override
    public void connectToDevice(String address) {
        if (!AppEnvironment.isPrivacyExempt() && !ScreenUtils.isPrivacyAccepted(OppoPodsApp.getAppContext())) {
            LogUtils.d(TAG, "privacyStatement have not accepted.");
            return;
        }
        // Cancels an earlier deferred connect before deciding again. removeMessages(23) drops
        // every queued what-23 message, whichever address it carries, and only this address's map
        // entry is removed.
        Message msg = pendingConnects.get(address);
        if (msg != null && handler.hasMessages(23)) {
            handler.removeMessages(23);
            pendingConnects.remove(address);
        }
        // Ready path: what 2 connects this one address on the worker thread.
        if(HostSwitchChecker.getInstance().isReadyToConnect(address)){
            handler.obtainMessage(2, address).sendToTarget();
        } else {
            // Deferred path: after 5000 ms, what 23 runs the same bonded-device scan as what 1,
            // which may call connectToDevice again for each supported device.
            msg = handler.obtainMessage(23, address);
            pendingConnects.put(address, msg);
            handler.sendMessageDelayed(msg, WAIT_DELAY_TIME);
        }
    }

    /**
     * Setup order matters: the SDK is initialized before use, the worker thread and handler exist
     * before the helpers that take the handler, and the receiver and listeners are registered
     * last, so any callback finds all fields set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "on create");

        // BtSdkManager is a singleton; init is given the application context so it does not hold
        // this service.
        btSdkManager = BtSdkManager.getInstance();
        btSdkManager.init(getApplicationContext());
        AppDialogManager.getInstance().init(OppoPodsApp.getAppContext());
        // The middle layer comes from AppDialogManager, which is why AppDialogManager is
        // initialized on the line above; registerCallback makes this service its
        // MultiDeviceCallback.
        middleLayerManager = AppDialogManager.getInstance().getMiddleLayerManager();
        middleLayerManager.registerCallback(this);
        multiDeviceLayer = middleLayerManager;
        deviceRepository = ConnectionStateManager.getInstance();
        deviceInfoProvider = DeviceInfoProvider.getInstance();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Priority 10 is Android's background thread priority, so this work runs below the UI
        // thread.
        workerThread = new HandlerThread(TAG, 10);
        workerThread.start();
        // The handler holds only a weak reference to the service, so queued messages do not keep a
        // destroyed service alive.
        handler = new MessageHandler(this, workerThread.getLooper());
        packetBuilder = PacketBuilder.getInstance();
        upgradeManager = new UpgradeManager(this, this);
        fileTransferManager = new FileTransferManager(this);
        commandSender = new CommandSender(this, handler);
        featureCommands = new FeatureCommands(this, handler);
        sensorCommands = new SensorCommands(this, handler);
        airLogCommands = new AirLogCommands(this, handler);
        deviceConnectionPolicy = HearingFeatureChecker.getInstance();
        // Shares the worker looper with the handler, so sent-packet tracking runs on the same
        // thread as message handling.
        commandDispatcher = new CommandTracker(this, packetBuilder, workerThread.getLooper());
        otaManager = new OtaManager(this, this);
        // handler.getLooper() is the worker looper, so status reports are also processed on that
        // thread.
        statusReporter = new StatusReporter(handler.getLooper(), this);
        // Adapter connection and state changes, bond changes, the two A2DP and headset profile
        // connection actions and the two DATARES_UPDATE actions all reach stateReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.coloros.sau.DATARES_UPDATE");
        intentFilter.addAction("com.oplusos.sau.DATARES_UPDATE");
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(stateReceiver, intentFilter);
        // Listens to profile and connection events from the Bluetooth SDK; onDestroy removes both
        // listeners.
        addProfileListener(btProfileListener);
        addConnectionListener(btSdkListener);
    }

    /**
     * Undoes onCreate: releases the middle layer, unregisters the receiver and both SDK listeners,
     * then stops the worker thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy.");
        middleLayerManager.release();
        unregisterReceiver(stateReceiver);
        removeProfileListener(btProfileListener);
        removeConnectionListener(btSdkListener);
        // The null check and the reset to null keep a second call from quitting the looper again.
        if (workerThread != null) {
            // quit() discards messages still waiting in the queue; the removeCallbacksAndMessages
            // call that follows also clears the handler's own entries.
            workerThread.getLooper().quit();
            workerThread = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only the action com.oppopods.start.service_support_multi_device triggers work; any other
     * action just returns the base Service result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand");
        // A null intent, as on a restart without a pending intent, returns START_NOT_STICKY so the
        // system will not restart the service for it.
        if (intent == null) {
            LogUtils.e(TAG, "onStartcommand() intent is null");
            return START_NOT_STICKY;
        } else {
            if ("com.oppopods.start.service_support_multi_device".equals(intent.getAction())) {
                handleStartIntent(intent);
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public boolean queryFeatureInfo(String address) {
        return commandSender.queryFeatureInfo(address);
    }

    /**
     * Non-forced disconnect: the handler keeps the link when a profile is still connected for the
     * address.
     */
    public void disconnectDevice(String address) {
        requestDisconnect(address, false);
    }

    /**
     * Re-initializes the device through featureCommands with no callback, then tells
     * multiDeviceLayer the device is ready; what 7 calls this after a connection.
     */
    public void forgetDevice(String address) {
        featureCommands.initDevice(address, (CommandCallback) null);
        if(multiDeviceLayer != null) {
            multiDeviceLayer.onDeviceReady(address);
        }
    }

    @Override
    public void cancelUpgrade(String address) {
        upgradeManager.cancelUpgrade(address);
    }

    @Override
    public boolean isUpgrading(String address) {
        return upgradeManager.isUpgrading(address);
    }

    @Override
    public void cancelFileTransfer(String address) {
        fileTransferManager.cancelTransfer(address);
    }

    @Override
    public boolean queryEqualizerInfo(String address) {
        return commandSender.queryEqualizerInfo(address);
    }

    @Override
    public boolean isFileTransferSupported(String address) {
        return fileTransferManager.isTransferSupported(address);
    }

    @Override
    public boolean isUpgradeAvailable(String address) {
        return upgradeManager.isUpgradeAvailable(address);
    }

    @Override
    public boolean queryFunctionInfo(String address) {
        return commandSender.queryFunctionInfo(address);
    }

    @Override
    public boolean queryCustomButtonInfo(String address) {
        return commandSender.queryCustomButtonInfo(address);
    }

    @Override
    public boolean queryFeatureSwitchInfo(String address) {
        return commandSender.queryFeatureSwitchInfo(address);
    }

    @Override
    public boolean queryGameModeInfo(String address) {
        return commandSender.queryGameModeInfo(address);
    }

    @Override
    public boolean queryControlInfo(String address) {
        return commandSender.queryControlInfo(address);
    }

    @Override
    public boolean queryControlStatus(String address) {
        return commandSender.queryControlStatus(address);
    }

    /**
     * Sends the wear-status query and, if it went out, arms the 4000 ms status timeout. If
     * commandSender refuses, it falls back to checkSolvoRia and returns false.
     */
    @Override
    public boolean getEarbudsStatus(String address) {
        LogUtils.d(TAG, "getEarbudsStatus" + DeviceLogger.maskAddress(address));
        if(commandSender.queryEarbudsStatus(address)) {
            scheduleStatusQuery(address);
            return true;
        } else {
            LogUtils.d(TAG, "getEarbudsStatus command not support ");
            checkSolvoRia(address);
            return false;
        }
    }

    @Override
    public boolean queryBatteryInfo(String address) {
        return commandSender.queryBatteryInfo(address);
    }

    @Override
    public boolean queryHearingDetectionInfo(String address) {
        return commandSender.queryHearingDetectionInfo(address);
    }

    @Override
    public boolean queryControlVersion(String address) {
        return commandSender.queryControlVersion(address);
    }

    /**
     * Returns 3 when no DeviceInfo is known for the address; otherwise returns whatever
     * btSdkManager reports. MessageHandler aborts a connect only for states 1 and 2, and
     * sendCommand and sendData send only in state 2.
     */
    @Override
    public int getConnectionState(String address) {
        DeviceInfo deviceInfo = deviceInfoProvider.getDeviceInfo(address);
        if (deviceInfo == null) {
            LogUtils.e(TAG, "Can't get the device information when check device connect state.");
            return 3;
        }
        return btSdkManager.getConnectionState(deviceInfo);
    }

    @Override
    public void unregisterUpgradeListener(TransferListener listener) {
        upgradeManager.unregisterListener(listener);
    }

    @Override
    public void registerUpgradeListener(TransferListener listener) {
        upgradeManager.registerListener(listener);
    }

    // Routes a received packet to the handler of its command group; unknown requests get an error response.
    final void dispatchPacket(String address, Packet receivedPacket) {
        // A null packet is ignored, so callers may pass the result of a failed parse.
        if (receivedPacket == null) {
            return;
        }

        int commandValue = receivedPacket.getCommand();
        // The full command value is kept for the exact checks below, while the group selects the
        // helper.
        int commandCode = PacketType.getCommandGroup(commandValue);

        switch (commandCode) {
            // Group 256 goes to commandSender; command 33024 is also parsed by CommandParser, and
            // RelatedManager is told the device info changed.
            case 256:
                commandSender.handlePacket(address, receivedPacket);
                if (commandValue == 33024) {
                    CommandParser.parse(address, receivedPacket);
                    RelatedManager.getInstance().onDeviceInfoUpdated(address);
                }
                return;
            case 512:
                sensorCommands.handlePacket(address, receivedPacket);
                return;
            // File transfer and upgrade share group 768; while a transfer is running for this
            // address, its packets go to the transfer manager and none reach the upgrade manager.
            case 768:
                if(fileTransferManager.isTransferring(address)) {
                    fileTransferManager.handlePacket(address, receivedPacket);
                } else {
                    upgradeManager.handlePacket(address, receivedPacket);
                }
                return;
            case 1024:
                featureCommands.handlePacket(address, receivedPacket);
                return;
            case 1280:
                airLogCommands.handlePacket(address, receivedPacket);
                return;
            // Unknown groups are logged, then answered only when they are requests.
            default:
                LogUtils.e(TAG, "Receive an unrecognized packet. " + receivedPacket.getCommand() + ", from"
                        + DeviceLogger.maskAddress(address));
                // Responses are never answered, which keeps the two sides from replying to each
                // other's replies.
                if (receivedPacket.isResponse()) {
                    return;
                }
                // Command 3841 is an exception: it is a request that gets no reply.
                if (3841 == commandValue) {
                    LogUtils.d(TAG, "receive air log, no need to response, return");
                    return;
                }
                // The reply carries a single zero byte; buildResponse pairs it with the received
                // packet.
                byte[] errorPayload = new byte[1];
                Packet testPacket = packetBuilder.buildResponse(receivedPacket, errorPayload);
                sendCommand(address, testPacket);
        }
    }

    /**
     * Same checks as sendCommand, but the bytes go through btSdkManager.sendData instead of
     * sendCommand. Nothing is sent and commandDispatcher is not told when the address has no
     * DeviceInfo or its state is not 2.
     */
    @Override
    public void sendData(String address, Packet packet) {
        DeviceInfo deviceInfo = deviceInfoProvider.getDeviceInfo(address);
        if (deviceInfo == null) {
            DeviceLogger.log(TAG, address, "Can't get the device info when send data to device. ");
            return;
        }
        // State 2 is the only value accepted; every other state is logged as not connected and the
        // packet is dropped.
        int connectState = btSdkManager.getConnectionState(deviceInfo);
        if (connectState != 2) {
            DeviceLogger.log(TAG, address, "The device, " + "is not connected when send data "
                    + Integer.toHexString(packet.getCommandId()));
            return;
        }
        LogUtils.d(TAG, "send data = " + Integer.toHexString(packet.getCommandId()));
        btSdkManager.sendData(deviceInfo, packet.toBytes(), null);
        // Reported only after the SDK call, so a packet that was dropped above is never tracked.
        commandDispatcher.onPacketSent(address, packet);
    }

    /**
     * Reads start_type, defaulting to 2 when the extra is missing, so a bare start intent
     * reconnects the bonded devices.
     */
    private void handleStartIntent(Intent intent) {
        int startType = IntentUtils.getIntExtra(intent, "start_type", 2);
        LogUtils.d(TAG, "Start type " + startType);
        switch (startType) {
            // Type 0 and any unknown value do nothing.
            case 0:
            default:
                break;
            // Type 1 connects only the device named by BluetoothDevice.EXTRA_DEVICE; a missing
            // device is ignored.
            case 1:
                BluetoothDevice device = (BluetoothDevice) IntentUtils.getParcelableExtra(intent,
                        BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    connectToDevice(device.getAddress());
                }
                break;
            case 2:
                scheduleConnectBonded();
                break;
        }
    }

    /**
     * Passes force as arg1, 1 or 0, to message 3. In the handler force true disconnects
     * unconditionally, while force false first checks whether a profile is still connected and
     * keeps the link if so.
     */
    public void requestDisconnect(String address, boolean force) {
        handler.obtainMessage(3, force ? 1 : 0, -1, address).sendToTarget();
    }

    @Override
    public void unregisterFileTransferListener(TransferListener listener) {
        fileTransferManager.unregisterListener(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        btSdkManager.unregisterConnectionListener(listener);
    }

    /**
     * Queues what 1, which scans the bonded devices, behind the same privacy check as
     * connectToDevice.
     */
    private void scheduleConnectBonded() {
        if (!AppEnvironment.isPrivacyExempt() && !ScreenUtils.isPrivacyAccepted(OppoPodsApp.getAppContext())) {
            LogUtils.d(TAG, "privacyStatement have not accepted.");
            return;
        }
        handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void removeProfileListener(ProfileListener listener) {
        btSdkManager.unregisterProfileListener(listener);
    }

    /**
     * Sends one packet through btSdkManager.sendCommand, only when the address has DeviceInfo and
     * its state is 2, then reports it to commandDispatcher. A failure is only logged; the caller
     * is not told.
     */
    @Override
    public void sendCommand(String address, Packet packet) {
        DeviceInfo deviceInfo = deviceInfoProvider.getDeviceInfo(address);
        if (deviceInfo == null) {
            DeviceLogger.log(TAG, address, "Can't get the device info when send command to device. ");
            return;
        }
        int connectState = btSdkManager.getConnectionState(deviceInfo);
        if (connectState != 2) {
            DeviceLogger.log(TAG, address, "The device, "
                    + "is not connected when send command " + Integer.toHexString(packet.getCommandId()));
            return;
        }
        LogUtils.d(TAG, "send message = " + Integer.toHexString(packet.getCommandId()));
        btSdkManager.sendCommand(deviceInfo, packet.toBytes(), null);
        commandDispatcher.onPacketSent(address, packet);
    }

    public void addConnectionListener(ConnectionListener listener) {
        btSdkManager.registerConnectionListener(listener);
    }

    @Override
    public boolean setFunction(String address, int function, CommandCallback callback) {
        return featureCommands.setFunction(address, function, callback);
    }

    @Override
    public void startUpgrade(String address, TransferListener listener) {
        upgradeManager.startUpgrade(address, listener);
    }

    @Override
    public void startFileTransfer(String address, File file, FileTransferRequest request, TransferListener listener) {
        fileTransferManager.startTransfer(address, file, request, listener);
    }

    @Override
    public void registerFileTransferListener(TransferListener listener) {
        fileTransferManager.registerListener(listener);
    }

    @Override
    public void addProfileListener(ProfileListener listener) {
        btSdkManager.registerProfileListener(listener);
    }

    @Override
    public boolean queryDeviceInfo(String address) {
        return commandSender.queryDeviceInfo(address);
    }

    @Override
    public boolean setSwitchState(String address, boolean enable, CommandCallback callback) {
        return featureCommands.setSwitchState(address , enable, callback);
    }

    /**
     * onFeatureSwitchChange runs before the command is sent, so the widget and status update
     * happen even when featureCommands then returns false.
     */
    @Override
    public boolean setFeatureSwitch(String address, int feature, boolean enable, CommandCallback callback) {
        onFeatureSwitchChange(address, feature, enable);
        return featureCommands.setFeatureSwitch(address, feature, enable, callback);
    }

    @Override
    public boolean setValue(String address, int value, CommandCallback callback) {
        return featureCommands.setValue(address, value, callback);
    }

    @Override
    public boolean setFunctionList(String address, List<FunctionInfo> list, CommandCallback callback) {
        boolean ret = featureCommands.setFunctionList(address, list, callback);
        // After a function list is accepted, function info is queried again.
        if(ret){
            commandSender.queryFunctionInfo(address);
        }
        return ret;
    }

    @Override
    public boolean setSwitchInfoList(String address, int function, String device, List<SwitchInfo> list,
            CommandCallback callback) {
        return featureCommands.setSwitchInfoList(address, function, device, list, callback);
    }

    @Override
    public boolean setModeControl(String address, int mode, int control, int effect, CommandCallback callback) {
        return featureCommands.setModeControl(address, mode, control, effect, callback);
    }

    @Override
    public boolean setHearingEnhancement(String address, HearingEnhancementInfo info, CommandCallback callback) {
        return featureCommands.setHearingEnhancement(address, info, callback);
    }

    @Override
    public boolean setHearingEnhancementList(String address, int side, int position, String device,
            List<HearingEnhancementInfo> list, CommandCallback callback) {
        return featureCommands.setHearingEnhancementList(address, side, position, device, list, callback);
    }

    @Override
    public boolean setSettingInfo(String address, SettingInfo settingInfo, CommandCallback callback) {
        return featureCommands.setSettingInfo(address, settingInfo, callback);
    }

    @Override
    public boolean setEqList(String address, List<EqInfo> eqList, CommandCallback callback) {
        return featureCommands.setEqList(address, eqList, callback);
    }

    @Override
    public boolean setParameter(String address, int message, CommandCallback callback) {
        return featureCommands.setParameter(address, message, callback);
    }

    @Override
    public boolean sendHearingEnhancementList(String address, int packetSize, List<HearingEnhancementInfo> list) {
        return commandSender.sendHearingEnhancementList(address, packetSize, list);
    }

    @Override
    public boolean sendRawData(String address, byte[] data) {
        return commandSender.sendRawData(address, data);
    }

    @Override
    public boolean requestFileTransfer(String address, FileTransferRequest request, CommandCallback callback) {
        return featureCommands.requestFileTransfer(address, request, callback);
    }

    @Override
    public boolean setModeStatus(String address, ModeStatus modeStatus, CommandCallback callback) {
        return featureCommands.setModeStatus(address, modeStatus, callback);
    }

    @Override
    public boolean sendModeCommand(String address, ModeCommand command, CommandCallback callback) {
        return featureCommands.sendModeCommand(address, command, callback);
    }

    /**
     * Entry point for packets from the link; all routing happens in dispatchPacket on the caller's
     * thread.
     */
    @Override
    public void onPacketReceived(String address, Packet packet) {
        dispatchPacket(address, packet);
    }

    /**
     * Posts what 15 for both connect and disconnect; the handler then only checks for an upgrade
     * when the product supports one, whatever the connected value.
     */
    @Override
    public void onConnectStateChanged(String address, boolean connected) {
        handler.obtainMessage(15, address).sendToTarget();
    }

    /**
     * Handles a wear-status report: cancels the pending status timeout, reads the status values
     * for 1 and 2 from the list, updates the widget and announces the status. A null or empty list
     * or an empty address returns before the timeout is cancelled.
     */
    public void onStatusInfoChanged(String address, List<StatusInfo> statusInfoList, boolean mAutoConnect) {
        if (statusInfoList == null || statusInfoList.isEmpty() || TextUtils.isEmpty(address)) {
            LogUtils.e(TAG, "statusInfoList info is null...");
            return;
        }
        // The entry found for 3, when present and mAutoConnect is true, is resolved on the main
        // thread with the inverse of its enabled flag.
        StatusInfo caseInfo = ImageNameUtils.findStatusInfo(statusInfoList, 3);
        if(mAutoConnect && caseInfo != null) {
            MainHandler.getInstance().post(() -> ProductIdResolver.resolve(address, !caseInfo.isEnabled(), true));
        }
        // A reply arrived, so the 4000 ms timeout from scheduleStatusQuery is no longer needed.
        if(timeoutHandler.hasMessages(0)) {
            timeoutHandler.removeMessages(0);
        }
        int leftStatus = ImageNameUtils.getEarStatus(statusInfoList, 1);
        int rightStatus = ImageNameUtils.getEarStatus(statusInfoList, 2);
        LogUtils.d(TAG, "leftStatus = " + leftStatus + ", rightStatus = " + rightStatus);
        WidgetUpdater widgetUpdater = WidgetUpdater.getInstance();
        ConnectedDevice deviceInfo = DeviceManager.getInstance().getDevice(address);
        int productId = ScreenUtils.getProductId(deviceInfo, address);
        boolean isSupportSolvoRia = ImageNameUtils.isSupportSolvoRia(this, address, productId);
        LogUtils.d(TAG, "onStatusInfoChanged isSupportSolvoRia:" + (isSupportSolvoRia)
                + ";address:" + DeviceLogger.maskAddress(address) + ",mIsSendWearDetected = " + wearDetectedSent);
        // Once any status has been announced, devices that do not support SolvoRia get no further
        // updates; the flag is shared by all addresses, so one device's announcement applies to
        // the rest.
        if (!isSupportSolvoRia && wearDetectedSent) {
            return;
        }
        // The widget gets the device name only when DeviceManager knows the address; otherwise it
        // gets null.
        if (deviceInfo == null) {
            widgetUpdater.updateWearStatus(address, null, leftStatus, rightStatus, isSupportSolvoRia ? 1 : 0);
        } else {
            widgetUpdater.updateWearStatus(address, deviceInfo.getName(), leftStatus, rightStatus,
                    isSupportSolvoRia ? 1 : 0);
        }
        // Set before sendStatusInfo, so checkSolvoRia may re-announce status from here on.
        wearDetectedSent = true;
        LogUtils.d(TAG, "sendStatusInfo() address = " + DeviceLogger.maskAddress(address) + ","
                + "leftStatus = " + leftStatus
                + "rightStatus = " + rightStatus
                + ",isSupportSolvoRia = " + isSupportSolvoRia);
        ImageNameUtils.sendStatusInfo(OppoPodsApp.getAppContext(), address, leftStatus, rightStatus,
                isSupportSolvoRia);
    }

    /**
     * Checks every entry: each non-null entry with type 4 and value 0 resets both sides to status
     * 2 and sends false. Two matching entries send the reset twice.
     */
    public void onFeatureSwitchInfo(String address, List<FeatureSwitchInfo> featureSwitchInfoList) {
        if (featureSwitchInfoList == null || featureSwitchInfoList.isEmpty() || TextUtils.isEmpty(address)) {
            LogUtils.e(TAG, "featureSwitchInfoList info is null...");
            return;
        }
        for(FeatureSwitchInfo featureSwitchInfo : featureSwitchInfoList){
            if (featureSwitchInfo != null && featureSwitchInfo.getType() == 4 && featureSwitchInfo.getValue() == 0) {
                LogUtils.d(TAG, "setFeatureSwitchStatus wear check off");
                WidgetUpdater.getInstance().updateWearStatus(address, null, 2, 2, 0);
                ImageNameUtils.sendStatusInfo(OppoPodsApp.getAppContext(), address, 2, 2, false);
            }
        }
    }

    /**
     * Only tag 4 has an effect: true asks the device for wear status again, false resets both
     * sides to status 2 at once.
     */
    public void onFeatureSwitchChange(String address, int tag, boolean value) {
        // An empty address is logged but not returned on, so the tag 4 handling still runs with
        // it.
        if (TextUtils.isEmpty(address)) {
            LogUtils.e(TAG, "setFeatureSwitchChange address is null...");
        }
        if (tag == 4) {
            if (value) {
                LogUtils.d(TAG, "wear check on");
                getEarbudsStatus(address);
            } else {
                LogUtils.d(TAG, "wear check off");
                WidgetUpdater.getInstance().updateWearStatus(address, null, 2, 2, 0);
                ImageNameUtils.sendStatusInfo(OppoPodsApp.getAppContext(), address, 2, 2, false);
            }
        }
    }

    /**
     * Returning null means clients cannot bind; the service is used only through start intents and
     * the objects that hold it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the worker looper and maps each message's what value to an action on the service: 1,
     * 2, 3 and 23 drive connection, 7 and 14 to 16 handle connection and upgrade events, and the
     * rest forward parsed device data.
     */
    static class MessageHandler extends Handler {

        /**
         * Weak so a message left in the queue does not keep the service alive; messages arriving
         * after it is collected are dropped.
         */
        private WeakReference<MultiDeviceCoreService> serviceRef;
        private HostSwitchChecker hostSwitchChecker;

        public MessageHandler(MultiDeviceCoreService service, Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
            hostSwitchChecker = HostSwitchChecker.getInstance();
        }

        /**
         * Message payloads are cast without checks, so each sender must put the type shown in its
         * case into msg.obj: a String address, or a Pair of address and data.
         */
        @Override
        public void handleMessage(Message msg) {
            MultiDeviceCoreService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // Reused as a per-message flag: in 3 it means the profile check applies, in 12 it is
            // the auto-connect flag, and in 29 it comes from arg1 equal to 1.
            boolean forceClose = false;
            switch (msg.what) {
                // 23 shares this branch with 1, so a deferred connect rescans every bonded device
                // rather than only the address it carried.
                case 1:
                case 23:
                    // Bonded devices are read before the initialization check, so a null set stops
                    // the scan without a retry.
                    Set<BluetoothDevice> deviceSet = service.bluetoothAdapter.getBondedDevices();
                    if (deviceSet == null) {
                        LogUtils.e(TAG, "Null when get bonded devices.");
                        return;
                    }
                    // Until hostSwitchChecker is initialized, the scan is retried every 100 ms as
                    // a what-1 message, even when it started as 23.
                    if (!hostSwitchChecker.isInitialized()) {
                        LogUtils.w(TAG, "Profiles has not been initialize complete, delay the message");
                        sendMessageDelayed(obtainMessage(1), 100);
                        return;
                    }
                    LogUtils.d(TAG, "Start to connect device if needed.");
                    // Calls connectToDevice for each supported device with a supported profile;
                    // each call goes through the privacy check and host-ready decision again.
                    for (BluetoothDevice device : deviceSet) {
                        String deviceAddress = device.getAddress();
                        if (service.deviceConnectionPolicy.isSupportedDevice(deviceAddress)
                                && hostSwitchChecker.isProfileSupported(device)) {
                            service.connectToDevice(deviceAddress);
                        }
                    }
                    break;
                // Connects one address, retrying every DELAY_TIME ms until hostSwitchChecker is
                // initialized.
                case 2:
                    if (!hostSwitchChecker.isInitialized()) {
                        LogUtils.w(TAG, "ProfileManager has not been initialize complete, delay a while.");
                        sendMessageDelayed(obtainMessage(2, msg.obj), DELAY_TIME);
                        return;
                    }
                    String address = (String) msg.obj;
                    DeviceInfo deviceInfo = service.deviceInfoProvider.getDeviceInfo(address);
                    if (deviceInfo == null) {
                        DeviceLogger.log(TAG, address, "Can't " + "get the device information when connect to device ");
                        return;
                    }
                    // States 1 and 2 abort the connect to avoid a second connect request for a
                    // device already in either state.
                    int state = service.getConnectionState(address);
                    if (state == 2 || state == 1) {
                        DeviceLogger.log(TAG, address, "Abort connect, the device, "
                                + "state is already " + state);
                        return;
                    }
                    DeviceLogger.log(TAG, address, "Start to connect to device ");
                    service.btSdkManager.connect(deviceInfo);
                    break;
                // Disconnects one address. arg1 is 1 for a forced request from requestDisconnect.
                case 3:
                    String deviceAddressToDisconnect = (String) msg.obj;
                    DeviceInfo deviceInfoToDisconnect =
                            service.deviceInfoProvider.getDeviceInfo(deviceAddressToDisconnect);
                    if (deviceInfoToDisconnect == null) {
                        LogUtils.w((Object) TAG, "Can't get the device information when disconnect from device");
                        return;
                    }
                    // Any arg1 other than 1, such as the 0 that force false sends, enables the
                    // profile check below.
                    if (msg.arg1 != 1) {
                        forceClose = true;
                    }
                    // With the check enabled, a device that still has a profile connected is left
                    // connected.
                    if (forceClose && hostSwitchChecker.isProfileConnected(deviceAddressToDisconnect)) {
                        DeviceLogger.log(TAG, deviceAddressToDisconnect,
                                "There's also profile connected for this device, do not disconnect.");
                        return;
                    }
                    DeviceLogger.log(TAG, deviceAddressToDisconnect, "Disconnect from device ");
                    service.btSdkManager.disconnect(deviceInfoToDisconnect);
                    break;
                // Run after a connection: sensor and status helpers are told first, then
                // forgetDevice initializes the device, then the wear status is queried.
                case 7:
                    String deviceAddressToForget = (String) msg.obj;
                    service.sensorCommands.onDeviceConnected(deviceAddressToForget);
                    service.statusReporter.onDeviceConnected(deviceAddressToForget);
                    service.forgetDevice(deviceAddressToForget);
                    service.getEarbudsStatus(deviceAddressToForget);
                    break;
                // Cases 8 to 13 and 17 to 37 mostly pass the address and parsed data on to
                // multiDeviceLayer, and some also to statusReporter.
                case 8:
                    service.multiDeviceLayer.onDeviceStateChanged((String) msg.obj);
                    break;
                // Switch info goes both to the middle layer and to statusReporter.
                case 9:
                    @SuppressWarnings("unchecked")
                    Pair<String, List> switchPair = (Pair<String, List>) msg.obj;
                    service.multiDeviceLayer.onSwitchInfoChanged(switchPair.first, switchPair.second);
                    service.statusReporter.reportSwitchInfo(switchPair.first, switchPair.second);
                    break;
                case 10:
                    @SuppressWarnings("unchecked")
                    Pair<String, List> featurePair = (Pair<String, List>) msg.obj;
                    service.multiDeviceLayer.onFeatureListChanged(featurePair.first, featurePair.second);
                    service.statusReporter.reportFeatureList(featurePair.first, featurePair.second);
                    break;
                case 11:
                    @SuppressWarnings("unchecked")
                    Pair<String, List> upgradeResultPair = (Pair<String, List>) msg.obj;
                    service.multiDeviceLayer.onCommandListChanged(upgradeResultPair.first, upgradeResultPair.second);
                    break;
                // Status info goes to the service's own wear logic first, then to the middle
                // layer, with the same flag.
                case 12:
                    // Only arg1 33282 sets the auto-connect flag; any other value passes false.
                    if (msg.arg1 == 33282) {
                        forceClose = true;
                    }
                    @SuppressWarnings("unchecked")
                    Pair<String, List> statusPair = (Pair<String, List>) msg.obj;
                    service.onStatusInfoChanged(statusPair.first, statusPair.second, forceClose);
                    service.multiDeviceLayer.onStatusInfoChanged(statusPair.first, statusPair.second, forceClose);
                    break;
                case 13:
                    @SuppressWarnings("unchecked")
                    Pair<String, List> eqPair = (Pair<String, List>) msg.obj;
                    service.multiDeviceLayer.onSettingListChanged(eqPair.first, eqPair.second);
                    service.statusReporter.reportSettingList(eqPair.first, eqPair.second);
                    break;
                // Stores the state carried in arg1 on the cached DeviceInfo; an unknown address is
                // only logged.
                case 14:
                    DeviceInfo directConnectDeviceInfo =
                            service.deviceInfoProvider.getDeviceInfo((String) msg.obj);
                    if (directConnectDeviceInfo == null) {
                        LogUtils.e(TAG, "Can't find the device " + (String) msg.obj);
                        break;
                    }
                    directConnectDeviceInfo.setState(msg.arg1);
                    break;
                // Checks for an upgrade only when UpgradeChecker supports the product id stored
                // for this address.
                case 15:
                    String addr = (String) msg.obj;
                    if (UpgradeChecker.isUpgradeSupported(ConnectionStateManager.getInstance().getProductId(addr))) {
                        service.otaManager.checkUpgrade((String) msg.obj);
                    }
                    break;
                // Runs an upgrade check on every bonded device in state 2 whose product id equals
                // arg1; other devices are skipped.
                case 16:
                    Set<BluetoothDevice> bondedDevices = service.bluetoothAdapter.getBondedDevices();
                    if (bondedDevices == null) {
                        LogUtils.e(TAG, "Null when get bonded devices.");
                        return;
                    }
                    LogUtils.d(TAG, "Receive ota bin for product " + Integer.toHexString(msg.arg1));
                    for (BluetoothDevice device: bondedDevices) {
                        String deviceAddr = device.getAddress();
                        // getConnectionState gives 3 for devices with no DeviceInfo, so those are
                        // skipped here too.
                        if (service.getConnectionState(deviceAddr) == 2) {
                            if (service.deviceInfoProvider.getProductId(deviceAddr) == msg.arg1) {
                                service.otaManager.checkUpgrade(deviceAddr);
                            }
                        } else {
                            continue;
                        }
                    }
                    break;
                case 17:
                    service.multiDeviceLayer.onLevelChanged((String) msg.obj, msg.arg1);
                    break;
                case 18:
                    @SuppressWarnings("unchecked")
                    Pair<String, List> featuresPair = (Pair<String, List>) msg.obj;
                    service.onFeatureSwitchInfo(featuresPair.first, featuresPair.second);
                    service.multiDeviceLayer.onFeatureSwitchInfoChanged(featuresPair.first, featuresPair.second);
                    break;
                case 19:
                    @SuppressWarnings("unchecked")
                    Pair<String, FeatureInfo> onlineInfoPair = (Pair<String, FeatureInfo>) msg.obj;
                    service.multiDeviceLayer.onFeatureInfoChanged(onlineInfoPair.first, onlineInfoPair.second);
                    break;
                case 20:
                    @SuppressWarnings("unchecked")
                    Pair<String, ModeStatus> gameModeChangePair = (Pair<String, ModeStatus>) msg.obj;
                    service.multiDeviceLayer.onModeStatusChanged(gameModeChangePair.first, gameModeChangePair.second);
                    break;
                case 21:
                    @SuppressWarnings("unchecked")
                    Pair<String, List> customButtonChangePair = (Pair<String, List>) msg.obj;
                    service.multiDeviceLayer.onCustomButtonChanged(customButtonChangePair.first,
                            customButtonChangePair.second);
                    break;
                case 22:
                    @SuppressWarnings("unchecked")
                    Pair<String, List> gamemodeChangePair = (Pair<String, List>) msg.obj;
                    service.multiDeviceLayer.onGameModeListChanged(gamemodeChangePair.first,
                            gamemodeChangePair.second);
                    break;
                case 24:
                    @SuppressWarnings("unchecked")
                    Pair<String, ModeCommand> gameModeInfoChangePair = (Pair<String, ModeCommand>) msg.obj;
                    service.multiDeviceLayer.onModeCommandChanged(gameModeInfoChangePair.first,
                            gameModeInfoChangePair.second);
                    break;
                case 26:
                    @SuppressWarnings("unchecked")
                    Pair<String, Object> sendStatusPair = (Pair<String, Object>) msg.obj;
                    service.multiDeviceLayer.onFileSendStatusChanged(sendStatusPair.first, msg.arg1,
                            sendStatusPair.second);
                    break;
                case 27:
                    @SuppressWarnings("unchecked")
                    Pair<String, SettingInfo> controlSettingPair = (Pair<String, SettingInfo>) msg.obj;
                    service.multiDeviceLayer.onSettingInfoChanged(controlSettingPair.first, controlSettingPair.second);
                    break;
                case 28:
                    @SuppressWarnings("unchecked")
                    Pair<String, HearingDetectionInfo> dcsInfoPair = (Pair<String, HearingDetectionInfo>) msg.obj;
                    service.multiDeviceLayer.onHearingDetectionInfoChanged(dcsInfoPair.first, dcsInfoPair.second);
                    break;
                // Air-log post request: the original packet travels in the data Bundle under the
                // key PACKET.
                case 29:
                    Packet packetInfo = null;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        packetInfo = (Packet) bundle.getSerializable("PACKET");
                    }
                    // arg1 1 is passed to onPostAirLog as true and also suppresses the reply to
                    // the device.
                    if (msg.arg1 == 1) {
                        forceClose = true;
                    }
                    boolean postAirlogResult =
                            service.multiDeviceLayer.onPostAirLog((String) msg.obj, forceClose);
                    // A reply needs both a non-forced request and the original packet; without the
                    // packet there is nothing to answer.
                    if (!forceClose && packetInfo != null) {
                        service.airLogCommands.replyPostResult((String) msg.obj, packetInfo, postAirlogResult);
                    }
                    break;
                // Air-log move request: arg1 is passed to onMoveAirLogFile, and the result is sent
                // back only when the original packet was found.
                case 30:
                    Packet airlogPacket = null;
                    Bundle airlogBundle = msg.getData();
                    if (airlogBundle != null) {
                        airlogPacket = (Packet) airlogBundle.getSerializable("PACKET");
                    }
                    boolean moveAirlogResult =
                            service.multiDeviceLayer.onMoveAirLogFile((String) msg.obj, msg.arg1);
                    if (airlogPacket != null) {
                        service.airLogCommands.replyMoveResult((String) msg.obj, airlogPacket, moveAirlogResult);
                    }
                    break;
                case 31:
                    @SuppressWarnings("unchecked")
                    Pair<String, List> controlInfoListPair = (Pair<String, List>) msg.obj;
                    service.multiDeviceLayer.onControlInfoListChanged(controlInfoListPair.first,
                            controlInfoListPair.second);
                    break;
                case 32:
                    @SuppressWarnings("unchecked")
                    Pair<String, ControlInfo> controlInfoPair = (Pair<String, ControlInfo>) msg.obj;
                    service.multiDeviceLayer.onControlInfoChanged(controlInfoPair.first, controlInfoPair.second);
                    break;
                case 33:
                    @SuppressWarnings("unchecked")
                    Pair<String, ControlStatus> controlStatusPair = (Pair<String, ControlStatus>) msg.obj;
                    service.multiDeviceLayer.onControlStatusChanged(controlStatusPair.first, controlStatusPair.second);
                    break;
                case 34:
                    @SuppressWarnings("unchecked")
                    Pair<String, ModeStatus> gamemodeStatusPair = (Pair<String, ModeStatus>) msg.obj;
                    service.multiDeviceLayer.onModeStatusResult(gamemodeStatusPair.first, gamemodeStatusPair.second);
                    break;
                case 35:
                    @SuppressWarnings("unchecked")
                    Pair<String, Integer> controlVersionPair = (Pair<String, Integer>) msg.obj;
                    service.multiDeviceLayer.onControlVersionChanged(controlVersionPair.first,
                            controlVersionPair.second);
                    break;
                case 36:
                    @SuppressWarnings("unchecked")
                    Pair<String, FileTransferStatus> fileTransferStatusPair =
                            (Pair<String, FileTransferStatus>) msg.obj;
                    service.multiDeviceLayer.onFileTransferStatusChanged(fileTransferStatusPair.first,
                            fileTransferStatusPair.second);
                    break;
                case 37:
                    @SuppressWarnings("unchecked")
                    Pair<String, List> customButtonValuePair = (Pair<String, List>) msg.obj;
                    service.multiDeviceLayer.onCustomButtonValueChanged(customButtonValuePair.first,
                            customButtonValuePair.second);
                    break;
                // Unknown what values, such as 25, are ignored.
                default:
                    break;
            }
        }
    }
}
