/*
 * Brings up the headset SDK once per process and keeps its product whitelist current. initialize
 * starts the core service through startHeadsetService and loads the whitelist through
 * updateDevices. It then watches the config provider so ContentChangeObserver can call
 * updateDevices again, and registers two broadcast receivers: one for discovery and one, via
 * registerProfileReceiver, for profile and connection events. sdkInstance doubles as the
 * setup-done flag: it stays null until every step has run and is assigned last. The process-wide
 * instance comes from InstanceHolder.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;

import app.bluetooth.MiscUtils;
import app.bluetooth.receiver2.BtStateReceiver;
import app.bluetooth.receiver2.BtStateReceiver2;
import app.earphone2.BluetoothProfileStateManager;
import app.earphone2.BluetoothSettingLibManager;
import app.headset.command.HeadsetCommandManager;
import app.livedata.MelodyThreads;
import app.poll.PollCommandManager;
import app.support.SupportConfigManager;
import btsdk.util.BtsdkUtils;
import app.command.CapabilityCache;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.protocol.commands.NotificationCommandManager;
import connection.DeviceConnectionImpl;
import device.connection.DeviceConnector;
import diagnosis.ProductConfig;
import app.util.BitUtils;
import java.util.List;
import listener.DeviceDataListener;
import listener.DeviceStateListener;
import app.session.SessionHolder;
import util.EarphoneUtils;
import util.ReceiverRegistrar;

/**
 * The manager class of BT SDK
 *
 */
public class BtSdkManager {

    /**
     * Volatile so the unlocked check in initialize reads the latest write; it stays null until
     * initialize has finished every step.
     */
    public volatile HeadsetCommandManager sdkInstance;

    public BtSdkManager(MiscUtils miscUtils) {
    }

    public void initialize(Context context) {
        // The unlocked check skips the monitor on every call after setup; the second check inside
        // the lock stops two threads that both saw null from running setup twice.
        if (sdkInstance == null) {
            synchronized (this) {
                if (sdkInstance == null) {
                    // Everything below is registered on the application context, so the
                    // registrations are not tied to the lifetime of the calling component.
                    Context appContext = context.getApplicationContext();
                    // Runs first, so the core service and its handler thread exist before any
                    // observer or receiver below is registered.
                    startHeadsetService(appContext);
                    // setup Whitelist
                    updateDevices(EarphoneUtils.getProductConfigs(appContext));
                    // listen to Whitelist update
                    Uri uri = Uri.parse(ContentResolver.SCHEME_CONTENT
                            + "://" + EarphoneUtils.getAuthority(appContext));
                    // Change callbacks are posted on the notify handler, and each one reloads the
                    // whole product config list.
                    ContentObserver observer = new ContentChangeObserver(
                            this, MelodyThreads.getNotifyHandler(), appContext);
                    ReceiverRegistrar.registerContentObserver(appContext, uri, true, observer);

                    registerProfileReceiver(appContext);
                    IntentFilter intent = new IntentFilter();
                    intent.addAction(BluetoothDevice.ACTION_FOUND);
                    intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                    // A separate receiver handles discovery events; profile and connection events
                    // go to btReceiver.
                    BtStateReceiver receiver = new BtStateReceiver();
                    ReceiverRegistrar.registerReceiver(appContext, receiver, intent);

                    // initialize
                    BluetoothSettingLibManager.INSTANCE.initialize();
                    BluetoothProfileStateManager.getInstance(appContext);
                    // Assigned last: this volatile write publishes the finished setup to threads
                    // that read sdkInstance without the lock.
                    sdkInstance = HeadsetCommandManager.InstanceHolder.INSTANCE;
                }
            }
        }
    }

    /**
     * The action set depends on the package name. The first hard-coded package gets A2DP, headset,
     * adapter state and ACL actions. The second gets the binaural-record action plus an optional
     * era action. Any other package gets only the three shared actions added after the branch.
     */
    public final void registerProfileReceiver(Context appContext) {
        final IntentFilter filter = new IntentFilter();
        if ("com.heytap.headset".equals(appContext.getPackageName())) {
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            // The LE audio action is only listened for on API 31 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                filter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
            }
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        } else if ("com.oplus.melody".equals(appContext.getPackageName())) {
            filter.addAction("android.bluetooth.binauralrecord.profile.action.CONNECTION_STATE_CHANGED");
            if (BitUtils.supportsEraConnectShow()) {
                filter.addAction("oplus.bluetooth.device.action.NOTIFY_ERA_APP_CONNECT_SHOW");
            }
        }
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED");
        filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        // Created once and reused, so every call registers the same receiver object with a freshly
        // built filter.
        if (btReceiver == null) {
            btReceiver = new BtStateReceiver2();
        }
        ReceiverRegistrar.registerReceiver(appContext, btReceiver, filter);
    }

    public BtStateReceiver2 btReceiver;

    /**
     * A list that BtsdkUtils.isEmpty rejects keeps the existing whitelist instead of clearing it.
     */
    public void updateDevices(List<ProductConfig> devices) {
        if (BtsdkUtils.isEmpty(devices)) {
            return;
        }
        SupportConfigManager manager = SupportConfigManager.SingletonHolder.INSTANCE;
        manager.setWhitelist(devices);
    }

    /**
     * Fills the fields of the shared HeadsetCoreService instance by hand, and calls start only
     * after every field and listener is in place.
     */
    public final void startHeadsetService(Context context) {
        BtsdkUtils.logDebugMessage("MelodyBtSdkManager", "startHeadsetDeviceService");
        // set up the headset core service and its helpers on a background thread
        HeadsetCoreService service = HeadsetCoreService.Holder.INSTANCE;
        BtsdkUtils.logDebugMessage("HeadsetCoreService", "on create");
        service.context = context;
        service.deviceInfoManager = DeviceInfoManager.getInstance();
        service.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        (service.handlerThread = new HandlerThread("HeadsetCoreService", 10)).start();
        // getLooper needs the thread to be started first; on a thread that is not yet alive it
        // returns null, and the handler could not be built.
        service.handler = new HeadsetCoreService.ServiceHandler(service, service.handlerThread.getLooper());
        // The set-command helper (sender, packet factory, capability cache) shares the handler.
        service.sessionHolder = new SessionHolder(service, service.handler);
        service.deviceConnector = DeviceConnector.InstanceHolder.instance;
        service.pollCommandManager = new PollCommandManager(service, service.handler);
        service.notificationCommandManager = new NotificationCommandManager(service, service.handler);
        service.capabilityCache = CapabilityCache.getInstance();
        // Listeners are attached before service.start(): received packets and link states of
        // every device session reach the core service.
        DeviceConnectionImpl connection = (DeviceConnectionImpl) service.deviceConnector.impl;
        // The cast in the previous statement requires the connector's impl to be a
        // DeviceConnectionImpl, or it throws ClassCastException.
        DeviceDataListener dataListener = service.dataListener;
        connection.messageListeners.add(dataListener);
        DeviceStateListener stateListener = service.stateListener;
        connection.connectionListeners.add(stateListener);
        service.start();
    }

    public static class InstanceHolder {

        /**
         * The constructor reads nothing from its argument, so null is passed.
         */
        public static final BtSdkManager INSTANCE = new BtSdkManager(null);
    }
}
