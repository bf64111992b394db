/*
 * Bridges a shared BluetoothServiceManager and its profile connector to app-level listeners
 * through one static instance. initialize must run first. It creates or reuses the shared
 * LocalBluetoothAdapter and BluetoothServiceManager, copies out their adapter, device cache and
 * connector, registers the connector's receivers, adds itself as a DeviceCallback, reads bonded
 * devices and refreshes adapter state. Before that, findDevice and readPairedDevices find nothing,
 * and setBluetoothEnabled does nothing. As a callback, it forwards adapter state changes to
 * listeners and rereads paired devices when the adapter turns on. Bond changes are deduplicated
 * through bondStates and handed to listeners on the main thread through handler.
 */
package app.earphone2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.support.SupportConfigManager;
import btsdk.util.BtsdkUtils;
import app.util.ByteArrays;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;
import util.ReceiverRegistrar;

import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ForkJoinPool;

/**
 * Keeps its fields public and set by initialize, so callers read state directly rather than
 * through accessors.
 */
public class BluetoothSettingLibManager implements DeviceCallback {

    /**
     * Null until initialize succeeds; it stays null when the device has no Bluetooth adapter.
     */
    public BluetoothServiceManager bluetoothManager;
    public LocalBluetoothAdapter localAdapter;

    /**
     * Source for findDevice; before initialize, lookups return null.
     */
    public CachedDeviceRepository cachedDeviceManager;

    public final static BluetoothSettingLibManager INSTANCE = new BluetoothSettingLibManager();

    /**
     * 消息监听
     */
    public final Set<BluetoothEventListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));

    /**
     * Connector taken from bluetoothManager in initialize; connectDevice uses it to add devices
     * that the cache does not know.
     */
    public ProfileConnector eventManager;

    /**
     * Last bond state forwarded per address. A missing entry is treated as BOND_NONE, so a first
     * BOND_NONE event for an unknown address is never forwarded.
     */
    public final HashMap<String, Integer> bondStates = new LinkedHashMap<>();

    /**
     * Rebuilt by each readPairedDevices call; a copy-on-write list lets readers iterate while it
     * is being cleared and refilled.
     */
    public List<BluetoothDevice> pairedDevices = new CopyOnWriteArrayList<>();

    public BluetoothSettingLibManager() {
    }

    public static BluetoothSettingLibManager getInstance() {
        return INSTANCE;
    }

    public interface BluetoothEventListener {
        void onAdapterStateChanged(int state);

        void onBondStateChanged(CachedBluetoothDevice cachedDevice, int bondState);
    }

    /**
     * Only logs; initialize passes it in when it creates the shared manager.
     */
    public final BluetoothServiceManager.Listener managerCallback = new BluetoothServiceManager.Listener() {
        @Override
        public void onBluetoothManagerInitialized(Context context, BluetoothServiceManager manager) {
            BtsdkUtils.logDebugMessage("BluetoothSettingLibManager", "onBluetoothManagerInitialized name =  " + manager);
        }
    };

    /**
     * Empty implementation; no profile callbacks are handled here.
     */
    public final HardwareUtils.Callback profileCallback = new HardwareUtils.Callback() {
    };


    /**
     * On STATE_ON, the paired list is reread before listeners hear the new state, so listeners
     * that look at pairedDevices see fresh data.
     */
    @Override
    public void onStateChanged(int bluetoothState) {
        Logger2.debug("BluetoothSettingLibManager", "onBluetoothStateChanged bluetoothState = " + bluetoothState);
        if (bluetoothState == BluetoothAdapter.STATE_ON) {
            readPairedDevices();
        }
        for (BluetoothEventListener listener : listeners) {
            listener.onAdapterStateChanged(bluetoothState);
        }
    }

    /**
     * 启用状态改变回调
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    /**
     * Despite the name, this receives bond state changes. Any state other than BOND_BONDING
     * triggers a paired-device reread. Example: BOND_BONDING for an unseen address differs from
     * the assumed BOND_NONE, so it is stored and posted. A repeat BOND_BONDING matches the stored
     * value and is dropped.
     */
    @Override
    public void onDeviceAdded(final CachedBluetoothDevice cachedDevice, final int bondState) {
        Logger2.debug("BluetoothSettingLibManager", "onDeviceBondStateChanged bondState = " + bondState);
        if (bondState != BluetoothDevice.BOND_BONDING) {
            readPairedDevices();
        }
        final String address = cachedDevice.getAddress();
        if (!TextUtils.isEmpty(address)) {
            int cachedState = BluetoothDevice.BOND_NONE;
            if(bondStates.containsKey(address)) {
                cachedState = bondStates.get(address);
            }
            Logger2.debug("BluetoothSettingLibManager", "getCachedBluetoothState state:" + cachedState);
            if(cachedState == bondState) return ;
            bondStates.put(address, bondState);
            // Listeners are called on the main looper, not on the thread that reported the change.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (BluetoothEventListener listener : listeners) {
                        listener.onBondStateChanged(cachedDevice, bondState);
                    }
                    // After a BOND_NONE is delivered, the entry is dropped; the map then matches
                    // the missing-means-BOND_NONE rule, and the map does not grow with unpaired
                    // devices.
                    if(bondState == BluetoothDevice.BOND_NONE && bondStates.containsKey(address)) {
                        bondStates.remove(address);
                    }
                }
            });
        }
    }

    @Override
    public void onDeviceUpdated(CachedBluetoothDevice cachedDevice, int state) {
        if (cachedDevice != null) {
            BtsdkUtils.logDebugMessage("BluetoothSettingLibManager", "onConnectionStateChanged cachedDevice  " + Logger2.maskAddress(cachedDevice.getAddress()) + "  state = " + state);
        }
    }

    /**
     * 设备删除
     */
    @Override
    public void onDeviceRemoved(CachedBluetoothDevice cachedDevice) {
    }

    @Override
    public void onDeviceProgress(CachedBluetoothDevice cachedDevice, int type, int pin) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onDeviceStatus(CachedBluetoothDevice cachedDevice, int deviceState) {
    }

    /**
     * A device missing from the cache is added through eventManager with the value -1. Returns
     * true whenever a cached device exists, whether it was already connected (HeadsetCoreService
     * is notified) or a connect was started; it does not wait for the result.
     */
    public boolean connectDevice(BluetoothDevice device) {
        CachedBluetoothDevice cachedDevice = findDevice(device);
        if (cachedDevice == null && eventManager != null) {
            cachedDevice = eventManager.addDevice(device, -1);
        }
        if (cachedDevice != null) {
            BtsdkUtils.logErrorWithAddress("BluetoothSettingLibManager", "connect connectDevice, isConnected = "
                    + cachedDevice.isConnected(), cachedDevice.getAddress());
            if (cachedDevice.isConnected()) {
                HeadsetCoreService.Holder.INSTANCE.onDeviceConnected(device.getAddress());
            } else {
                cachedDevice.connect(true);
            }
            return true;
        }
        BtsdkUtils.logDebugMessage("BluetoothSettingLibManager", "cache device is null ");
        return false;
    }

    /**
     * Returns null when the cache manager has not been set by initialize or the device is unknown.
     */
    public CachedBluetoothDevice findDevice(BluetoothDevice bluetoothDevice) {
        CachedBluetoothDevice cachedBluetoothDevice = cachedDeviceManager != null ? cachedDeviceManager.findDevice(bluetoothDevice) : null;
        if (cachedBluetoothDevice != null && bluetoothDevice != null) {
            BtsdkUtils.logDebugMessage("BluetoothSettingLibManager", "findDevice; cachedBluetoothDevice = " + Logger2.maskAddress(cachedBluetoothDevice.getAddress()));
        }
        return cachedBluetoothDevice;
    }

    /**
     * True when DeviceCheck.indexOf finds the address in the SupportConfigManager whitelist; -1
     * means absent.
     */
    public boolean isDeviceInList(String address) {
        return DeviceCheck.indexOf(address, SupportConfigManager.SingletonHolder.INSTANCE.whitelist) != -1;
    }

    /**
     * localAdapter is filled lazily from bluetoothManager. Without a local adapter, the old list
     * is kept and the result reflects that list. With one, the list is cleared first; a null
     * bonded set then returns false with the list left empty.
     */
    public boolean readPairedDevices() {
        if (localAdapter == null) {
            localAdapter = bluetoothManager != null ? bluetoothManager.adapter : null;
        }
        BluetoothDevice connectedDevice = null;
        if (localAdapter != null) {
            pairedDevices.clear();
            Set bondedDevices = ByteArrays.getBondedDevices(localAdapter.adapter);
            BtsdkUtils.logDebugMessage("BluetoothSettingLibManager", "readPairedDevices bondedDevices");
            if (bondedDevices == null) {
                return false;
            }
            for (final BluetoothDevice device : (Set<BluetoothDevice>) bondedDevices) {
                BtsdkUtils.logErrorWithAddress("BluetoothSettingLibManager", "readPairedDevices", device != null ? device.getAddress() : "");
                if (device != null) {
                    // One background request per non-null bonded device goes to the common
                    // ForkJoinPool, so this method does not block on them.
                    ForkJoinPool.commonPool().execute(() -> com.oplus.melody.btsdk.settinglib.RenmeZoDeviceManager.getInstance().requestRenmeZoInfoBroadcast(device.getAddress()));
                }
                // Null entries are added too, so the list size counts every entry in the bonded
                // set.
                pairedDevices.add(device);
            }
        }
        BtsdkUtils.logDebugMessage("BluetoothSettingLibManager", "readPairedDevices mPairedDevices.size() =" + pairedDevices.size());
        // The first connected device is searched for only so it can be logged; the return value
        // depends only on whether the list is non-empty.
        if (pairedDevices.size() > 0) {
            List<BluetoothDevice> list = this.pairedDevices;
            if (list != null && !list.isEmpty()) {
                Iterator<BluetoothDevice> it = this.pairedDevices.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    BluetoothDevice next = it.next();
                    if (BtsdkUtils.isConnected(next)) {
                        connectedDevice = next;
                        break;
                    }
                }
            }
            BtsdkUtils.logErrorWithAddress("BluetoothSettingLibManager", "readPairedDevices connectedDevice", connectedDevice != null ? connectedDevice.getAddress() : "");
            return true;
        }
        return false;
    }

    /**
     * enable()/disable() return whether the change was started. On success the adapter is marked
     * TURNING_ON or TURNING_OFF at once; on failure its real state is read again. Before
     * initialize, localAdapter is null and nothing happens.
     */
    public void setBluetoothEnabled(boolean enabled) {
        LocalBluetoothAdapter localAdapter = this.localAdapter;
        if (localAdapter != null) {
            if (enabled ? localAdapter.adapter.enable() : localAdapter.adapter.disable()) {
                localAdapter.setState(enabled ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF);
            } else {
                BtsdkUtils.logError("LocalBluetoothAdapter", "setBluetoothEnabled call, failed for enabled: " + enabled);
                localAdapter.updateState();
            }
        }
    }

    public void initialize() {
        BtsdkUtils.logDebugMessage("BluetoothSettingLibManager", "initialization");
        // Nested double-checked locks build the shared LocalBluetoothAdapter and
        // BluetoothServiceManager at most once, and other users of those classes reuse them.
        if (bluetoothManager == null) {
            Context appContext = AppContext.context;
            BluetoothServiceManager.Listener listener = managerCallback;
            synchronized (BluetoothServiceManager.class) {
                if (BluetoothServiceManager.instance == null) {
                    LocalBluetoothAdapter sharedAdapter;
                    synchronized (LocalBluetoothAdapter.class) {
                        if (LocalBluetoothAdapter.instance == null) {
                            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (defaultAdapter != null) {
                                LocalBluetoothAdapter.instance = new LocalBluetoothAdapter(defaultAdapter);
                            }
                        }
                        sharedAdapter = LocalBluetoothAdapter.instance;
                    }
                    // without an adapter the manager stays null
                    if (sharedAdapter != null) {
                        Context applicationContext = appContext.getApplicationContext();
                        BluetoothServiceManager manager = BluetoothServiceManager.instance = new BluetoothServiceManager(sharedAdapter, applicationContext);
                        if (listener != null) {
                            listener.onBluetoothManagerInitialized(applicationContext, manager);
                        }
                    }
                }
                bluetoothManager = BluetoothServiceManager.instance;
            }
        }
        if (bluetoothManager == null) {
            BtsdkUtils.logError("BluetoothSettingLibManager", "Bluetooth is not supported on this device");
            return;
        }

        // These fields must be set before readPairedDevices below, which reads localAdapter.
        localAdapter = bluetoothManager.adapter;
        cachedDeviceManager = bluetoothManager.deviceCache;
        ProfileConnector eventManager = bluetoothManager.profileConnector;
        this.eventManager = eventManager;
        BtsdkUtils.logDebugMessage("BluetoothEventManager", "registerCallback");
        ReceiverRegistrar.registerReceiver(eventManager.context, eventManager.mainReceiver, eventManager.mainFilter, null, null);
        ReceiverRegistrar.registerReceiver(eventManager.context, eventManager.extraReceiver, eventManager.extraFilter, null, null);
        // Adding under the callbacks lock and rebuilding callbackSnapshot from it lets readers use
        // a stable copy that includes this object.
        synchronized (eventManager.callbacks) {
            eventManager.callbacks.add(this);
            eventManager.callbackSnapshot = new ArrayList<>(eventManager.callbacks);
        }
        BtsdkUtils.logDebugMessage("BluetoothSettingLibManager", "initialization mCachedBluetoothDeviceManager" + cachedDeviceManager);
        readPairedDevices();
        LocalBluetoothAdapter localAdapter = this.localAdapter;
        // State is refreshed last, under the adapter's monitor, after callbacks are registered.
        synchronized (localAdapter) {
            localAdapter.updateState();
        }
    }

    /**
     * Bound to the main looper; onDeviceAdded posts listener delivery here. In handleMessage, what
     * 0 is accepted silently and any other value is only logged.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    break;
                default:
                    BtsdkUtils.logVerbose("BluetoothSettingLibManager", "Message not expected: " + message.what);
                    break;
            }
        }
    };
}
