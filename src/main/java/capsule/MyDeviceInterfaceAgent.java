/*
 * Keeps a binder connection to an external device-management service and turns earphone state into
 * Bundle commands for it. safeBindService asks for an explicit bind. onServiceConnected stores the
 * MyDevicesInterface proxy, links a death recipient and posts follow-up work on the
 * TriangleHandler. resetKeepBindTime may also schedule unBindTask to drop the binding 20 seconds
 * later. Every outgoing call goes through sendCommand, which returns null while unbound or when
 * the remote call throws, so each caller checks for null before reading result_code. Incoming
 * events arrive through either the binder callback or a broadcast receiver, and both feed
 * notifyEvent, which rebuilds relatedDevices and asks TriangleHeadsetRepository to resync.
 */
package capsule;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;


import app.ui.PreferenceUtils;
import btsdk.util.BtsdkUtils;
import com.coloros.oppopods.R;
import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;
import com.oplus.melody.triangle.repository.TriangleHeadsetRepository;
import com.oplus.mydevices.sdk.MyDeviceManager;
import com.oplus.mydevices.sdk.SdkContext;
import com.oplus.mydevices.sdk.device.DeviceInfo;
import com.oplus.mydevices.sdk.device.DeviceType;
import com.oplus.mydevices.sdk.device.UseState;
import com.oplus.mydevices.sdk.linkage.AvailableDevice;
import com.oplus.mydevices.sdk.linkage.CapsuleInfo;
import com.oplus.mydevices.sdk.linkage.CapsuleType;
import com.oplus.mydevices.sdk.linkage.PairedDevice;
import com.oplus.mydevices.sdk.linkage.PeerDevice;
import app.util.BitUtils;
import app.livedata.MelodyException;
import helper.DeviceFileHelper;
import app.deviceinfo.ipc.DeviceAppCallback;
import app.deviceinfo.ipc.MyDevicesInterface;
import logging.LogBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import sync.triangle.TriangleHandler;
import triangle.TriangleDeviceInfo;
import util.AppContext;
import util.JsonUtils;
import util.Logger2;
import util.ReceiverRegistrar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.stream.Collectors;

public class MyDeviceInterfaceAgent {
    /**
     * Related TV, watch and phone entries kept by notifyEvent. Nothing in this class moves it away
     * from null, and while it is null notifyEvent drops every update. notifyEvent replaces the
     * reference with a new list rather than editing the one it holds.
     */
    public List<DeviceInfo> relatedDevices = null;
    public String defaultAddress = "02:00:00:00:00:00";
    /**
     * Proxy to the remote service. It is non-null only between onServiceConnected and a disconnect
     * or unbind. sendCommand reads it once into a local, so a concurrent reset to null cannot
     * break a call already under way.
     */
    public MyDevicesInterface devicesInterface;
    public IBinder.DeathRecipient deathRecipient;
    public String packageName = null;
    public DeviceInfo hostDeviceInfo;
    /**
     * Set true only in onServiceConnected, not when bindService is requested. While a connection
     * is still pending, safeBindService therefore still passes its guard and issues another bind.
     * The field is volatile because the receiver, binder callbacks and handler tasks all touch it.
     */
    public volatile boolean bound = false;
    /**
     * Armed by safeBindService before each bind attempt, and cleared on connect, on unbind or
     * after one broadcast-driven retry. While armed, an alive or event broadcast triggers exactly
     * one more bind attempt.
     */
    public volatile boolean canTryBindWhenAlive = false;
    /**
     * Bounded to 100 entries. safeUnBindService clears it when the binding is torn down.
     */
    public final Queue<Runnable> pendingTasks = new ArrayBlockingQueue<>(100);
    /**
     * Scheduled by resetKeepBindTime. Running it drops the binding through safeUnBindService.
     */
    public final Runnable unBindTask = new Runnable() {
        @Override
        public void run() {
            Logger2.debug("MyDeviceInterfaceAgent", "run mUnBindTask");
            // Removing its own callbacks first discards any duplicate copy still queued, so one
            // schedule leads to one unbind.
            TriangleHandler.SingletonHolder.INSTANCE.handler.removeCallbacks(MyDeviceInterfaceAgent.this.unBindTask);
            MyDeviceInterfaceAgent.safeUnBindService(MyDeviceInterfaceAgent.this);
        }
    };
    /**
     * Binder callback the remote side can invoke. Only command 131073 is acted on, and only while
     * a proxy is held and the Bundle is non-null. It returns null in every case, so the caller
     * never gets reply data.
     */
    public final DeviceAppCallback.Stub mDeviceAppCallback = new DeviceAppCallback.Stub() {
        @Override
        public Bundle handleRequest(int command, Bundle param) {
            if (MyDeviceInterfaceAgent.this.devicesInterface != null && param != null) {
                Logger2.debug("MyDeviceInterfaceAgent", "mDeviceAppCallback code:" + command);
                if (command == 131073) {
                    MyDeviceInterfaceAgent.this.notifyEvent(param);
                }
            }
            return null;
        }
    };
    public final ServiceConnectionImpl serviceConnection = new ServiceConnectionImpl();

    /** The binding to the MyDevices service; owner is this agent. */
    public final class ServiceConnectionImpl implements ServiceConnection {
        public final MyDeviceInterfaceAgent owner = MyDeviceInterfaceAgent.this;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // bound is set before the null check below. Without that, safeUnBindService would
            // return early on bound == false and never release a binding whose proxy came back
            // null.
            MyDeviceInterfaceAgent.this.bound = true;
            // A live connection makes the broadcast-driven retry unnecessary.
            MyDeviceInterfaceAgent.this.canTryBindWhenAlive = false;
            // Starts the 20-second auto-unbind countdown on each connect, but only when the SDK
            // reports that keep-alive is unsupported.
            MyDeviceInterfaceAgent.this.resetKeepBindTime();
            MyDeviceInterfaceAgent.this.devicesInterface = MyDevicesInterface.Stub.asInterface(service);
            Logger2.debug("MyDeviceInterfaceAgent", "onServiceConnected mDevicesInterface = " + MyDeviceInterfaceAgent.this.devicesInterface);
            IInterface iInterface = MyDeviceInterfaceAgent.this.devicesInterface;
            if (iInterface == null) {
                Logger2.log(6, "MyDeviceInterfaceAgent", "onServiceConnected mDevicesInterface is null return");
                MyDeviceInterfaceAgent.safeUnBindService(MyDeviceInterfaceAgent.this);
                return;
            }
            // The death recipient is kept in a field so safeUnBindService can unlink that same
            // instance. A failure to link is only logged and does not undo the connection.
            try {
                IBinder asBinder = iInterface.asBinder();
                if (asBinder != null) {
                    MyDeviceInterfaceAgent.this.deathRecipient = new MyDeviceDeathRecipient(this);
                    asBinder.linkToDeath(MyDeviceInterfaceAgent.this.deathRecipient, 0);
                } else {
                    Logger2.log(6, "MyDeviceInterfaceAgent", "asBinder is null");
                }
            } catch (Exception e) {
                Logger2.log(6, "MyDeviceInterfaceAgent", "linkToDeath", e);
            }
            // Follow-up work is handed to the shared TriangleHandler instead of running inside the
            // connection callback.
            TriangleHandler.SingletonHolder.INSTANCE.handler.post(new ActionRunnable(this, 0));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.debug("MyDeviceInterfaceAgent", "onServiceDisconnected");
            // Only the flag and the proxy are reset. The ServiceConnection stays registered, so
            // the platform can deliver onServiceConnected again, and deathRecipient keeps its old
            // value.
            MyDeviceInterfaceAgent.this.bound = false;
            MyDeviceInterfaceAgent.this.devicesInterface = null;
        }

    }

    /**
     * Class initialisation is lazy, so the agent, together with its receiver registration and
     * first bind, is created on the first access to INSTANCE.
     */
    public static class SingletonHolder {
        public static final MyDeviceInterfaceAgent INSTANCE = new MyDeviceInterfaceAgent(null);
    }

    /**
     * Registers a receiver for the alive and event broadcasts, records the package name,
     * initialises SdkContext and then makes the first bind attempt. AppContext.context must
     * already be set before this runs. The marker argument is not used.
     */
    public MyDeviceInterfaceAgent(DefaultConstructorMarker marker) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // For an alive broadcast, bit 0 of the flag extra forces a bind. Otherwise a bind
                // happens only if an earlier attempt armed canTryBindWhenAlive. For example, flag
                // 3 gives 3 & 1 = 1 and binds, while flag 2 gives 0 and binds only when armed.
                if ("action.intent.oplus.mydevices.NOTIFY_APP_ALIVE".equals(action)) {
                    int flag = intent.getIntExtra("flag", 0);
                    Logger2.debug("MyDeviceInterfaceAgent", new StringBuilder().append("mReceiver ACTION_NOTIFY_APP_ALIVE flag = ").append(flag).append(", mCanTryBindServiceWhenMyDeviceAlive = ").append(MyDeviceInterfaceAgent.this.canTryBindWhenAlive).toString());
                    if ((flag & 1) != 0) {
                        Logger2.info("MyDeviceInterfaceAgent", "mReceiver ACTION_NOTIFY_APP_ALIVE bind service");
                        // On this forced path safeBindService re-arms canTryBindWhenAlive (unless
                        // already bound), and the flag is left armed afterwards.
                        MyDeviceInterfaceAgent.this.safeBindService();
                    } else if (MyDeviceInterfaceAgent.this.canTryBindWhenAlive) {
                        MyDeviceInterfaceAgent.this.safeBindService();
                        // Cleared after the call because safeBindService has just re-armed it.
                        // This limits the broadcast path to one retry per arming.
                        MyDeviceInterfaceAgent.this.canTryBindWhenAlive = false;
                    }
                } else if ("action.intent.oplus.mydevices.NOTIFY_EVENT".equals(action)) {
                    // The Bundle under the extra key goes to the same notifyEvent that the binder
                    // callback uses. A missing Bundle is skipped, but the armed retry below still
                    // runs.
                    Bundle param = intent.getBundleExtra("extra");
                    Logger2.debug("MyDeviceInterfaceAgent", new StringBuilder("mReceiver ACTION_NOTIFY_EVENT param == null:").append(param == null).append(", mCanTryBindServiceWhenMyDeviceAlive = ").append(MyDeviceInterfaceAgent.this.canTryBindWhenAlive).toString());
                    if (param != null) {
                        MyDeviceInterfaceAgent.this.notifyEvent(param);
                    }
                    if (MyDeviceInterfaceAgent.this.canTryBindWhenAlive) {
                        MyDeviceInterfaceAgent.this.safeBindService();
                        MyDeviceInterfaceAgent.this.canTryBindWhenAlive = false;
                    }
                }
            }
        };
        this.packageName = AppContext.context.getPackageName();
        SdkContext.init(AppContext.context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.intent.oplus.mydevices.NOTIFY_APP_ALIVE");
        filter.addAction("action.intent.oplus.mydevices.NOTIFY_EVENT");
        // Registration goes through ReceiverRegistrar against the application context. The
        // receiver lives as long as this singleton.
        ReceiverRegistrar.registerReceiver(AppContext.context, receiver, filter);
        // First bind attempt. Its outcome arrives asynchronously in serviceConnection.
        safeBindService();
    }

    /**
     * Tears the binding down in a fixed order. It clears bound first so repeated calls return
     * early, unlinks the death recipient, drops queued tasks and the proxy, cancels any scheduled
     * auto-unbind, disarms the broadcast retry and finally calls unbindService. It returns at once
     * when bound is false, so a bind that never connected is not unbound here.
     */
    public static void safeUnBindService(MyDeviceInterfaceAgent agent) {
        if (!agent.bound) {
            Logger2.debug("MyDeviceInterfaceAgent", "safeUnBindService is not bound return");
            return;
        }
        Logger2.debug("MyDeviceInterfaceAgent", "safeUnBindService");
        agent.bound = false;
        IInterface iInterface = agent.devicesInterface;
        if (iInterface != null && agent.deathRecipient != null) {
            IBinder asBinder = iInterface.asBinder();
            if (asBinder != null) {
                Logger2.debug("MyDeviceInterfaceAgent", "safeUnBindService unlinkToDeath");
                try {
                    // unlinkToDeath can throw, for example when the recipient is no longer linked.
                    // The error is only logged, so teardown continues.
                    asBinder.unlinkToDeath(agent.deathRecipient, 0);
                } catch (Exception e) {
                    Logger2.log(6, "MyDeviceInterfaceAgent", "unlinkToDeath error:", e);
                }
                // Cleared only when a binder was available. If asBinder returned null, the
                // recipient reference is kept.
                agent.deathRecipient = null;
            }
        }
        agent.pendingTasks.clear();
        agent.devicesInterface = null;
        TriangleHandler.SingletonHolder.INSTANCE.handler.removeCallbacks(agent.unBindTask);
        agent.canTryBindWhenAlive = false;
        try {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered. Catching it keeps the teardown from failing at its last step.
            AppContext.context.unbindService(agent.serviceConnection);
        } catch (Exception e2) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "unbindService error:", e2);
        }
    }

    /**
     * Single gateway for calls to the remote service. It returns the reply Bundle, or null when no
     * proxy is held or the call throws, for example a RemoteException after the remote process
     * died. It neither rebinds nor restarts the auto-unbind timer.
     */
    public final Bundle sendCommand(int command, Bundle param) {
        MyDevicesInterface devicesInterface = this.devicesInterface;
        if (devicesInterface != null) {
            try {
                return devicesInterface.request(command, param);
            } catch (Exception e) {
                Logger2.log(6, "MyDeviceInterfaceAgent", ("sendCommand code:" + command), e);
            }
        }
        return null;
    }

    /**
     * Reports a BLE earphone's peer state with command 131078. It returns silently on null input,
     * an empty address or empty JSON, and it only logs the reply code.
     */
    public void sendBleEarphoneStatus(TriangleDeviceInfo triangleDeviceInfo) {
        if (triangleDeviceInfo == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("sendBleEarphoneStatus isInCalling ");
        sb.append(triangleDeviceInfo.isInCalling());
        sb.append(", isInBusy = ");
        sb.append(triangleDeviceInfo.isInBusy());
        sb.append(", isScreenOn = ");
        sb.append(triangleDeviceInfo.isScreenOn());
        sb.append(", isMultiConnectionOpened = ");
        sb.append(triangleDeviceInfo.isMultiConnectionOpened());
        sb.append(", isAnotherDeviceAutoSwitchLinkOn = ");
        sb.append(triangleDeviceInfo.isAnotherDeviceAutoSwitchLinkOn());
        sb.append(", isSupportDistributionBleBroadcast = ");
        sb.append(triangleDeviceInfo.isSupportDistributionBleBroadcast());
        sb.append(", isDeviceConnectedAnyWay = ");
        sb.append(triangleDeviceInfo.isDeviceConnectedAnyWay());
        sb.append(", address = ");
        sb.append(Logger2.maskAddress(triangleDeviceInfo.getAddress()));
        Logger2.debug("MyDeviceInterfaceAgent", sb.toString());
        AvailableDevice availableDevice = null;
        if (TextUtils.isEmpty(triangleDeviceInfo.getAddress())) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "getAvailableDevice getAddress is null");
        } else {
            // The device id is the MD5 hex of the Bluetooth address, the same id form that
            // bindOrUnbindAccount and showCapsule use.
            String deviceId = BtsdkUtils.md5Hex(triangleDeviceInfo.getAddress());
            // Without distributed BLE broadcast support the device is reported as connected.
            boolean connected = triangleDeviceInfo.isSupportDistributionBleBroadcast() ? triangleDeviceInfo.isDeviceConnectedAnyWay() : true;
            // The peer name is sent empty. The arguments follow PeerDevice's order: screen on, in
            // call, busy, connected, auto-switch.
            PeerDevice peerDevice = new PeerDevice("", triangleDeviceInfo.isScreenOn(), triangleDeviceInfo.isInCalling(), triangleDeviceInfo.isInBusy(), connected, triangleDeviceInfo.isAnotherDeviceAutoSwitchLinkOn());
            availableDevice = new AvailableDevice(deviceId, triangleDeviceInfo.getAddress(), triangleDeviceInfo.isMultiConnectionOpened(), peerDevice);
        }
        // Null here only when the address was empty, which was already logged above.
        if (availableDevice == null) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "sendBleEarphoneStatus availableDevice is null!");
            return;
        }
        String availableDeviceJson = JsonUtils.toJson(availableDevice);
        if (TextUtils.isEmpty(availableDeviceJson)) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "sendBleEarphoneStatus availableDeviceJson is empty!");
            return;
        }
        Bundle param = new Bundle();
        param.putString("available_device", availableDeviceJson);
        Bundle result = sendCommand(131078, param);
        if (result == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "sendBleEarphoneStatus result is null return");
            return;
        }
        Logger2.debug("MyDeviceInterfaceAgent", "sendBleEarphoneStatus resultCode:" + result.getInt("result_code"));
    }

    /**
     * Returns one of three values: -1 when no reply came back, 100 when user_statement is true,
     * and 101 otherwise. A reply without the key also gives 101, since getBoolean defaults to
     * false.
     */
    public int getPrivacyStatementAccepted() {
        Bundle result = sendCommand(65544, new Bundle());
        if (result == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "getMyDevicePrivacyStatementAccepted sendCommand to MyDevice, result is null return");
            return -1;
        }
        boolean isAccepted = result.getBoolean("user_statement");
        PreferenceUtils.logBoolean("getMyDevicePrivacyStatementAccepted isAccepted:", isAccepted, "MyDeviceInterfaceAgent");
        return isAccepted ? 100 : 101;
    }

    /**
     * Returns 1 for any local failure: empty address or ssoid, null earphone, missing account key
     * when binding, empty JSON, or no reply. Otherwise it maps the remote result_code to 4, 5, 6
     * or 3 as the checks below show.
     */
    public int bindOrUnbindAccount(String adr, String ssoid, EarphoneDTO earphoneDTO, boolean bind, int markType, int modeType, boolean showCapsule) {
        if (TextUtils.isEmpty(adr)) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "bindOrUnbindAccount adr is empty!");
            return 1;
        }
        if (TextUtils.isEmpty(ssoid)) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "bindOrUnbindAccount ssoid is empty!");
            return 1;
        }
        if (earphoneDTO == null) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "bindOrUnbindAccount earphone is null!");
            return 1;
        }
        PairedDevice pairedDevice = null;
        if (TextUtils.isEmpty(adr)) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "getPairedDevice address is empty");
        } else if (TextUtils.isEmpty(ssoid)) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "getPairedDevice ssoid is empty");
        } else if (bind && TextUtils.isEmpty(earphoneDTO.getAccountKey())) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "getPairedDevice getAccountKey is empty");
        } else {
            // The action value is 1 for bind and 3 for unbind. The device id is the MD5 hex of the
            // address, and the timestamp is the current wall-clock time in milliseconds.
            pairedDevice = new PairedDevice(bind ? 1 : 3, ssoid, earphoneDTO.getAccountKey(), DeviceType.HEADSET.getTypeName(), BtsdkUtils.md5Hex(adr), earphoneDTO.getName(), adr, earphoneDTO.getProductId(), String.valueOf(earphoneDTO.getColorId()), System.currentTimeMillis(), "", modeType, markType);
        }
        if (pairedDevice == null) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "bindOrUnbindAccount getPairedDevice is null");
            return 1;
        }
        String pairedDeviceJson = JsonUtils.toJson(pairedDevice);
        if (TextUtils.isEmpty(pairedDeviceJson)) {
            Logger2.log(5, "MyDeviceInterfaceAgent", "bindOrUnbindAccount pairedDeviceJson is null");
            return 1;
        }
        Bundle param = PreferenceUtils.createBundle("paired_device", pairedDeviceJson);
        Bundle result = null;
        // showCapsule takes priority over bind and tags the request with event_enter_from 3
        // whatever bind is. Otherwise a bind sends 131076 and an unbind sends 131077.
        if (showCapsule) {
            param.putInt("event_enter_from", 3);
            result = sendCommand(131081, param);
        } else if (bind) {
            result = sendCommand(131076, param);
        } else {
            result = sendCommand(131077, param);
        }
        if (result == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "bindOrUnbindAccount sendCommand to MyDevice, result is null return");
            return 1;
        }

        // getInt returns 0 when result_code is absent, so a reply without that key maps to 4, the
        // same as an explicit 0.
        int resultCode = result.getInt("result_code");
        Logger2.debug("MyDeviceInterfaceAgent", "bindOrUnbindAccount resultCode:" + resultCode);
        // Map the MyDevice result code to the caller's status code.
        if (resultCode == 0) {
            return 4;
        }
        // 20006 counts as 5 only for an unbind. For example, resultCode 20006 with bind false
        // returns 5, but with bind true it falls through to 3.
        if (resultCode == 20001 || (resultCode == 20006 && !bind)) {
            return 5;
        }
        if (resultCode == 20002) {
            return 6;
        }
        return 3;
    }

    /**
     * Sends the device JSON, the peer state and an optional SET_ACTIVE capsule with command 65542.
     * It returns early when MyDeviceManager has no device for the address.
     */
    public void setUnActive(String address, TriangleInfo triangleInfo, boolean isBleConnected) {
        DeviceInfo deviceInfo = MyDeviceManager.INSTANCE.findDevice(address);
        if (deviceInfo == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "setUnActive deviceInfo null return");
            return;
        }
        String deviceJson = BitUtils.deviceInfoToJson(deviceInfo);
        // An HFP idle state of 0 is sent as in-call and an A2DP idle state of 0 as busy; any other
        // value sends false. Auto-switch is on only for state exactly 1, and screen-on is always
        // sent as true.
        PeerDevice peerDevice = new PeerDevice("", true, triangleInfo.isEarphoneHfpIdleState() == 0, triangleInfo.isEarphoneA2dpIdleState() == 0, isBleConnected, triangleInfo.isAnotherDeviceAutoSwitchLinkOpenState() == 1);
        CapsuleInfo capsuleInfo = null;
        if (!TextUtils.isEmpty(triangleInfo.getRelativeDeviceName())) {
            EarphoneDTO earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address);
            // Both image paths stay empty when no earphone is stored for the address. Otherwise
            // DeviceFileHelper derives them from the address, product id and colour id.
            String localImgFilePath = "";
            String localImgFilePath2 = "";
            if (earphoneDTO != null) {
                localImgFilePath = DeviceFileHelper.getFilePath(address, earphoneDTO.getProductId(), earphoneDTO.getColorId());
                if (!TextUtils.isEmpty(localImgFilePath)) {
                    DeviceFileHelper.deleteFile(localImgFilePath);
                }
                localImgFilePath2 = DeviceFileHelper.getDefaultFilePath(address, earphoneDTO.getProductId(), earphoneDTO.getColorId());
                if (!TextUtils.isEmpty(localImgFilePath2)) {
                    DeviceFileHelper.deleteFile(localImgFilePath2);
                }
            }
            String deviceModel = deviceInfo.getDeviceId();
            String productName = deviceInfo.getName();
            // The capsule subtitle is a localized string with the relative device name filled in.
            String triangleSubCapsuleTitleSetActive = AppContext.context.getString(R.string.melody_common_has_switch_to_another_device, triangleInfo.getRelativeDeviceName());
            // The model field takes DeviceInfo's device id, unlike showCapsule, which uses the MD5
            // of the address. The battery list is empty and the priority is 1.
            capsuleInfo = new CapsuleInfo(deviceModel, address, localImgFilePath, productName, triangleSubCapsuleTitleSetActive, CapsuleType.SET_ACTIVE, localImgFilePath2, Collections.emptyList(), 1);
        } else {
            Logger2.log(5, "MyDeviceInterfaceAgent", "setUnActive RelativeDeviceName is empty!");
        }
        Bundle param = new Bundle();
        param.putString("device_type", DeviceType.HEADSET.getTypeName());
        param.putString("devices", deviceJson);
        param.putString("peer_device", JsonUtils.toJson(peerDevice));
        // The capsule key is present only when a relative device name was reported.
        if (capsuleInfo != null) {
            param.putString("capsule", JsonUtils.toJson(capsuleInfo));
        }
        Bundle result = sendCommand(65542, param);
        if (result == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "setUnActive result is null return");
            return;
        }
        Logger2.debug("MyDeviceInterfaceAgent", "setUnActive  resultCode:" + result.getInt("result_code"));
    }

    /**
     * Maps each wear flag to USED or UNUSED and sends the previous and current state by enum name
     * with command 131074. For example, taking an earbud out (true then false) sends prev_state
     * USED and state UNUSED.
     */
    public void setHeadsetWear(String address, boolean lastWearState, boolean isWear) {
        DeviceInfo deviceInfo = MyDeviceManager.INSTANCE.findDevice(address);
        if (deviceInfo == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "setHeadsetWear deviceInfo null return");
            return;
        }
        String deviceJson = BitUtils.deviceInfoToJson(deviceInfo);
        UseState prevState = lastWearState ? UseState.USED : UseState.UNUSED;
        UseState state = isWear ? UseState.USED : UseState.UNUSED;
        Bundle param = new Bundle();
        param.putString("prev_state", prevState.name());
        param.putString("state", state.name());
        param.putString("devices", deviceJson);
        Bundle result = sendCommand(131074, param);
        if (result == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "setHeadsetWear result is null return");
            return;
        }
        int resultCode = result.getInt("result_code");
        LogBuilder.appendAndLog(LogBuilder.build("setHeadsetWear lastInEar:", lastWearState, " inEar:", isWear, " resultCode:"), resultCode, "MyDeviceInterfaceAgent");
    }

    /**
     * Sends the same device and peer mapping as setUnActive, without a capsule, under command
     * 131079.
     */
    public void syncEarphoneStatus(String address, TriangleInfo triangleInfo, boolean isBleConnected) {
        DeviceInfo deviceInfo = MyDeviceManager.INSTANCE.findDevice(address);
        if (deviceInfo == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "syncEarphoneStatus deviceInfo null return");
            return;
        }
        String deviceJson = BitUtils.deviceInfoToJson(deviceInfo);
        PeerDevice peerDevice = new PeerDevice("", true, triangleInfo.isEarphoneHfpIdleState() == 0, triangleInfo.isEarphoneA2dpIdleState() == 0, isBleConnected, triangleInfo.isAnotherDeviceAutoSwitchLinkOpenState() == 1);
        StringBuilder sb = new StringBuilder("syncEarphoneStatus isCallActive:");
        sb.append(peerDevice.isInCalling());
        sb.append(", isMusicActive: ");
        sb.append(peerDevice.isInBusy());
        Logger2.debug("MyDeviceInterfaceAgent", sb.toString());
        Bundle param = new Bundle();
        param.putString("device_type", DeviceType.HEADSET.getTypeName());
        param.putString("devices", deviceJson);
        param.putString("peer_device", JsonUtils.toJson(peerDevice));
        Bundle result = sendCommand(131079, param);
        if (result == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "syncEarphoneStatus result is null return");
            return;
        }
        Logger2.debug("MyDeviceInterfaceAgent", "syncEarphoneStatus  resultCode:" + result.getInt("result_code"));
    }

    /**
     * Filter for notifyEvent: only TV, watch and phone entries pass. The argument must be
     * non-null, which notifyEvent checks before calling.
     */
    public final boolean isPrimaryDeviceType(DeviceInfo deviceInfo) {
        DeviceType deviceType = deviceInfo.getType();
        return deviceType == DeviceType.TV || deviceType == DeviceType.WATCH || deviceType == DeviceType.PHONE;
    }

    /**
     * Asks the service to disconnect the known device with command 131080, and only logs the reply
     * code.
     */
    public void manualDisconnect(String address) {
        DeviceInfo deviceInfo = MyDeviceManager.INSTANCE.findDevice(address);
        if (deviceInfo == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "manualDisconnect deviceInfo null return");
            return;
        }
        String deviceJson = BitUtils.deviceInfoToJson(deviceInfo);
        Bundle param = new Bundle();
        param.putString("devices", deviceJson);
        Bundle result = sendCommand(131080, param);
        if (result == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "manualDisconnect result is null return");
            return;
        }
        int resultCode = result.getInt("result_code");
        Logger2.debug("MyDeviceInterfaceAgent", new StringBuilder().append("manualDisconnect resultCode:").append(resultCode).append(", adr = ").append(Logger2.maskAddress(address)).toString());
    }

    /**
     * Returns -1 on an empty address, a null type or no reply; otherwise it returns the service's
     * result_code, which is 0 if the key is absent. A null battery list becomes empty before each
     * entry is mapped through EarphoneValueMapper.batteryInfoMapper.
     */
    public int showCapsule(CapsuleType capsuleType, int priority, String address, String imgPath, String imgDefaultPath, String title, String content, List<BatteryInfo> batteryInfos) {
        if (TextUtils.isEmpty(address) || capsuleType == null) {
            return -1;
        }
        CapsuleInfo capsuleInfo = new CapsuleInfo(BtsdkUtils.md5Hex(address), address, imgPath, title, content, capsuleType, imgDefaultPath, (List) BtsdkUtils.nullToEmptyList(batteryInfos).stream().map(EarphoneValueMapper.batteryInfoMapper).collect(Collectors.toList()), priority);
        Bundle param = new Bundle();
        param.putString("capsule", JsonUtils.toJson(capsuleInfo));
        Bundle result = sendCommand(65543, param);
        if (result == null) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "showCapsule result is null return");
            return -1;
        }
        int resultCode = result.getInt("result_code");
        Logger2.debug("MyDeviceInterfaceAgent", "showCapsule resultCode:" + resultCode);
        return resultCode;
    }

    /**
     * Acts only on event types 0, 1 and 2; type 0 copies connect state, type 1 adds devices and
     * type 2 removes them. The payload is a list of device JSON strings. Entries that fail to
     * parse or are not TV, watch or phone are dropped, as is any entry for which
     * MacAddressPredicate matches one already collected. The change is applied to a copy of
     * relatedDevices, which then replaces the field before the earphone repository is asked to
     * resync.
     */
    public void notifyEvent(Bundle param) {
        int type = param.getInt("event_type");
        Logger2.debug("MyDeviceInterfaceAgent", "notifyEvent type:" + type);
        if (0 == type || 1 == type || 2 == type) {
            ArrayList<String> jsonDevices = param.getStringArrayList("event_value");
            if (jsonDevices == null) {
                Logger2.log(6, "MyDeviceInterfaceAgent", "notifyEvent update jsonDevices is null return");
                return;
            }
            ArrayList<DeviceInfo> devices = new ArrayList<>();
            if (jsonDevices.size() > 0) {
                for (int i = 0; i < jsonDevices.size(); i++) {
                    DeviceInfo deviceInfo = BitUtils.parseDeviceInfo(jsonDevices.get(i));
                    if (deviceInfo != null && isPrimaryDeviceType(deviceInfo) && !devices.stream().anyMatch(new MacAddressPredicate(deviceInfo, 0))) {
                        devices.add(deviceInfo);
                    }
                }
            }
            // Nothing changes when no entry survives parsing and filtering, or when relatedDevices
            // was never set. For example, an event whose list holds only a headset is dropped
            // here.
            if (devices.size() == 0 || this.relatedDevices == null) {
                Logger2.debug("MyDeviceInterfaceAgent", "notifyEvent update size:" + devices.size() + " or mRelatedDevices is null:" + (this.relatedDevices == null) + " return");
                return;
            }
            // Only the list itself is copied; the DeviceInfo objects are shared. A type 0 update
            // therefore also changes the connect state seen through the previous list.
            ArrayList<DeviceInfo> relatedDevices = new ArrayList<>(this.relatedDevices);
            if (0 == type) {
                Iterator it = relatedDevices.iterator();
                while (it.hasNext()) {
                    DeviceInfo oldDevice = (DeviceInfo) it.next();
                    Iterator it2 = devices.iterator();
                    while (it2.hasNext()) {
                        DeviceInfo newDevice = (DeviceInfo) it2.next();
                        // Matching is by exact MAC address. If several new entries match, the last
                        // one's state is the one kept.
                        if (TextUtils.equals(oldDevice.getMacAddress(), newDevice.getMacAddress())) {
                            Logger2.debug("MyDeviceInterfaceAgent", "notifyEvent state changed state:" + oldDevice.getMConnectState() + " to:" + newDevice.getMConnectState() + " address:" + Logger2.maskAddress(oldDevice.getMacAddress()));
                            oldDevice.setMConnectState(newDevice.getMConnectState());
                        }
                    }
                }
            } else if (1 == type) {
                Logger2.debug("MyDeviceInterfaceAgent", "notifyEvent add devices size:" + devices.size());
                // Appended without checking relatedDevices, so adding a MAC that is already
                // present yields a second entry for it.
                relatedDevices.addAll(devices);
            } else if (2 == type) {
                Iterator it3 = relatedDevices.iterator();
                while (it3.hasNext()) {
                    DeviceInfo oldDevice2 = (DeviceInfo) it3.next();
                    Iterator it4 = devices.iterator();
                    while (it4.hasNext()) {
                        DeviceInfo newDevice2 = (DeviceInfo) it4.next();
                        if (TextUtils.equals(oldDevice2.getMacAddress(), newDevice2.getMacAddress())) {
                            Logger2.debug("MyDeviceInterfaceAgent", "notifyEvent remove device address:" + Logger2.maskAddress(oldDevice2.getMacAddress()));
                            // The break moves on to the next old entry, since the current one has
                            // just been removed through the iterator.
                            it3.remove();
                            break;
                        }
                    }
                }
            }
            Logger2.debug("MyDeviceInterfaceAgent", "notifyEvent devices.size() = " + relatedDevices.size());
            this.relatedDevices = relatedDevices;
            // Runs after the new list is published, so the repository sync reads the updated
            // relatedDevices.
            TriangleHeadsetRepository.getInstance().syncRelatedDeviceInfoToEarphone();
        }
    }

    /**
     * Maps by ordinal: 0 to CONNECT, 1 to LOW_BATTERY and 2 to CONNECTED. Any other ordinal throws
     * a MelodyException, so reordering or adding CapsuleType2 constants changes or breaks this
     * mapping.
     */
    public final CapsuleType convertCapsuleType(CapsuleType2 melodyCapsuleType) {
        int iOrdinal = melodyCapsuleType.ordinal();
        if (iOrdinal != 0) {
            if (iOrdinal != 1) {
                if (iOrdinal == 2) {
                    return CapsuleType.CONNECTED;
                }
                throw MelodyException.create("Unknown melodyCapsuleType " + melodyCapsuleType);
            }
            return CapsuleType.LOW_BATTERY;
        }
        return CapsuleType.CONNECT;
    }

    /**
     * When the SDK reports that keep-alive is unsupported, cancels any pending unBindTask and
     * schedules a fresh one 20000 ms out. In this class it is called only from onServiceConnected,
     * so each connection lasts about 20 seconds. When keep-alive is supported, no auto-unbind is
     * scheduled.
     */
    public final void resetKeepBindTime() {
        boolean supportNotKeepAlive = SdkContext.isNotKeepAliveSupported();
        PreferenceUtils.logBoolean("resetKeepBindTime supportNotKeepAlive:", supportNotKeepAlive, "MyDeviceInterfaceAgent");
        if (supportNotKeepAlive) {
            TriangleHandler.SingletonHolder.INSTANCE.handler.removeCallbacks(this.unBindTask);
            TriangleHandler.SingletonHolder.INSTANCE.handler.postDelayed(this.unBindTask, 20000L);
        }
    }

    /**
     * Does nothing once bound. Otherwise it arms canTryBindWhenAlive so a later alive or event
     * broadcast retries, then requests an explicit bind to the target package with flag 1,
     * Context.BIND_AUTO_CREATE. A bind still pending leaves bound false, so repeat calls reach
     * bindService again with the same connection.
     */
    public final void safeBindService() {
        if (this.bound) {
            Logger2.debug("MyDeviceInterfaceAgent", "safeBindService already bound return");
            return;
        }
        this.canTryBindWhenAlive = true;
        Intent intent = new Intent("com.heytap.mydevices.ProviderMonitor");
        intent.setPackage("com.heytap.mydevices");
        try {
            // The logged boolean only says whether the request was accepted; the connection itself
            // arrives later through serviceConnection. An exception such as a SecurityException is
            // logged and leaves the retry flag armed.
            Logger2.debug("MyDeviceInterfaceAgent", "safeBindService bindResult = " + AppContext.context.bindService(intent, this.serviceConnection, 1));
        } catch (Exception e) {
            Logger2.log(6, "MyDeviceInterfaceAgent", "safeBindService", e);
        }
    }
}
