/*
 * Obtains Bluetooth profile proxies from the default adapter for a fixed list of profile ids and
 * caches each one as it arrives through an asynchronous service listener. Device queries run
 * against that cache. getInstance hands out one shared object. Most queries first call
 * ensureProfileProxies, which keeps retrying adapter lookup until permissions allow and an adapter
 * exists, and then requests the proxies. While a proxy has not connected, its queries report
 * disconnected or false. Once the cache holds as many proxies as ids were requested,
 * HeadsetCoreService is told that profile initialization is complete.
 */
package app.earphone2;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import app.bluetooth.proxy.BluetoothA2dpNative;
import app.bluetooth.proxy.BluetoothHeadsetNative;
import app.livedata.BluetoothHelper;
import bluetooth.util.BluetoothUtil;
import btsdk.util.BtsdkUtils;
import app.util.BitUtils;
import util.Logger2;

import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;

import java.util.Arrays;
import java.util.List;

public class BluetoothProfileStateManager {

    /**
     * Stays null until ensureProfileProxies finds an adapter; once set, proxies are never
     * requested again.
     */
    public BluetoothAdapter adapter;
    public Context context = null;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    public static volatile BluetoothProfileStateManager instance = null;

    /**
     * Ids whose proxies are requested; its size is the target count for isProfileInitialCompleted.
     */
    public final List<Integer> profileIds;
    /**
     * Proxies keyed by profile id, written by serviceListener and read by getProfile under this
     * array's own monitor.
     */
    public final SparseArray<BluetoothProfile> profiles;

    public BluetoothProfileStateManager(Context context) {
        BtsdkUtils.logWarn("BluetoothProfileStateManager", "<init> hasBluetoothPermissions: " + BluetoothHelper.instance.hasBluetoothPermissions());
        this.context = context.getApplicationContext();
        // 2: A2DP, 1: headset, 22: LE audio
        if (Build.VERSION.SDK_INT >= 33 && BitUtils.isRenmeZoSupported()) {
            // Profile 22 is requested only on API 33 or later and when
            // BitUtils.isRenmeZoSupported() holds.
            profileIds = Arrays.asList(2, 1, 22);
        } else {
            profileIds = Arrays.asList(2, 1);
        }
        // Capacity is sized to the id count because at most one proxy per requested id is stored.
        profiles = new SparseArray<>(profileIds.size());
        ensureProfileProxies("<init>");
    }

    public static BluetoothProfileStateManager getInstance(Context context) {
        if(instance == null) {
            synchronized(BluetoothProfileStateManager.class) {
                if(instance == null) {
                    instance = new BluetoothProfileStateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns STATE_DISCONNECTED for a null device or an uncached proxy, so callers need no null
     * checks. Profile 22 goes through BluetoothUtil.getGroupDeviceConnectionState; other profiles
     * ask the proxy directly.
     */
    public int getConnectionState(BluetoothDevice device, int profileId) {
        BluetoothProfile profile = getProfile(profileId);
        if (device == null || profile == null) return BluetoothProfile.STATE_DISCONNECTED;
        if (profileId == 22) {
            return BluetoothUtil.getGroupDeviceConnectionState(profile, device);
        }
        return profile.getConnectionState(device);
    }

    /**
     * Returns null until onServiceConnected has stored the proxy for this id, and again after
     * onServiceDisconnected removes it.
     */
    public BluetoothProfile getProfile(int profile) {
        ensureProfileProxies("getProfile");
        synchronized (profiles) {
            int index = profiles.indexOfKey(profile);
            boolean isProfileExists = index >= 0;
            BtsdkUtils.logDebugMessage("BluetoothProfileStateManager", "getProfile " + profile + " " + isProfileExists);
            if (isProfileExists) {
                return profiles.valueAt(index);
            }
            return null;
        }
    }

    /**
     * Proxy requests are asynchronous: results arrive later in serviceListener, not in this call.
     * Each profile request is wrapped separately, so a RuntimeException for one id does not stop
     * requests for the rest.
     */
    public final void ensureProfileProxies(String from) {
        if (adapter == null && BluetoothHelper.instance.hasBluetoothPermissions()) {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                for (final int profile : profileIds) {
                    try {
                        BtsdkUtils.logWarn("BluetoothProfileStateManager", "getProfileProxyIfNeeded " + profile + " from " + from);
                        adapter.getProfileProxy(context, serviceListener, profile);
                    } catch (RuntimeException e) {
                        BtsdkUtils.logErrorWithThrowable("BluetoothProfileStateManager", "getProfileProxyIfNeeded " + profile, e);
                    }
                }
            }
        }
    }

    /**
     * Checks profile 2 only. device must be non-null if the state is connected, because its
     * address is logged.
     */
    public boolean isA2dpConnected(BluetoothDevice device) {
        if (getConnectionState(device, 2) == BluetoothProfile.STATE_CONNECTED) {
            BtsdkUtils.logErrorWithAddress("BluetoothProfileStateManager", "a2dp has connected", device.getAddress());
            return true;
        }
        return false;
    }

    /**
     * True as soon as any one proxy has connected, even if others are still pending.
     */
    public boolean isAnyProfileInitialized() {
        ensureProfileProxies("isAnyProfileInitialized");
        return this.profiles.size() > 0;
    }

    /**
     * When BluetoothUtil.isRenmeZoOpen holds for the address, only profile 22 is checked.
     * Otherwise every requested id except 22 is tried in list order, 2 then 1, and the first
     * connected one wins.
     */
    public boolean isDeviceConnected(BluetoothDevice device) {
        if (device == null) {
            BtsdkUtils.logWarn("BluetoothProfileStateManager", "isDeviceConnected device null");
            return false;
        }
        if (BluetoothUtil.isRenmeZoOpen(device.getAddress())) {
            if (getConnectionState(device, 22) == BluetoothProfile.STATE_CONNECTED) {
                if (Logger2.DEBUG) {
                    BtsdkUtils.logDebugError("BluetoothProfileStateManager", "isDeviceConnected true, device = " + device + ", profile = LE_AUDIO", null);
                }
                return true;
            }
        } else {
            for (int profile : profileIds) {
                if (profile != 22 && getConnectionState(device, profile) == BluetoothProfile.STATE_CONNECTED) {
                    if (Logger2.DEBUG) {
                        BtsdkUtils.logDebugError("BluetoothProfileStateManager", "isDeviceConnected true, device = " + device + ", profile = " + profile, null);
                    }
                    return true;
                }
            }
        }
        BtsdkUtils.logWarn("BluetoothProfileStateManager", "isDeviceConnected return false");
        return false;
    }

    /**
     * ensureProfileProxies runs first so that the adapter field may be filled. An empty address,
     * or no adapter, gives false. A malformed address makes getRemoteDevice throw
     * IllegalArgumentException.
     */
    public boolean isDeviceAddressConnected(String deviceAddress) {
        ensureProfileProxies("isDeviceConnected");
        if (!TextUtils.isEmpty(deviceAddress)) {
            BluetoothAdapter adapter = this.adapter;
            if (adapter != null) {
                return isDeviceConnected(adapter.getRemoteDevice(deviceAddress));
            }
        }
        BtsdkUtils.logWarnWithAddress("BluetoothProfileStateManager", "isDeviceConnected null ", deviceAddress);
        return false;
    }

    public boolean isHeadsetConnected(BluetoothDevice device) {
        if (getConnectionState(device, 1) == BluetoothProfile.STATE_CONNECTED) {
            BtsdkUtils.logErrorWithAddress("BluetoothProfileStateManager", "headset has connected", device.getAddress());
            return true;
        }
        return false;
    }

    public boolean isRenmeZoConnected(BluetoothDevice device) {
        if (getConnectionState(device, 22) == BluetoothProfile.STATE_CONNECTED) {
            BtsdkUtils.logErrorWithAddress("BluetoothProfileStateManager", "renmeZo has connected", device.getAddress());
            return true;
        }
        return false;
    }

    /**
     * A device counts as active when the derived priority is non-zero. For ids 1 and 2 that value
     * is read only when isRenmeZoOpen is false, so it stays 0 when that flag holds. Id 22 gets 100
     * only when the flag holds. Any other id, or a missing proxy, gives false.
     */
    public boolean isProfileActive(int profileId, BluetoothDevice device) {
        BluetoothProfile profile = getProfile(profileId);
        if (profile == null) return false;
        int priority = 0;
        if (profileId == 1) {
            if (!BluetoothUtil.isRenmeZoOpen(device.getAddress())) {
                priority = BluetoothHeadsetNative.getPriority((BluetoothHeadset) profile, device);
            }
        } else if (profileId == 2) {
            if (!BluetoothUtil.isRenmeZoOpen(device.getAddress())) {
                priority = BluetoothA2dpNative.getConnectionPolicy((BluetoothA2dp) profile, device);
            }
        } else if (profileId == 22 && BluetoothUtil.isRenmeZoOpen(device.getAddress())) {
            priority = 100;
        }
        return priority != 0;
    }

    public final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(final int profile, BluetoothProfile proxy) {
            Logger2.debug("BluetoothProfileStateManager", "onServiceConnected: " + profile);
            // Stored under the array's lock so that getProfile never sees a half-updated map.
            synchronized (profiles) {
                profiles.put(profile, proxy);
            }
            // A proxy that disconnects and reconnects brings the count back to the target, so the
            // completion notice can be sent more than once.
            if (BluetoothProfileStateManager.this.isProfileInitialCompleted()) {
                BtsdkUtils.logDebugMessage("BluetoothProfileStateManager", "onServiceConnected: all profile init complete ... ");
                HeadsetCoreService.Holder.INSTANCE.onProfileInitialCompleted();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Logger2.debug("BluetoothProfileStateManager", "onServiceDisconnected: " + profile);
            synchronized (profiles) {
                profiles.remove(profile);
            }
        }

    };

    /**
     * Example: with ids [2, 1], the second onServiceConnected makes size 2 >= 2, so this returns
     * true.
     */
    private boolean isProfileInitialCompleted() {
        ensureProfileProxies("isProfileInitialCompleted");
        return this.profiles.size() >= this.profileIds.size();
    }
}
