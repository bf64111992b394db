/*
 * Keeps two action-to-handler tables, each paired with an IntentFilter and an EventReceiver. The
 * constructor registers every action once through addHandler. A receiver looks up the handler for
 * an incoming action and runs it on the broadcast executor, passing the intent's device. Handlers
 * read and update the shared CachedDeviceRepository and the LocalBluetoothAdapter's
 * ProfileManager, then notify every DeviceCallback in callbackSnapshot. addDevice is the one path
 * here that creates cache entries, and update seeds the cache from the bonded set.
 */
package app.earphone2;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.livedata.MelodyThreads;
import app.util.ByteArrays;
import btsdk.util.BtsdkUtils;
import util.Logger2;

/**
 * The event side of the stack: turns adapter, device and profile broadcasts into updates of the
 * cached devices and into DeviceCallback calls. Broadcasts are handled one after another on the
 * Bluetooth broadcast thread, so callbacks run there, in the order the events came.
 */
public class ProfileConnector {
    private static final String TAG = "BluetoothEventManager";
    /** BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED (API 33). */
    public static final String ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED = "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED";

    /** Handles one broadcast action for the device it names (null for adapter-wide actions). */
    public interface BluetoothEventListener {
        void onReceive(Context context, Intent intent, BluetoothDevice device) throws RemoteException;
    }

    public final Context context;
    public final LocalBluetoothAdapter localAdapter;
    public final CachedDeviceRepository deviceCache;

    /** Guarded by itself; callbackSnapshot is rebuilt under that lock after each change. */
    public final List<DeviceCallback> callbacks = new ArrayList<>();
    /**
     * Handlers iterate this list without the callbacks lock; because the field is volatile, each
     * loop reads the reference once and walks that list to the end.
     */
    public volatile List<DeviceCallback> callbackSnapshot = Collections.emptyList();

    /** Adapter and device events. */
    public final IntentFilter mainFilter = new IntentFilter();
    /** Profile connection events. */
    public final IntentFilter extraFilter = new IntentFilter();
    /**
     * Filled only in the constructor and read-only afterwards; mainHandlers pairs with mainFilter
     * and mainReceiver, extraHandlers with extraFilter and extraReceiver.
     */
    public final Map<String, BluetoothEventListener> mainHandlers = new HashMap<>();
    public final Map<String, BluetoothEventListener> extraHandlers = new HashMap<>();
    /**
     * Each receiver holds one table only, so an action that reaches the receiver whose table lacks
     * it finds no handler and is dropped.
     */
    public final BroadcastReceiver mainReceiver = new EventReceiver(mainHandlers);
    public final BroadcastReceiver extraReceiver = new EventReceiver(extraHandlers);

    public ProfileConnector(LocalBluetoothAdapter localAdapter, CachedDeviceRepository deviceCache, Context context) {
        this.localAdapter = localAdapter;
        this.deviceCache = deviceCache;
        this.context = context;

        // Order matters. The adapter state is stored first. On STATE_OFF, each non-bonded entry
        // removed from the cache is reported through onDeviceRemoved. Only after that does every
        // callback hear onStateChanged, so listeners see the reduced cache when the new state
        // arrives. A missing extra gives BluetoothAdapter.ERROR, which is stored and passed on
        // like any state.
        addHandler(mainFilter, mainHandlers, BluetoothAdapter.ACTION_STATE_CHANGED, (ctx, intent, device) -> {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            localAdapter.setState(state);
            if (state == BluetoothAdapter.STATE_OFF) {
                for (CachedBluetoothDevice removed : deviceCache.clearNonBondedDevices()) {
                    for (DeviceCallback callback : callbackSnapshot) {
                        callback.onDeviceRemoved(removed);
                    }
                }
            }
            for (DeviceCallback callback : callbackSnapshot) {
                callback.onStateChanged(state);
            }
        });
        // Shared by both discovery actions: started is true for ACTION_DISCOVERY_STARTED and false
        // for ACTION_DISCOVERY_FINISHED, the only other action it is registered for, and callbacks
        // receive it through onEnabledChanged.
        BluetoothEventListener scanHandler = (ctx, intent, device) -> {
            boolean started = BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction());
            for (DeviceCallback callback : callbackSnapshot) {
                callback.onEnabledChanged(started);
            }
        };
        addHandler(mainFilter, mainHandlers, BluetoothAdapter.ACTION_DISCOVERY_STARTED, scanHandler);
        addHandler(mainFilter, mainHandlers, BluetoothAdapter.ACTION_DISCOVERY_FINISHED, scanHandler);
        addHandler(mainFilter, mainHandlers, BluetoothDevice.ACTION_FOUND, (ctx, intent, device) -> {
            // Without the RSSI extra the value is Short.MIN_VALUE, which is passed on unchanged;
            // onRssiUpdated also adds the device to the cache when it is new.
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            onRssiUpdated(device, rssi);
        });
        // Unlike the bond and profile handlers, this never creates an entry: name or class changes
        // of devices not yet cached are ignored.
        BluetoothEventListener refreshHandler = (ctx, intent, device) -> {
            CachedBluetoothDevice cached = deviceCache.findDevice(device);
            if (cached != null) {
                cached.refresh();
            }
        };
        addHandler(mainFilter, mainHandlers, BluetoothDevice.ACTION_NAME_CHANGED, refreshHandler);
        addHandler(mainFilter, mainHandlers, BluetoothDevice.ACTION_CLASS_CHANGED, refreshHandler);
        // New UUIDs can only add profiles to the device's list; nothing happens for an uncached
        // device or while no ProfileManager exists.
        addHandler(mainFilter, mainHandlers, BluetoothDevice.ACTION_UUID, (ctx, intent, device) -> {
            CachedBluetoothDevice cached = deviceCache.findDevice(device);
            if (cached != null && localAdapter.profileManager != null) {
                localAdapter.profileManager.updateDeviceProfiles(cached);
            }
        });
        // addDevice creates the entry when absent, so a bond change can bring a never-seen device
        // into the cache. onDeviceAdded fires on every bond-state change, not only for new
        // entries, and carries the raw state, which is ERROR when the extra is missing.
        addHandler(mainFilter, mainHandlers, BluetoothDevice.ACTION_BOND_STATE_CHANGED, (ctx, intent, device) -> {
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            CachedBluetoothDevice cached = addDevice(device, -1);
            if (cached == null) {
                return;
            }
            cached.onBondStateChanged(bondState);
            for (DeviceCallback callback : callbackSnapshot) {
                callback.onDeviceAdded(cached, bondState);
            }
        });
        // Registered for both ACL actions: connected maps to BluetoothAdapter.STATE_CONNECTED, the
        // other to STATE_DISCONNECTED. Devices not in the cache are ignored, not added.
        BluetoothEventListener aclHandler = (ctx, intent, device) -> {
            CachedBluetoothDevice cached = deviceCache.findDevice(device);
            if (cached == null) {
                return;
            }
            int state = BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())
                    ? BluetoothAdapter.STATE_CONNECTED : BluetoothAdapter.STATE_DISCONNECTED;
            for (DeviceCallback callback : callbackSnapshot) {
                callback.onDeviceStatus(cached, state);
            }
        };
        addHandler(mainFilter, mainHandlers, BluetoothDevice.ACTION_ACL_CONNECTED, aclHandler);
        addHandler(mainFilter, mainHandlers, BluetoothDevice.ACTION_ACL_DISCONNECTED, aclHandler);
        // Passes the adapter-level connection state (ERROR if the extra is missing) through
        // onDeviceUpdated, for cached devices only.
        addHandler(mainFilter, mainHandlers, BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED, (ctx, intent, device) -> {
            CachedBluetoothDevice cached = deviceCache.findDevice(device);
            if (cached == null) {
                return;
            }
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
            for (DeviceCallback callback : callbackSnapshot) {
                callback.onDeviceUpdated(cached, state);
            }
        });

        // Profile actions go to the extra table; each handler is bound to the id whose wrapper it
        // looks up, and 22 is the LE audio id that ProfileManager.getProfileById also maps.
        addHandler(extraFilter, extraHandlers, BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, new ProfileStateHandler(BluetoothProfile.A2DP));
        addHandler(extraFilter, extraHandlers, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, new ProfileStateHandler(BluetoothProfile.HEADSET));
        addHandler(extraFilter, extraHandlers, ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED, new ProfileStateHandler(22));
    }

    /**
     * Keeps filter and table in step; if an action were added twice, the filter would list it
     * twice and the second handler would replace the first in the map.
     */
    private static void addHandler(IntentFilter filter, Map<String, BluetoothEventListener> handlers, String action, BluetoothEventListener handler) {
        filter.addAction(action);
        handlers.put(action, handler);
    }

    /** A profile link of a device changed: the cached entry follows and the callbacks hear it. */
    public final class ProfileStateHandler implements BluetoothEventListener {
        public final int profileId;

        public ProfileStateHandler(int profileId) {
            this.profileId = profileId;
        }

        @Override
        public void onReceive(Context ctx, Intent intent, BluetoothDevice device) {
            // The manager is read at event time because the ProfileManager constructor sets it. It
            // may still be null, or may lack the wrapper for this id (for example LE audio where
            // it was not created). In either case the event is logged and dropped.
            ProfileManager profileManager = localAdapter.profileManager;
            ProfileService profile = profileManager != null ? profileManager.getProfileById(profileId) : null;
            if (profile == null || device == null) {
                BtsdkUtils.logWarn(TAG, "profile state changed, no profile " + profileId + " or device");
                return;
            }
            // A missing state extra reads as STATE_DISCONNECTED.
            int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            CachedBluetoothDevice cached = addDevice(device, -1);
            // The state is stored and the entry refreshed before the callbacks run, so
            // onDeviceProgress listeners read the updated entry along with the new state and
            // profile id.
            cached.setProfileState(profile, newState);
            cached.refresh();
            for (DeviceCallback callback : callbackSnapshot) {
                callback.onDeviceProgress(cached, newState, profileId);
            }
        }
    }

    /**
     * Looks up the handler on the receiving thread and defers the handler itself to
     * btBroadcastExecutor, so onReceive returns at once; context, intent and device are captured
     * for the later run.
     */
    private final class EventReceiver extends BroadcastReceiver {
        private final Map<String, BluetoothEventListener> handlers;

        EventReceiver(Map<String, BluetoothEventListener> handlers) {
            this.handlers = handlers;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            // A null action, or one without a handler in this receiver's table, is ignored before
            // any work is queued.
            BluetoothEventListener handler = action != null ? handlers.get(action) : null;
            if (handler == null) {
                return;
            }
            // Null for broadcasts without a device extra, such as the adapter state and discovery
            // actions.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Exceptions are logged and swallowed, so they never reach the broadcast thread.
            MelodyThreads.BroadcastExecutors.btBroadcastExecutor.execute(() -> {
                try {
                    handler.onReceive(ctx, intent, device);
                } catch (RemoteException remoteException) {
                    BtsdkUtils.logErrorMessage(TAG, "mBroadcastReceiver onReceive() throws RemoteException:" + remoteException);
                } catch (Exception exception) {
                    BtsdkUtils.logErrorMessage(TAG, "mBroadcastReceiver onReceive() throws Exception:" + exception);
                }
            });
        }
    }

    /**
     * Returns the cached entry of the device, adding it when absent; rssi -1 means not measured.
     * Null only for a null device.
     */
    public CachedBluetoothDevice addDevice(BluetoothDevice device, int rssi) {
        // Lookup comes first so repeated events for one device reuse a single entry; only an
        // absent device is created, with the adapter's current ProfileManager, which may be null.
        // Example: addDevice(d, -60) on an uncached d creates the entry and records -60;
        // addDevice(d, -1) later returns that entry without touching its RSSI.
        CachedBluetoothDevice cached = deviceCache.findDevice(device);
        if (cached == null) {
            cached = deviceCache.addDevice(localAdapter, localAdapter.profileManager, device);
        }
        if (cached != null && rssi != -1) {
            cached.onRssiUpdated(rssi);
        }
        return cached;
    }

    /** A scan saw the device with this signal strength. */
    public void onRssiUpdated(BluetoothDevice device, int rssi) {
        // Returns early for a null device. The measured value is recorded by a separate
        // onRssiUpdated call instead of through addDevice's rssi argument, because addDevice would
        // skip a measured -1, its not-measured marker.
        if (device == null) {
            return;
        }
        CachedBluetoothDevice cached = addDevice(device, -1);
        cached.onRssiUpdated(rssi);
        // The message is built only when debug logging is on, and the address is masked first.
        if (Logger2.debugEnabled) {
            BtsdkUtils.logDebugMessage(TAG, "onRssiUpdated " + Logger2.maskAddress(device.getAddress()) + " " + rssi);
        }
    }

    /**
     * Reads the bonded devices into the cache and takes each one's current profile states, then
     * tells the callbacks the list was refreshed. Returns false when the bonded set is unreadable.
     */
    public boolean update() {
        // A null set, not an empty one, marks the failure: an empty bonded set still notifies the
        // callbacks and returns true.
        Set<BluetoothDevice> bonded = ByteArrays.getBondedDevices(localAdapter.adapter);
        if (bonded == null) {
            BtsdkUtils.logWarn(TAG, "update: bonded devices unavailable");
            return false;
        }
        ProfileManager profileManager = localAdapter.profileManager;
        for (BluetoothDevice device : bonded) {
            CachedBluetoothDevice cached = addDevice(device, -1);
            if (cached == null) {
                continue;
            }
            // Every device in the set is marked bonded, whatever its entry held before.
            cached.onBondStateChanged(BluetoothDevice.BOND_BONDED);
            // Without a ProfileManager the entry gets only the bond state and a refresh. With one,
            // the profile list is updated first, so the loop below also reads profiles just added
            // from new UUIDs.
            if (profileManager != null) {
                profileManager.updateDeviceProfiles(cached);
                for (ProfileService profile : cached.profiles) {
                    cached.setProfileState(profile, profile.getConnectionStatus(device));
                }
            }
            cached.refresh();
        }
        BtsdkUtils.logDebugMessage(TAG, "update: bonded devices " + bonded.size());
        // onRefresh fires once, after all bonded devices are processed, not once per device.
        for (DeviceCallback callback : callbackSnapshot) {
            callback.onRefresh();
        }
        return true;
    }
}
