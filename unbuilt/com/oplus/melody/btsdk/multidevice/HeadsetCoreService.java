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
import app.livedata.EventBus;
import app.poll.PollCommandManager;
import app.session.SessionHolder;
import app.transport.MessageTransceiver;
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

    /** Event ids published to the app (0x100000 + n); see MelodyEventObserver. */
    public static final int EVENT_BATTERY = 1048589;
    public static final int EVENT_CONNECTION_STATE = 1048592;
    public static final int EVENT_STATUS = 1048588;
    public static final int EVENT_KEY_FUNCTION = 1048602;
    public static final int EVENT_NOISE_REDUCTION = 1048604;
    public static final int EVENT_NOISE_MODE_INDEX = 1048606;
    public static final int EVENT_NOISE_MODE = 1048616;
    public static final int EVENT_USER_INTERACTION = 1048620;
    public static final int EVENT_GAME_MODE = 1048651;
    public static final int EVENT_MULTI_DEVICE_SUPPORT = 1048652;
    public static final int EVENT_SPATIAL_TYPE = 1048670;

    /** Handler messages. */
    public static final int MSG_CONNECT_TO_DEVICE = 2;
    public static final int MSG_BATTERY = 10;
    public static final int MSG_KEY_FUNCTION = 11;
    public static final int MSG_EAR_STATUS = 12;
    public static final int MSG_UPGRADE_INFO = 13;
    public static final int MSG_USER_INTERACTION = 19;
    public static final int MSG_NOISE_REDUCTION = 20;
    public static final int MSG_COMPACTNESS = 21;
    public static final int MSG_CURRENT_NOISE_MODE = 23;
    public static final int MSG_ZEN_MODE_STATUS = 35;
    public static final int MSG_MULTI_CONNECT_SUPPORT = 37;
    public static final int MSG_INTELLIGENT_NOISE_MODE = 44;
    public static final int MSG_GAME_MODE = 51;
    public static final int MSG_TRIANGLE_INFO = 61;
    public static final int MSG_SPATIAL_TYPE = 70;
    public static final int MSG_GAME_SOUND = 72;
    public static final int MSG_DIRECT_CONNECT_SPP = 73;
    public static final int MSG_BT_ENABLED = 74;

    public Context context;
    public SessionHolder sessionHolder;
    public DeviceInfoManager deviceInfoManager;
    public BluetoothAdapter bluetoothAdapter;
    public HandlerThread handlerThread;
    public Handler handler;
    public DeviceConnector deviceConnector;
    public PollCommandManager pollCommandManager;
    public NotificationCommandManager notificationCommandManager;
    public CapabilityCache capabilityCache;
    private volatile boolean started;

    /** Packets from every connected earphone. */
    public final DeviceDataListener dataListener = new DeviceDataListener() {
        @Override
        public void onDataReceived(DeviceInfo deviceInfo, byte[] data) {
            if (deviceInfo == null || data == null) {
                return;
            }
            Handler h = handler;
            if (h == null) {
                return;
            }
            final String address = deviceInfo.getDeviceAddress();
            h.post(() -> onPacketReceived(address, data));
        }
    };

    /** Link state of every earphone: 1 connecting, 2 connected, 3 disconnected. */
    public final DeviceStateListener stateListener = new DeviceStateListener() {
        @Override
        public void onStateChanged(DeviceInfo deviceInfo, int state, int code, boolean flag) {
            if (deviceInfo == null) {
                return;
            }
            DeviceInfo cached = deviceInfoManager != null ? deviceInfoManager.getDeviceInfo(deviceInfo.getDeviceAddress()) : null;
            DeviceInfo info = cached != null ? cached : deviceInfo;
            info.setDeviceConnectState(state);
            if (flag) {
                info.setSppOverGattConnectionState(state);
            }
            BtsdkUtils.logDebugWithAddress(TAG, "onStateChanged state = " + state + ", code = " + code, info.getDeviceAddress());
            if (state == 2) {
                onLinkConnected(info.getDeviceAddress());
            } else if (state == 3 && capabilityCache != null) {
                capabilityCache.remove(info.getDeviceAddress());
            }
            sendData(new BluetoothReceiveData<>(EVENT_CONNECTION_STATE, info));
        }
    };

    /** Starts the managers that need the thread; called once by BtSdkManager after the fields are set. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        BtsdkUtils.logDebugMessage(TAG, "start");
        // Commands sent by the app process through BtsdkUtils.sendServiceIntent are handled here
        // without going through startService.
        BtsdkUtils.sCommandHandler = intent -> HeadsetCommandService.dispatch(context, intent);
        onProfileInitialCompleted();
    }

    /** Sends a packet to the earphone on the SDK thread; dropped when the link is down. */
    @Override
    public void sendPacket(String address, Packet packet) {
        if (TextUtils.isEmpty(address) || packet == null) {
            return;
        }
        Handler h = handler;
        if (h == null || Looper.myLooper() == h.getLooper()) {
            writePacket(address, packet);
        } else {
            h.post(() -> writePacket(address, packet));
        }
    }

    @Override
    public void sendCommand(String address, Packet packet) {
        sendPacket(address, packet);
    }

    private void writePacket(String address, Packet packet) {
        DeviceInfo info = deviceInfoManager != null ? deviceInfoManager.getDeviceInfo(address) : null;
        if (info == null || deviceConnector == null) {
            BtsdkUtils.logWarnWithAddress(TAG, "sendPacket no device for " + packet, address);
            return;
        }
        Object session = ((DeviceConnectionImpl) deviceConnector.impl).getOrCreateDevice(info);
        if (!(session instanceof MessageTransceiver)) {
            BtsdkUtils.logWarnWithAddress(TAG, "sendPacket no session for " + packet, address);
            return;
        }
        packet.productType = info.getProductType();
        ((MessageTransceiver) session).sendData(info, packet, null);
    }

    /** Publishes an event to the app (EventBus -> LocalBluetoothService.receiveData). */
    public void sendData(BluetoothReceiveData<? extends Parcelable> data) {
        if (data != null) {
            EventBus.post(new BluetoothDataEvent(data));
        }
    }

    /** SPP state of the address as the connector sees it: 1 connecting, 2 connected, 3 disconnected. */
    public int getDeviceState(String address) {
        DeviceInfo info = deviceInfoManager != null ? deviceInfoManager.getDeviceInfo(address) : null;
        if (info == null || deviceConnector == null) {
            return 3;
        }
        return deviceConnector.getConnectState(info);
    }

    /** Queues an SPP connect to a whitelisted earphone. */
    public void connectToDevice(String address) {
        Handler h = handler;
        if (h == null) {
            BtsdkUtils.logErrorMessage(TAG, "connectToDevice: work handler is null");
            return;
        }
        h.obtainMessage(MSG_CONNECT_TO_DEVICE, address).sendToTarget();
    }

    /** Tears down the SPP link of the address. */
    public void disconnectDevice(String address) {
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
        if (getDeviceState(address) != 2) {
            connectToDevice(address);
        }
    }

    /**
     * The profile proxies are ready: every bonded whitelisted earphone with a connected audio
     * profile gets its SPP link.
     */
    public void onProfileInitialCompleted() {
        if (deviceInfoManager == null || bluetoothAdapter == null) {
            return;
        }
        try {
            for (android.bluetooth.BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                DeviceInfo info = deviceInfoManager.getDeviceInfo(device);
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
        if (deviceInfoManager != null) {
            deviceInfoManager.retainWhitelisted();
        }
        onProfileInitialCompleted();
    }

    /** After the link is up the earphone is asked what it supports; the rest follows from the answer. */
    private void onLinkConnected(String address) {
        if (pollCommandManager != null) {
            pollCommandManager.requestCapability(address);
        }
        if (notificationCommandManager != null) {
            notificationCommandManager.getNotificationCapabilities(address);
        }
    }

    /**
     * Routes one packet: answers to queries (0x81xx) to the poll manager, events (0x02xx /
     * 0x82xx) to the notification manager.
     */
    void onPacketReceived(String address, byte[] data) {
        Packet packet;
        try {
            packet = new Packet(data);
        } catch (PacketException e) {
            BtsdkUtils.logErrorMessage(TAG, "onPacketReceived bad packet " + e);
            return;
        }
        int command = packet.key & 0x7F00;
        if (command == 0x0100 && packet.isResponse()) {
            if (pollCommandManager != null) {
                pollCommandManager.dispatchReceived(address, packet);
            }
        } else if (command == 0x0200) {
            if (notificationCommandManager != null && !packet.isResponse()) {
                notificationCommandManager.handleReceiveNotificationEvent(address, 0, packet.payload, packet);
            }
        } else {
            BtsdkUtils.logDebugWithAddress(TAG, "onPacketReceived unhandled " + packet, address);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleDeviceMessage(Message msg) {
        if (!(msg.obj instanceof Pair)) {
            return;
        }
        Pair<String, ?> pair = (Pair<String, ?>) msg.obj;
        DeviceInfo info = deviceInfoManager != null ? deviceInfoManager.getDeviceInfo(pair.first) : null;
        if (info == null) {
            BtsdkUtils.logWarnWithAddress(TAG, "handleMessage " + msg.what + " unknown device", pair.first);
            return;
        }
        Object value = pair.second;
        int event;
        switch (msg.what) {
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
                return;
            case MSG_USER_INTERACTION:
                info.setUserInteractionEventInfo((UserInteractionEventInfo) value);
                event = EVENT_USER_INTERACTION;
                break;
            case MSG_NOISE_REDUCTION:
                info.setSwitchNoiseReductionInfo((NoiseReductionInfo) value);
                info.setNoiseReductionInfo((NoiseReductionInfo) value);
                event = EVENT_NOISE_REDUCTION;
                break;
            case MSG_COMPACTNESS:
                info.setCompactnessDetectionInfo((List<CompactnessDetectionInfo>) value);
                return;
            case MSG_CURRENT_NOISE_MODE:
                info.setCurrentNoiseModeInfo((CurrentNoiseModeInfo) value);
                event = EVENT_NOISE_MODE;
                break;
            case MSG_ZEN_MODE_STATUS:
                info.setZenModeSwitchStatus((Integer) value);
                return;
            case MSG_INTELLIGENT_NOISE_MODE:
                info.setIntelligentNoiseModeInfo((IntelligentNoiseModeInfo) value);
                event = EVENT_NOISE_MODE_INDEX;
                break;
            case MSG_GAME_MODE:
                info.setGameMode((Integer) value);
                event = EVENT_GAME_MODE;
                break;
            case MSG_TRIANGLE_INFO:
                info.setTriangleInfo((TriangleInfo) value);
                return;
            case MSG_SPATIAL_TYPE:
                info.setHeadsetSpatialType((Integer) value);
                event = EVENT_SPATIAL_TYPE;
                break;
            case MSG_GAME_SOUND:
                info.setGameSoundInfo((GameSoundInfo) value);
                return;
            default:
                return;
        }
        sendData(new BluetoothReceiveData<>(event, info));
    }

    /** Runs the SDK's work on its own thread. */
    public static class ServiceHandler extends Handler {
        private final HeadsetCoreService service;

        public ServiceHandler(HeadsetCoreService service, Looper looper) {
            super(looper);
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_TO_DEVICE: {
                    DeviceInfo info = service.deviceInfoManager != null
                            ? service.deviceInfoManager.getDeviceInfo((String) msg.obj) : null;
                    if (info != null && info.isSupportSpp() && service.deviceConnector != null) {
                        service.deviceConnector.connectDevice(info);
                    }
                    break;
                }
                case MSG_DIRECT_CONNECT_SPP: {
                    DeviceInfo info = service.deviceInfoManager != null
                            ? service.deviceInfoManager.getDeviceInfo((String) msg.obj) : null;
                    if (info != null && service.deviceConnector != null) {
                        service.deviceConnector.directConnectSpp(info, msg.arg1 == 1);
                    }
                    break;
                }
                case MSG_MULTI_CONNECT_SUPPORT: {
                    DeviceInfo info = service.deviceInfoManager != null
                            ? service.deviceInfoManager.getDeviceInfo((String) msg.obj) : null;
                    if (info != null) {
                        info.setSupportMultiDeviceConnect(msg.arg1 == 1);
                        service.sendData(new BluetoothReceiveData<>(EVENT_MULTI_DEVICE_SUPPORT, info));
                    }
                    break;
                }
                case MSG_BT_ENABLED:
                    if (msg.arg1 == 1) {
                        service.onProfileInitialCompleted();
                    } else if (service.deviceInfoManager != null) {
                        for (DeviceInfo info : service.deviceInfoManager.getDeviceInfoList()) {
                            service.disconnectDevice(info.getDeviceAddress());
                        }
                    }
                    break;
                default:
                    service.handleDeviceMessage(msg);
                    break;
            }
        }
    }

    public static class Holder {
        public static final HeadsetCoreService INSTANCE = new HeadsetCoreService();
    }
}
