/*
 * Connects whitelisted earphones over SPP, sends them packets and turns their answers and events
 * into DeviceInfo updates and app events. Link changes arrive through stateListener; a new link
 * triggers the capability query, and the resulting MSG_CAPABILITY_READY starts tracking of the
 * initial queries. That tracking uses initCommandAddresses plus the per-address timers in
 * timeoutProcessor, and it ends with EVENT_INIT_CMD_COMPLETED. Incoming bytes go from dataListener
 * onto the SDK handler, where onPacketReceived routes them to the managers. The managers post
 * parsed values back as handler messages, which ServiceHandler and handleDeviceMessage apply to
 * the shared DeviceInfo cache. The public fields must be set before start() or before any packet
 * arrives, because most paths silently do nothing while they are null.
 */
package com.oplus.melody.btsdk.multidevice;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;
import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.ota.FeatureSwitchInfo;
import com.oplus.melody.btsdk.ota.VersionInfo;
import com.oplus.melody.btsdk.protocol.commands.BassEngineInfo;
import com.oplus.melody.btsdk.protocol.commands.EarRestoreDataInfo;
import com.oplus.melody.btsdk.protocol.commands.EarScanResult;
import com.oplus.melody.btsdk.protocol.commands.EqInfo;
import com.oplus.melody.btsdk.protocol.commands.EqualizerModeInfo;
import com.oplus.melody.btsdk.protocol.commands.JsonDataInfo;
import com.oplus.melody.btsdk.protocol.commands.PersonalizedNoiseReductionResult;
import com.oplus.melody.btsdk.protocol.commands.PersonalizedNoiseReductionResultExist;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.EarScanStatusInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.FreqPacket;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.FreqPacketInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.HearingEnhancementInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.HearingStatusInfo;
import com.oplus.melody.btsdk.protocol.commands.history.ConnectDevicesInfo;
import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformations;
import com.oplus.melody.btsdk.protocol.commands.tone.EarTone;
import com.oplus.melody.btsdk.protocol.commands.zenmode.ZenModeFileInformation;
import com.oplus.melody.btsdk.protocol.commands.CompactnessDetectionInfo;
import com.oplus.melody.btsdk.protocol.commands.CurrentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.GameSoundInfo;
import com.oplus.melody.btsdk.protocol.commands.IntelligentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.KeyFunctionInfo;
import com.oplus.melody.btsdk.protocol.commands.NoiseReductionInfo;
import com.oplus.melody.btsdk.protocol.commands.NotificationCommandManager;
import com.oplus.melody.btsdk.protocol.commands.StatusInfo;
import com.oplus.melody.btsdk.protocol.commands.UserInteractionEventInfo;
import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import java.util.List;

import app.command.CapabilityCache;
import app.command.CommandSender;
import app.event.BluetoothDataEvent;
import app.headset.command.HeadsetCommandManager;
import app.livedata.EventBus;
import app.poll.PollCommandManager;
import app.session.SessionHolder;
import app.transport.MessageTransceiver;
import transport.PacketTimeoutProcessor;
import btsdk.util.BtsdkUtils;
import connection.DeviceConnectionImpl;
import device.connection.DeviceConnector;
import listener.DeviceDataListener;
import listener.DeviceStateListener;
import ota.device.DeviceInfo2;
import protocol.PacketException;
import protocol.packet.Packet;

/**
 * The SDK core of the process that talks to the earphones. BtSdkManager fills its fields and
 * calls start(). It owns the SDK thread (handler), sends packets over the device sessions of
 * DeviceConnectionImpl, parses what the earphones send back (responses to the poll manager,
 * events to the notification manager), keeps the DeviceInfo cache current and publishes every
 * change as a BluetoothReceiveData on the EventBus (BluetoothDataEvent), from where
 * LocalBluetoothService hands it to the app (message 8001).
 */
public class HeadsetCoreService implements CommandSender {
    private static final String TAG = "HeadsetCoreService";
    /** How long a request may wait for its response before the timeout is logged. */
    private static final long REQUEST_TIMEOUT_MS = 5000L;

    /** Event ids published to the app (0x100000 + n); see MelodyEventObserver. */
    public static final int EVENT_BATTERY = 1048589;
    /**
     * Published by stateListener for every state change, including connecting (1), always carrying
     * the cached DeviceInfo when one exists.
     */
    public static final int EVENT_CONNECTION_STATE = 1048592;
    public static final int EVENT_STATUS = 1048588;
    public static final int EVENT_KEY_FUNCTION = 1048602;
    public static final int EVENT_NOISE_REDUCTION = 1048604;
    public static final int EVENT_NOISE_MODE_INDEX = 1048606;
    /**
     * Carries the DeviceInfo after MSG_CURRENT_NOISE_MODE; EVENT_NOISE_MODE_INDEX is the separate
     * event for MSG_INTELLIGENT_NOISE_MODE.
     */
    public static final int EVENT_NOISE_MODE = 1048616;
    public static final int EVENT_USER_INTERACTION = 1048620;
    public static final int EVENT_GAME_MODE = 1048651;
    public static final int EVENT_MULTI_DEVICE_SUPPORT = 1048652;
    public static final int EVENT_SPATIAL_TYPE = 1048670;
    /**
     * Shared by several messages (color id, product id, all EQ data, bass engine), so the receiver
     * cannot tell from the id alone which field changed.
     */
    public static final int EVENT_DEVICE_INFO = 1048598;
    public static final int EVENT_VERSION = 1048599;
    public static final int EVENT_FEATURE_SWITCH = 1048601;
    public static final int EVENT_SUPPORTED_NOISE_REDUCTION = 1048605;
    public static final int EVENT_EQ_TYPE = 1048617;
    public static final int EVENT_HEARING_ENHANCE_STATUS = 1048621;
    /**
     * Carries a FreqPacketInfo built from the address and the packet list, not the DeviceInfo.
     */
    public static final int EVENT_HEARING_ENHANCE_FREQ_PARAMS = 1048622;
    public static final int EVENT_HEARING_ENHANCE_DATA = 1048623;
    public static final int EVENT_EAR_RESTORE_DATA = 1048624;
    public static final int EVENT_MULTI_CONNECT_INFO = 1048626;
    public static final int EVENT_ZEN_MODE_SWITCH_STATUS = 1048627;
    public static final int EVENT_ZEN_MODE_FILE_INFO = 1048628;
    public static final int EVENT_NOISE_REDUCTION_RESULT = 1048629;
    public static final int EVENT_NOISE_REDUCTION_RESULT_EXIST = 1048630;
    /**
     * Carries the DeviceInfo, whose connect-device list has just been replaced.
     */
    public static final int EVENT_CONNECT_DEVICES_INFO = 1048639;
    public static final int EVENT_SUPPORT_RELATED = 1048640;
    public static final int EVENT_EAR_SCAN_STATUS = 1048644;
    public static final int EVENT_EAR_SCAN_RESULT = 1048645;
    public static final int EVENT_EAR_SCAN_DATA = 1048646;
    public static final int EVENT_EAR_SCAN_FREQ_PARAMS = 1048647;
    /**
     * Carries the JsonDataInfo from MSG_JSON_DATA unchanged.
     */
    public static final int EVENT_BURIED_POINT = 1048648;
    /**
     * Carries the DeviceInfo after its capability list has been replaced with the cached feature
     * set.
     */
    public static final int EVENT_CAPABILITY_READY = 1048649;
    public static final int EVENT_EAR_TONE = 1048653;
    public static final int EVENT_CODEC_TYPE = 1048654;
    public static final int EVENT_CUSTOM_EQ = 1048655;
    public static final int EVENT_CODEC_LIST = 1048657;
    public static final int EVENT_SUPPORT_TRIANGLE = 1048659;
    public static final int EVENT_TRIANGLE_INFO = 1048660;
    public static final int EVENT_SUPPORT_BIND_ACCOUNT = 1048661;
    public static final int EVENT_ACCOUNT_KEY = 1048662;
    public static final int EVENT_SCREEN_OFF_DELAY = 1048663;
    public static final int EVENT_SPINE_CALIBRATION_STATE = 1048634;
    public static final int EVENT_FULL_DIALOG_RECOVERY_TIME = 1048669;
    public static final int EVENT_GAME_SOUND = 1048673;
    /** Fit (compactness) detection result of the earbuds (DeviceStateConsumer kind 1). */
    public static final int EVENT_COMPACTNESS = 1048603;
    /** SPP-over-GATT link state of the earphone (DeviceInfo.getSppOverGattConnectionState). */
    public static final int EVENT_SPP_OVER_GATT_STATE = 1048674;
    /** The initial queries sent after the capability answer are all answered or timed out. */
    public static final int EVENT_INIT_CMD_COMPLETED = 1048677;

    /** Handler messages. */
    public static final int MSG_CONNECT_TO_DEVICE = 2;
    /** Sent by PollCommandManager (answers) and NotificationCommandManager (events). */
    public static final int MSG_CAPABILITY_READY = 7;
    /**
     * Message ids are compared in ServiceHandler.handleMessage and handleDeviceMessage; every
     * value in this block and the next must stay distinct, because a duplicated case label would
     * not compile.
     */
    public static final int MSG_VERSION = 9;
    /**
     * Only updates the MTU in the cache (from arg1); no app event follows.
     */
    public static final int MSG_MTU = 14;
    public static final int MSG_COLOR_ID = 17;
    public static final int MSG_FEATURE_SWITCH = 18;
    public static final int MSG_PRODUCT_ID = 22;
    public static final int MSG_EQUALIZER_MODE = 24;
    public static final int MSG_HEARING_STATUS = 25;
    public static final int MSG_HEARING_FREQ_PACKETS = 26;
    public static final int MSG_HEARING_ENHANCE_DATA = 27;
    public static final int MSG_EAR_RESTORE_DATA = 28;
    public static final int MSG_NOISE_REDUCTION_RESULT = 29;
    public static final int MSG_NOISE_REDUCTION_RESULT_EXIST = 30;
    public static final int MSG_SUPPORTED_NOISE_REDUCTION = 31;
    public static final int MSG_MULTI_CONNECT_INFO = 34;
    public static final int MSG_ZEN_MODE_FILE_INFO = 36;
    public static final int MSG_FULL_DIALOG_RECOVERY_TIME = 38;
    public static final int MSG_CONNECT_DEVICES_INFO = 39;
    public static final int MSG_SUPPORT_RELATED = 40;
    public static final int MSG_EAR_SCAN_STATUS = 45;
    public static final int MSG_EAR_SCAN_RESULT = 46;
    public static final int MSG_EAR_SCAN_DATA = 47;
    public static final int MSG_EAR_SCAN_FREQ_PACKETS = 48;
    public static final int MSG_JSON_DATA = 49;
    public static final int MSG_EAR_TONE = 52;
    public static final int MSG_CODEC_TYPE = 53;
    public static final int MSG_ALL_EQ_DATA = 54;
    public static final int MSG_SUPPORT_CUSTOM_EQ = 55;
    public static final int MSG_CODEC_LIST = 56;
    public static final int MSG_BASS_ENGINE = 57;
    public static final int MSG_SUPPORT_BIND_ACCOUNT = 58;
    public static final int MSG_ACCOUNT_KEY = 59;
    public static final int MSG_SUPPORT_TRIANGLE = 60;
    public static final int MSG_SCREEN_OFF_DELAY = 62;
    public static final int MSG_SPINE_CALIBRATION_STATE = 69;
    /**
     * The ids in this block follow no order; MSG_UPGRADE_INFO, like MSG_MTU, updates the cache
     * without publishing.
     */
    public static final int MSG_BATTERY = 10;
    public static final int MSG_KEY_FUNCTION = 11;
    public static final int MSG_EAR_STATUS = 12;
    public static final int MSG_UPGRADE_INFO = 13;
    public static final int MSG_USER_INTERACTION = 19;
    public static final int MSG_NOISE_REDUCTION = 20;
    public static final int MSG_COMPACTNESS = 21;
    public static final int MSG_CURRENT_NOISE_MODE = 23;
    public static final int MSG_ZEN_MODE_STATUS = 35;
    /**
     * Handled directly in ServiceHandler, where arg1 == 1 means supported, rather than in
     * handleDeviceMessage.
     */
    public static final int MSG_MULTI_CONNECT_SUPPORT = 37;
    public static final int MSG_INTELLIGENT_NOISE_MODE = 44;
    public static final int MSG_GAME_MODE = 51;
    public static final int MSG_TRIANGLE_INFO = 61;
    public static final int MSG_SPATIAL_TYPE = 70;
    public static final int MSG_GAME_SOUND = 72;
    /**
     * Its obj is the address and arg1 == 1 becomes the boolean passed to directConnectSpp.
     */
    public static final int MSG_DIRECT_CONNECT_SPP = 73;
    /**
     * arg1 == 1 reruns the bonded-device sweep; any other value disconnects every cached device.
     */
    public static final int MSG_BT_ENABLED = 74;

    /**
     * Collaborators filled in by the owner before start(); every method checks the ones it uses
     * for null instead of failing.
     */
    public Context context;
    public SessionHolder sessionHolder;
    public DeviceInfoManager deviceInfoManager;
    public BluetoothAdapter bluetoothAdapter;
    public HandlerThread handlerThread;
    /**
     * The SDK thread's handler; when it is null, received packets and connect requests are dropped
     * and sendPacket writes on the caller's thread.
     */
    public Handler handler;
    public DeviceConnector deviceConnector;
    public PollCommandManager pollCommandManager;
    public NotificationCommandManager notificationCommandManager;
    /**
     * Holds the feature set per address that handleDeviceMessage copies into DeviceInfo; entries
     * are removed on disconnect so a reconnect starts without stale capabilities.
     */
    public CapabilityCache capabilityCache;
    /**
     * Makes start() run its body once; volatile so a second caller on another thread sees the
     * flag.
     */
    private volatile boolean started;
    /**
     * Earphones whose initial queries (the ones PollCommandManager sends with the capability
     * answer) still wait for answers; an address leaves the set when its requests are all
     * answered or timed out, or when its link changes state.
     */
    private final java.util.Set<String> initCommandAddresses = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Packets from every connected earphone. */
    public final DeviceDataListener dataListener = new DeviceDataListener() {
        // Runs on whatever thread the connection layer uses; all parsing is moved onto the SDK
        // handler.
        @Override
        public void onDataReceived(DeviceInfo deviceInfo, byte[] data) {
            // Packets with no device or no bytes are ignored.
            if (deviceInfo == null || data == null) {
                return;
            }
            // The field is read once so the null check and the post use the same handler even if
            // the field changes meanwhile.
            Handler h = handler;
            if (h == null) {
                return;
            }
            // The address is taken now so the posted task does not depend on the DeviceInfo object
            // later.
            final String address = deviceInfo.getDeviceAddress();
            // Posting keeps packets in arrival order and serializes them with the manager messages
            // handled on the same thread.
            h.post(() -> onPacketReceived(address, data));
        }
    };

    /** Request timeouts: armed when a request goes out, removed when its response (key | 0x8000) arrives. */
    public final PacketTimeoutProcessor timeoutProcessor = new PacketTimeoutProcessor(Looper.getMainLooper());

    /** Link state of every earphone: 1 connecting, 2 connected, 3 disconnected. */
    public final DeviceStateListener stateListener = new DeviceStateListener() {
        // flag marks a change of the SPP-over-GATT link, which gets its own state field and event.
        @Override
        public void onStateChanged(DeviceInfo deviceInfo, int state, int code, boolean flag) {
            if (deviceInfo == null) {
                return;
            }
            // The cached DeviceInfo is updated when present so the rest of the service sees the
            // new state; otherwise the listener's own object is updated and published.
            DeviceInfo cached = deviceInfoManager != null ? deviceInfoManager.getDeviceInfo(deviceInfo.getDeviceAddress()) : null;
            DeviceInfo info = cached != null ? cached : deviceInfo;
            info.setDeviceConnectState(state);
            if (flag) {
                info.setSppOverGattConnectionState(state);
            }
            BtsdkUtils.logDebugWithAddress(TAG, "onStateChanged state = " + state + ", code = " + code, info.getDeviceAddress());
            // Both a fresh connection and a disconnect end any initial-query tracking for the
            // address.
            if (state == 2 || state == 3) {
                // A new or lost link voids the initial queries of the previous one.
                initCommandAddresses.remove(info.getDeviceAddress());
                // The reset is published only when the flag was set, so the app sees one
                // true-to-false change instead of an event on every link change.
                if (info.isInitCmdCompleted()) {
                    info.setInitCmdCompleted(false);
                    sendData(new BluetoothReceiveData<>(EVENT_INIT_CMD_COMPLETED, info));
                }
            }
            // A connected link immediately asks for capabilities, which starts the rest of the
            // initial sequence.
            if (state == 2) {
                onLinkConnected(info.getDeviceAddress());
            } else if (state == 3) {
                // On disconnect, cached capabilities and pending request timers for the address
                // are dropped, so no timer from the old link can fire an init check later.
                if (capabilityCache != null) {
                    capabilityCache.remove(info.getDeviceAddress());
                }
                timeoutProcessor.clear(info.getDeviceAddress());
            }
            // Sent after the cache updates above, so the receiver reads the new state and the
            // reset init flag.
            sendData(new BluetoothReceiveData<>(EVENT_CONNECTION_STATE, info));
            // The SPP-over-GATT event carries the same DeviceInfo and is sent only when flag is
            // set.
            if (flag) {
                sendData(new BluetoothReceiveData<>(EVENT_SPP_OVER_GATT_STATE, info));
            }
        }
    };

    /** Starts the managers that need the thread; called once by BtSdkManager after the fields are set. */
    public void start() {
        // Later calls return at once, so the command handler is installed and the sweep runs only
        // the first time.
        if (started) {
            return;
        }
        started = true;
        BtsdkUtils.logDebugMessage(TAG, "start");
        // Commands sent by the app process through BtsdkUtils.sendServiceIntent are handled here
        // without going through startService.
        BtsdkUtils.sCommandHandler = intent -> HeadsetCommandService.dispatch(context, intent);
        // Connects SPP to earphones whose audio profiles are already up when the service starts.
        onProfileInitialCompleted();
    }

    /** Sends a packet to the earphone on the SDK thread; dropped when the link is down. */
    @Override
    public void sendPacket(String address, Packet packet) {
        // An empty address or a null packet is dropped without a log.
        if (TextUtils.isEmpty(address) || packet == null) {
            return;
        }
        Handler h = handler;
        // On the SDK thread, or with no handler, the packet is written at once; from any other
        // thread it is posted, so writes stay ordered with packet handling.
        if (h == null || Looper.myLooper() == h.getLooper()) {
            writePacket(address, packet);
        } else {
            h.post(() -> writePacket(address, packet));
        }
    }

    /**
     * Same path as sendPacket, so commands and queries share the write order and the timeout
     * arming.
     */
    @Override
    public void sendCommand(String address, Packet packet) {
        sendPacket(address, packet);
    }

    private void writePacket(String address, Packet packet) {
        // Writing needs a cached DeviceInfo for the address and a connector; without either the
        // packet is logged and dropped.
        DeviceInfo info = deviceInfoManager != null ? deviceInfoManager.getDeviceInfo(address) : null;
        if (info == null || deviceConnector == null) {
            BtsdkUtils.logWarnWithAddress(TAG, "sendPacket no device for " + packet, address);
            return;
        }
        // getOrCreateDevice may create the session; only a MessageTransceiver can send, and
        // anything else is logged and dropped.
        Object session = ((DeviceConnectionImpl) deviceConnector.impl).getOrCreateDevice(info);
        if (!(session instanceof MessageTransceiver)) {
            BtsdkUtils.logWarnWithAddress(TAG, "sendPacket no session for " + packet, address);
            return;
        }
        // The product type from the cache is stamped on the packet just before it is written.
        packet.productType = info.getProductType();
        // Only requests wait for an answer; an outgoing response arms no timer and so never holds
        // the initial sequence open.
        if (!packet.isResponse()) {
            // Example: a request with key 0x0105 arms a 5000 ms timer under that key; an answer
            // keyed 0x8105 is masked to 0x0105 and removes it, otherwise the callback runs and
            // rechecks the initial queries so the missing answer cannot stall them.
            timeoutProcessor.addTimeoutListener(address, packet.key, REQUEST_TIMEOUT_MS, (timeoutAddress, key) -> {
                BtsdkUtils.logWarnWithAddress(TAG, "no response to request 0x" + Integer.toHexString(key), timeoutAddress);
                postInitCommandsCheck(timeoutAddress);
            });
        }
        ((MessageTransceiver) session).sendData(info, packet, null);
    }

    /** Publishes an event to the app (EventBus -> LocalBluetoothService.receiveData). */
    public void sendData(BluetoothReceiveData<? extends Parcelable> data) {
        // A null event is ignored; otherwise it goes to the EventBus without any thread change.
        if (data != null) {
            EventBus.post(new BluetoothDataEvent(data));
        }
    }

    /** SPP state of the address as the connector sees it: 1 connecting, 2 connected, 3 disconnected. */
    public int getDeviceState(String address) {
        // An unknown address or a missing connector counts as disconnected (3), so callers such as
        // onDeviceConnected will try to connect.
        DeviceInfo info = deviceInfoManager != null ? deviceInfoManager.getDeviceInfo(address) : null;
        if (info == null || deviceConnector == null) {
            return 3;
        }
        return deviceConnector.getConnectState(info);
    }

    /** Queues an SPP connect to a whitelisted earphone. */
    public void connectToDevice(String address) {
        // Without a handler the request is logged and lost.
        Handler h = handler;
        if (h == null) {
            BtsdkUtils.logErrorMessage(TAG, "connectToDevice: work handler is null");
            return;
        }
        // The address travels as msg.obj; ServiceHandler looks up the DeviceInfo and checks SPP
        // support when the message runs.
        h.obtainMessage(MSG_CONNECT_TO_DEVICE, address).sendToTarget();
    }

    /** Tears down the SPP link of the address. */
    public void disconnectDevice(String address) {
        // The connector is asked to disconnect only for a cached device, but the capability entry
        // is removed for any address.
        DeviceInfo info = deviceInfoManager != null ? deviceInfoManager.getDeviceInfo(address) : null;
        if (info != null && deviceConnector != null) {
            deviceConnector.disconnectDevice(info);
        }
        if (capabilityCache != null) {
            capabilityCache.remove(address);
        }
    }

    /** A profile of the earphone came up; connect SPP if it is not up yet. */
    public void onDeviceConnected(String address) {
        // Anything but connected (2), including connecting (1), queues another connect message.
        if (getDeviceState(address) != 2) {
            connectToDevice(address);
        }
    }

    /**
     * The profile proxies are ready: every bonded whitelisted earphone with a connected audio
     * profile gets its SPP link.
     */
    public void onProfileInitialCompleted() {
        // Does nothing until both the cache and the adapter are set.
        if (deviceInfoManager == null || bluetoothAdapter == null) {
            return;
        }
        try {
            // getBondedDevices can throw SecurityException without the Bluetooth permission; the
            // whole sweep is then skipped and logged.
            for (android.bluetooth.BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                DeviceInfo info = deviceInfoManager.getDeviceInfo(device);
                // A bonded device qualifies only if the cache knows it, it supports SPP and at
                // least one of the listed profile checks reports connected.
                if (info != null && info.isSupportSpp()
                        && (info.getDeviceA2dpConnectState() == 2 || info.getDeviceHeadsetConnectState() == 2
                        || info.isRenmeZoProfileConnected())) {
                    connectToDevice(info.getDeviceAddress());
                }
            }
        } catch (SecurityException e) {
            BtsdkUtils.logErrorMessage(TAG, "onProfileInitialCompleted no permission " + e);
        }
    }

    /** The whitelist changed: drop devices it no longer names. */
    public void onWhitelistChanged() {
        // Devices no longer allowed are removed first, so the sweep that follows connects only
        // whitelisted ones.
        if (deviceInfoManager != null) {
            deviceInfoManager.retainWhitelisted();
        }
        onProfileInitialCompleted();
    }

    /** After the link is up the earphone is asked what it supports; the rest follows from the answer. */
    private void onLinkConnected(String address) {
        // Capability query and notification capabilities are requested together; either manager
        // may be missing and is then skipped.
        if (pollCommandManager != null) {
            pollCommandManager.requestCapability(address);
        }
        if (notificationCommandManager != null) {
            notificationCommandManager.getNotificationCapabilities(address);
        }
    }

    /**
     * Routes one packet: answers to queries (0x81xx) to the poll manager, events (0x02xx) to the
     * notification manager (0x82xx answers go nowhere), answers to set commands (0x84xx) to the
     * app as SetCommandStateInfo (HeadsetCommandService.onSetCommandResponse).
     */
    void onPacketReceived(String address, byte[] data) {
        // Bytes that fail to parse are logged and dropped, so they neither clear a timer nor
        // trigger an init check.
        Packet packet;
        try {
            packet = new Packet(data);
        } catch (PacketException e) {
            BtsdkUtils.logErrorMessage(TAG, "onPacketReceived bad packet " + e);
            return;
        }
        // The response bit is masked off before lookup, so the answer clears the timer that its
        // request armed.
        if (packet.isResponse()) {
            timeoutProcessor.removeTimeoutListener(address, packet.key & 0x7FFF);
        }
        // The mask keeps the command class and drops the response bit and the low byte; example:
        // 0x8105 & 0x7F00 is 0x0100, and 0x0207 & 0x7F00 is 0x0200.
        int command = packet.key & 0x7F00;
        // A 0x01xx packet without the response bit matches no branch and is only logged.
        if (command == 0x0100 && packet.isResponse()) {
            if (pollCommandManager != null) {
                pollCommandManager.dispatchReceived(address, packet);
            }
        } else if (command == 0x0200) {
            // Only non-response 0x02xx packets reach the notification manager, passed with 0 as
            // its second argument.
            if (notificationCommandManager != null && !packet.isResponse()) {
                notificationCommandManager.handleReceiveNotificationEvent(address, 0, packet.payload, packet);
            }
        } else if (command == 0x0400 && packet.isResponse()) {
            // Answer to a set command: its first byte is the status, as in every answer.
            HeadsetCommandService.onSetCommandResponse(address, packet.key, BtsdkUtils.parseByteAt(0, packet.payload));
        } else if (command == 0x0300) {
            // Confirms and indications of a file transfer or firmware upgrade (UpgradeStateMachine) go to its processor.
            HeadsetCommandManager.InstanceHolder.INSTANCE.onTransferPacketReceived(address, packet);
        } else {
            // Unhandled packets are only logged; a response among them still counts for the init
            // check below.
            BtsdkUtils.logDebugWithAddress(TAG, "onPacketReceived unhandled " + packet, address);
        }
        // Every response can be the last one awaited, so each one schedules an init check after
        // its handler messages.
        if (packet.isResponse()) {
            postInitCommandsCheck(address);
        }
    }

    /**
     * Checks on the SDK thread, after the messages already queued (the answer just parsed),
     * whether the initial queries of the address are done.
     */
    private void postInitCommandsCheck(String address) {
        // Addresses not being tracked cause no post, so answers after completion or after a link
        // change cost nothing.
        Handler h = handler;
        if (h != null && address != null && initCommandAddresses.contains(address)) {
            // Posting instead of calling lets manager messages already queued for this answer run
            // first, so the cache holds the answer before completion is announced.
            h.post(() -> checkInitCommandsCompleted(address));
        }
    }

    /**
     * The initial command sequence of a link ends when no request sent to the earphone waits for
     * its answer any more (each is removed from timeoutProcessor by its answer or its timeout);
     * the app then marks the earphone's init commands completed (EarphoneStateConsumer.initCmdUpdater).
     */
    private void checkInitCommandsCompleted(String address) {
        // Completion waits until the address is still tracked and has no armed request timers; a
        // request sent later during the sequence delays it further.
        if (!initCommandAddresses.contains(address) || timeoutProcessor.hasPending(address)) {
            return;
        }
        // The address leaves the set before the lookup, so even a device missing from the cache is
        // not checked again.
        initCommandAddresses.remove(address);
        DeviceInfo info = deviceInfoManager != null ? deviceInfoManager.getDeviceInfo(address) : null;
        if (info == null) {
            return;
        }
        BtsdkUtils.logDebugWithAddress(TAG, "initial commands completed", address);
        // The flag is set before publishing so the app and stateListener read the completed state
        // from the DeviceInfo.
        info.setInitCmdCompleted(true);
        sendData(new BluetoothReceiveData<>(EVENT_INIT_CMD_COMPLETED, info));
    }

    /** The earphone a handler message is about: the key of a Pair, a plain address, or the bean's own address. */
    private static String messageAddress(Message msg) {
        // The order matters: a Pair yields its first element, a String is the address itself, and
        // the three bean types report their own address.
        Object obj = msg.obj;
        if (obj instanceof Pair) {
            Object first = ((Pair<?, ?>) obj).first;
            // A Pair whose key is not a String yields null, and the message is then dropped.
            return first instanceof String ? (String) first : null;
        } else if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof MultiConnectInformations) {
            return ((MultiConnectInformations) obj).getAddress();
        } else if (obj instanceof ConnectDevicesInfo) {
            return ((ConnectDevicesInfo) obj).getAddress();
        } else if (obj instanceof JsonDataInfo) {
            return ((JsonDataInfo) obj).getAddress();
        }
        // Any other obj, including null, yields null, so handleDeviceMessage ignores the message.
        return null;
    }

    /**
     * Applies what the poll and notification managers parsed (handler messages) to the DeviceInfo
     * cache and publishes the event the app's MelodyEventObserver handles for it. Most events carry
     * the whole DeviceInfo; the hearing, ear-scan, zen-file, noise-result, multi-connection and
     * JSON events carry their own bean. Messages without an app event only update the cache.
     */
    @SuppressWarnings("unchecked")
    private void handleDeviceMessage(Message msg) {
        // Messages without an address are dropped before any cache lookup.
        String address = messageAddress(msg);
        if (address == null) {
            return;
        }
        // Messages for a device no longer in the cache are logged with their id and dropped.
        DeviceInfo info = deviceInfoManager != null ? deviceInfoManager.getDeviceInfo(address) : null;
        if (info == null) {
            BtsdkUtils.logWarnWithAddress(TAG, "handleMessage " + msg.what + " unknown device", address);
            return;
        }
        // For a Pair the parsed value is the second element; otherwise obj itself is the value, as
        // for the beans that carry their own address.
        Object value = msg.obj instanceof Pair ? ((Pair<String, ?>) msg.obj).second : msg.obj;
        int event;
        // Cases that do not replace the payload publish the whole DeviceInfo.
        Parcelable payload = info;
        switch (msg.what) {
            case MSG_CAPABILITY_READY: {
                // The cached set is copied into a new list; a missing entry becomes an empty list
                // rather than null.
                java.util.Set<Integer> features = capabilityCache != null ? capabilityCache.capabilities.get(address) : null;
                info.setCapability(features == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(features));
                // PollCommandManager has sent the initial queries right after this message;
                // their answers (or timeouts) end the sequence.
                initCommandAddresses.add(address);
                postInitCommandsCheck(address);
                event = EVENT_CAPABILITY_READY;
                break;
            }
            case MSG_VERSION:
                info.setVersionInfo((List<VersionInfo>) value);
                event = EVENT_VERSION;
                break;
            case MSG_BATTERY:
                info.setBatteryInfo((List<BatteryInfo>) value);
                event = EVENT_BATTERY;
                break;
            case MSG_KEY_FUNCTION:
                info.setKeyFunctionInfo((List<KeyFunctionInfo>) value);
                event = EVENT_KEY_FUNCTION;
                break;
            case MSG_EAR_STATUS:
                info.setStatusInfo((List<StatusInfo>) value);
                event = EVENT_STATUS;
                break;
            case MSG_UPGRADE_INFO:
                info.setUpgradeInfo((List<DeviceInfo2>) value);
                // Upgrade information is only cached, with no app event.
                return;
            case MSG_MTU:
                info.setMTU(msg.arg1);
                // The MTU comes from arg1 and is only cached.
                return;
            case MSG_COLOR_ID:
                info.setColorId(msg.arg1);
                event = EVENT_DEVICE_INFO;
                break;
            case MSG_FEATURE_SWITCH:
                info.setFeatureSwitchInfo((List<FeatureSwitchInfo>) value);
                event = EVENT_FEATURE_SWITCH;
                break;
            case MSG_USER_INTERACTION:
                info.setUserInteractionEventInfo((UserInteractionEventInfo) value);
                event = EVENT_USER_INTERACTION;
                break;
            case MSG_NOISE_REDUCTION:
                // The same NoiseReductionInfo object is stored as both the switch info and the
                // noise reduction info.
                info.setSwitchNoiseReductionInfo((NoiseReductionInfo) value);
                info.setNoiseReductionInfo((NoiseReductionInfo) value);
                event = EVENT_NOISE_REDUCTION;
                break;
            case MSG_COMPACTNESS:
                info.setCompactnessDetectionInfo((List<CompactnessDetectionInfo>) value);
                event = EVENT_COMPACTNESS;
                break;
            case MSG_PRODUCT_ID:
                info.setProductId(msg.arg1);
                event = EVENT_DEVICE_INFO;
                break;
            case MSG_CURRENT_NOISE_MODE:
                info.setCurrentNoiseModeInfo((CurrentNoiseModeInfo) value);
                event = EVENT_NOISE_MODE;
                break;
            case MSG_EQUALIZER_MODE:
                info.setEqualizerModeInfo((EqualizerModeInfo) value);
                event = EVENT_EQ_TYPE;
                break;
            case MSG_HEARING_STATUS:
                // The bean combines arg1 and the Integer value with the address; the cache is not
                // touched.
                payload = new HearingStatusInfo(address, msg.arg1, (Integer) value);
                event = EVENT_HEARING_ENHANCE_STATUS;
                break;
            case MSG_HEARING_FREQ_PACKETS:
                payload = new FreqPacketInfo(address, (List<FreqPacket>) value);
                event = EVENT_HEARING_ENHANCE_FREQ_PARAMS;
                break;
            case MSG_HEARING_ENHANCE_DATA:
                payload = (HearingEnhancementInfo) value;
                event = EVENT_HEARING_ENHANCE_DATA;
                break;
            case MSG_EAR_RESTORE_DATA:
                info.setEarRestoreDataInfoList((List<EarRestoreDataInfo>) value);
                event = EVENT_EAR_RESTORE_DATA;
                break;
            case MSG_NOISE_REDUCTION_RESULT: {
                // The parsed result is stamped with the address before publishing, so the receiver
                // can tell which earphone it came from; the cache is not touched.
                PersonalizedNoiseReductionResult result = (PersonalizedNoiseReductionResult) value;
                result.setAddress(address);
                payload = result;
                event = EVENT_NOISE_REDUCTION_RESULT;
                break;
            }
            case MSG_NOISE_REDUCTION_RESULT_EXIST: {
                PersonalizedNoiseReductionResultExist exist = (PersonalizedNoiseReductionResultExist) value;
                exist.setAddress(address);
                payload = exist;
                event = EVENT_NOISE_REDUCTION_RESULT_EXIST;
                break;
            }
            case MSG_SUPPORTED_NOISE_REDUCTION:
                info.setNoiseReductionInfo((NoiseReductionInfo) value);
                event = EVENT_SUPPORTED_NOISE_REDUCTION;
                break;
            case MSG_MULTI_CONNECT_INFO: {
                MultiConnectInformations informations = (MultiConnectInformations) value;
                // The cache keeps only the list from the bean, while the event carries the whole
                // bean.
                info.setMultiConnectionInfo(informations.getObveToInformationList());
                payload = informations;
                event = EVENT_MULTI_CONNECT_INFO;
                break;
            }
            case MSG_ZEN_MODE_STATUS:
                info.setZenModeSwitchStatus((Integer) value);
                event = EVENT_ZEN_MODE_SWITCH_STATUS;
                break;
            case MSG_ZEN_MODE_FILE_INFO:
                payload = (ZenModeFileInformation) value;
                event = EVENT_ZEN_MODE_FILE_INFO;
                break;
            case MSG_FULL_DIALOG_RECOVERY_TIME:
                info.setFullDialogRecoveryTime(msg.arg1);
                event = EVENT_FULL_DIALOG_RECOVERY_TIME;
                break;
            case MSG_CONNECT_DEVICES_INFO:
                info.setConnectDeviceList(((ConnectDevicesInfo) value).getList());
                event = EVENT_CONNECT_DEVICES_INFO;
                break;
            case MSG_SUPPORT_RELATED:
                // Only arg1 == 1 means true; any other value is stored as false.
                info.setSupportRelated(msg.arg1 == 1);
                event = EVENT_SUPPORT_RELATED;
                break;
            case MSG_INTELLIGENT_NOISE_MODE:
                info.setIntelligentNoiseModeInfo((IntelligentNoiseModeInfo) value);
                event = EVENT_NOISE_MODE_INDEX;
                break;
            case MSG_EAR_SCAN_STATUS:
                // Built like the hearing status: arg1 and the Integer value, with the address
                // added.
                payload = new EarScanStatusInfo(address, msg.arg1, (Integer) value);
                event = EVENT_EAR_SCAN_STATUS;
                break;
            case MSG_EAR_SCAN_RESULT:
                payload = (EarScanResult) value;
                event = EVENT_EAR_SCAN_RESULT;
                break;
            case MSG_EAR_SCAN_DATA:
                payload = (EarScanResult) value;
                event = EVENT_EAR_SCAN_DATA;
                break;
            case MSG_EAR_SCAN_FREQ_PACKETS:
                payload = new FreqPacketInfo(address, (List<FreqPacket>) value);
                event = EVENT_EAR_SCAN_FREQ_PARAMS;
                break;
            case MSG_JSON_DATA:
                payload = (JsonDataInfo) value;
                // The JSON bean is published as is, with nothing cached.
                event = EVENT_BURIED_POINT;
                break;
            case MSG_GAME_MODE:
                info.setGameMode((Integer) value);
                event = EVENT_GAME_MODE;
                break;
            case MSG_EAR_TONE:
                info.setEarTone((List<EarTone>) value);
                event = EVENT_EAR_TONE;
                break;
            case MSG_CODEC_TYPE:
                info.setCodecType(msg.arg1);
                event = EVENT_CODEC_TYPE;
                break;
            case MSG_ALL_EQ_DATA:
                info.setEqInfoList((List<EqInfo>) value);
                event = EVENT_DEVICE_INFO;
                break;
            case MSG_SUPPORT_CUSTOM_EQ:
                // As with the other support flags, arg1 == 1 is true and anything else false.
                info.setSupportCustomEq(msg.arg1 == 1);
                event = EVENT_CUSTOM_EQ;
                break;
            case MSG_CODEC_LIST:
                info.setCodecList((List<Integer>) value);
                event = EVENT_CODEC_LIST;
                break;
            case MSG_BASS_ENGINE:
                info.setBassEngineValue((BassEngineInfo) value);
                event = EVENT_DEVICE_INFO;
                break;
            case MSG_SUPPORT_BIND_ACCOUNT:
                info.setSupportBindAccount(msg.arg1 == 1);
                event = EVENT_SUPPORT_BIND_ACCOUNT;
                break;
            case MSG_ACCOUNT_KEY:
                info.setAccountKey((String) value);
                event = EVENT_ACCOUNT_KEY;
                break;
            case MSG_SUPPORT_TRIANGLE:
                info.setSupportTriangle(msg.arg1 == 1);
                event = EVENT_SUPPORT_TRIANGLE;
                break;
            case MSG_TRIANGLE_INFO:
                info.setTriangleInfo((TriangleInfo) value);
                event = EVENT_TRIANGLE_INFO;
                break;
            case MSG_SCREEN_OFF_DELAY:
                info.setScreenOffBroadcastDelayTime((Integer) value);
                event = EVENT_SCREEN_OFF_DELAY;
                break;
            case MSG_SPINE_CALIBRATION_STATE:
                info.setSpineCalibrationState((Integer) value);
                event = EVENT_SPINE_CALIBRATION_STATE;
                break;
            case MSG_SPATIAL_TYPE:
                info.setHeadsetSpatialType((Integer) value);
                event = EVENT_SPATIAL_TYPE;
                break;
            case MSG_GAME_SOUND:
                info.setGameSoundInfo((GameSoundInfo) value);
                event = EVENT_GAME_SOUND;
                break;
            // Message ids with no case here are ignored without a log.
            default:
                return;
        }
        // Reached by every case that breaks out of the switch; cases that return publish nothing.
        sendData(new BluetoothReceiveData<>(event, payload));
    }

    /** Runs the SDK's work on its own thread. */
    public static class ServiceHandler extends Handler {
        /**
         * The service whose fields every message reads; they are read when each message runs, not
         * when the handler is created.
         */
        private final HeadsetCoreService service;

        public ServiceHandler(HeadsetCoreService service, Looper looper) {
            super(looper);
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            // Connection and Bluetooth on/off messages are handled here; every other id goes to
            // handleDeviceMessage.
            switch (msg.what) {
                case MSG_CONNECT_TO_DEVICE: {
                    // msg.obj is the address as queued by connectToDevice.
                    DeviceInfo info = service.deviceInfoManager != null
                            ? service.deviceInfoManager.getDeviceInfo((String) msg.obj) : null;
                    // SPP support is checked again here, because the device may have changed since
                    // the request was queued.
                    if (info != null && info.isSupportSpp() && service.deviceConnector != null) {
                        service.deviceConnector.connectDevice(info);
                    }
                    break;
                }
                case MSG_DIRECT_CONNECT_SPP: {
                    DeviceInfo info = service.deviceInfoManager != null
                            ? service.deviceInfoManager.getDeviceInfo((String) msg.obj) : null;
                    if (info != null && service.deviceConnector != null) {
                        // Unlike MSG_CONNECT_TO_DEVICE, this path does not check SPP support
                        // before asking the connector.
                        service.deviceConnector.directConnectSpp(info, msg.arg1 == 1);
                    }
                    break;
                }
                case MSG_MULTI_CONNECT_SUPPORT: {
                    DeviceInfo info = service.deviceInfoManager != null
                            ? service.deviceInfoManager.getDeviceInfo((String) msg.obj) : null;
                    if (info != null) {
                        // The flag is updated and published together, so the event always reflects
                        // the new value.
                        info.setSupportMultiDeviceConnect(msg.arg1 == 1);
                        service.sendData(new BluetoothReceiveData<>(EVENT_MULTI_DEVICE_SUPPORT, info));
                    }
                    break;
                }
                case MSG_BT_ENABLED:
                    // Turning Bluetooth on reruns the bonded sweep; turning it off disconnects
                    // every cached device, which also clears their cached capabilities.
                    if (msg.arg1 == 1) {
                        service.onProfileInitialCompleted();
                    } else if (service.deviceInfoManager != null) {
                        for (DeviceInfo info : service.deviceInfoManager.getDeviceInfoList()) {
                            service.disconnectDevice(info.getDeviceAddress());
                        }
                    }
                    break;
                default:
                    // All parsed-data messages go through the address and cache checks in
                    // handleDeviceMessage.
                    service.handleDeviceMessage(msg);
                    break;
            }
        }
    }

    /**
     * INSTANCE is created by class initialization the first time Holder is used, which the JVM
     * performs once and thread-safely.
     */
    public static class Holder {
        /**
         * Created with no collaborators; its fields remain null until the owner sets them.
         */
        public static final HeadsetCoreService INSTANCE = new HeadsetCoreService();
    }
}
