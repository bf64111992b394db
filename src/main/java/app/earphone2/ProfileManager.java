/*
 * Creates and holds the profile wrappers, decides from UUIDs which of them each cached device
 * gets, and keeps cached profile states in line with whether a wrapper's platform proxy is bound.
 * The constructor publishes itself on the LocalBluetoothAdapter, creates the classic wrappers
 * through updateProfiles and, when possible, the LE audio one. Each wrapper asks for its proxy,
 * and the proxy callbacks come back through onProfileConnected and onProfileDisconnected, which
 * walk the cache. ProfileConnector's handlers reach this manager through the adapter to look up
 * wrappers by id and extend device profile lists.
 */
package app.earphone2;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.bluetooth.proxy.BluetoothA2dpNative;
import app.bluetooth.proxy.BluetoothHeadsetNative;
import app.livedata.BluetoothHelper;
import app.util.BitUtils;
import bluetooth.util.BluetoothUtil;
import btsdk.util.BtsdkUtils;
import util.Logger2;

/**
 * Owns one wrapper per profile the phone offers: A2DP and HEADSET (ClassicProfile) and, where LE
 * audio is supported, LE_AUDIO (RenmeZoProfile). Each wrapper asks the adapter for its proxy; until
 * the proxy arrives the wrapper reads every device as disconnected.
 */
public class ProfileManager {
    private static final String TAG = "ProfileManager";

    public final Context context;
    public final LocalBluetoothAdapter localAdapter;
    public final CachedDeviceRepository deviceCache;
    public final ProfileConnector profileConnector;

    /**
     * These fields are written in the constructor and under the updateProfiles lock, but event
     * handlers read them without that lock, hence volatile. A null field means that profile was
     * not created and is skipped everywhere below.
     */
    public volatile ClassicProfile a2dpProfile;
    public volatile ClassicProfile headsetProfile;
    public volatile RenmeZoProfile leAudioProfile;
    /** Profiles whose proxy is bound now. */
    public final Set<ProfileService> readyProfiles = ConcurrentHashMap.newKeySet();

    public ProfileManager(Context context, LocalBluetoothAdapter localAdapter, CachedDeviceRepository deviceCache, ProfileConnector profileConnector) {
        this.context = context;
        this.localAdapter = localAdapter;
        this.deviceCache = deviceCache;
        this.profileConnector = profileConnector;
        // Published before any wrapper exists, so ProfileConnector handlers that run during
        // construction find this manager but may get null from getProfileById until the fields
        // below are set.
        localAdapter.profileManager = this;
        // fetchUuids may yield null or an empty array, in which case updateProfiles creates both
        // classic wrappers.
        updateProfiles(localAdapter.fetchUuids());
        // 22: LE audio, from Android 13 on and only where the platform supports it
        if (Build.VERSION.SDK_INT >= 33 && BitUtils.isRenmeZoSupported()) {
            // A failure leaves leAudioProfile null: LE audio events are then logged and dropped,
            // and no device gets that profile.
            try {
                leAudioProfile = new RenmeZoProfile(context, localAdapter, deviceCache, this);
            } catch (RuntimeException e) {
                BtsdkUtils.logErrorWithThrowable(TAG, "create LE audio profile", e);
            }
        }
    }

    /**
     * Creates the classic wrappers the local adapter's UUIDs call for (A2DP source, HFP/HSP audio
     * gateway). Without UUIDs (adapter off or the hidden call refused) both phone roles are assumed.
     * Then every cached device's profile list is brought up to date.
     */
    public synchronized void updateProfiles(ParcelUuid[] localUuids) {
        // Example: UUIDs holding only HSP_AG create the headset wrapper but not A2DP, while null
        // or empty UUIDs create both. The null checks mean a later call never replaces a wrapper,
        // so it never asks again for a proxy it already requested.
        boolean unknown = localUuids == null || localUuids.length == 0;
        if (a2dpProfile == null && (unknown || BluetoothUuids.containsAny(localUuids, BluetoothUuids.A2DP_SOURCE))) {
            a2dpProfile = new ClassicProfile(this, BluetoothProfile.A2DP);
        }
        if (headsetProfile == null && (unknown || BluetoothUuids.containsAny(localUuids, BluetoothUuids.HFP_AG, BluetoothUuids.HSP_AG))) {
            headsetProfile = new ClassicProfile(this, BluetoothProfile.HEADSET);
        }
        // Runs for every cached device even when no wrapper was added, so devices cached before a
        // wrapper existed pick it up now.
        for (CachedBluetoothDevice cached : deviceCache.getCachedDevicesCopy()) {
            updateDeviceProfiles(cached);
        }
    }

    /** Adds to the device's list the profiles its UUIDs name (both classic ones while unknown). */
    public void updateDeviceProfiles(CachedBluetoothDevice cached) {
        // Device UUIDs come from BluetoothHelper. With none known, both classic profiles are
        // offered, but LE audio needs its UUID listed. For example, a device reporting only
        // A2DP_SINK gets A2DP alone.
        ParcelUuid[] uuids = BluetoothHelper.instance.getUuids(cached.device);
        boolean unknown = uuids == null || uuids.length == 0;
        addProfile(cached, a2dpProfile, unknown || BluetoothUuids.containsAny(uuids, BluetoothUuids.A2DP_SINK));
        addProfile(cached, headsetProfile, unknown || BluetoothUuids.containsAny(uuids, BluetoothUuids.HFP, BluetoothUuids.HSP));
        addProfile(cached, leAudioProfile, BluetoothUuids.containsAny(uuids, BluetoothUuids.LE_AUDIO));
    }

    /**
     * Only adds: a profile once listed stays even if later UUIDs no longer name it, and a null
     * wrapper or an already listed profile changes nothing.
     */
    private static void addProfile(CachedBluetoothDevice cached, ProfileService profile, boolean offered) {
        if (profile != null && offered && !cached.profiles.contains(profile)) {
            cached.profiles.add(profile);
        }
    }

    /**
     * An id whose wrapper was not created, or any other id, gives null; ProfileStateHandler checks
     * for it.
     */
    public ProfileService getProfileById(int profileId) {
        switch (profileId) {
            case BluetoothProfile.A2DP:
                return a2dpProfile;
            case BluetoothProfile.HEADSET:
                return headsetProfile;
            case 22:
                return leAudioProfile;
            default:
                return null;
        }
    }

    /**
     * A new list each call, in A2DP, HEADSET, LE audio order, holding only the created wrappers.
     */
    public List<ProfileService> getProfiles() {
        List<ProfileService> list = new ArrayList<>(3);
        if (a2dpProfile != null) list.add(a2dpProfile);
        if (headsetProfile != null) list.add(headsetProfile);
        if (leAudioProfile != null) list.add(leAudioProfile);
        return list;
    }

    /** A proxy is bound: the cached devices get the profile's current state. */
    public void onProfileConnected(ProfileService profile) {
        // Only devices that list the profile take its state, read through the now-bound proxy.
        BtsdkUtils.logDebugMessage(TAG, "onProfileConnected " + profile);
        readyProfiles.add(profile);
        for (CachedBluetoothDevice cached : deviceCache.getCachedDevicesCopy()) {
            if (cached.profiles.contains(profile)) {
                cached.setProfileState(profile, profile.getConnectionStatus(cached.device));
            }
        }
    }

    /** A proxy is gone (Bluetooth off or the service died): its links read as disconnected. */
    public void onProfileDisconnected(ProfileService profile) {
        BtsdkUtils.logDebugMessage(TAG, "onProfileDisconnected " + profile);
        // Resets every device holding a state for this profile, whether or not its list names the
        // profile, so states set directly by onServiceConnected are cleared too.
        readyProfiles.remove(profile);
        for (CachedBluetoothDevice cached : deviceCache.getCachedDevicesCopy()) {
            if (cached.profileStates.containsKey(profile)) {
                cached.setProfileState(profile, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }

    /** A2DP or HEADSET wrapper over the platform proxy (connect/disconnect are hidden calls). */
    public static final class ClassicProfile implements ProfileService, BluetoothProfile.ServiceListener {
        /**
         * Constructing one starts the proxy request; until onServiceConnected sets proxy, connect,
         * disconnect and isPreferred return false.
         */
        public final ProfileManager owner;
        public final int profileId;
        public volatile BluetoothProfile proxy;

        public ClassicProfile(ProfileManager owner, int profileId) {
            this.owner = owner;
            this.profileId = profileId;
            owner.localAdapter.getProfileProxy(owner.context, this, profileId);
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile service) {
            Logger2.debug(TAG, "onServiceConnected " + this);
            // proxy is set before owner.onProfileConnected, which reads each device's state
            // through getConnectionStatus; with proxy still null every device would read
            // disconnected.
            proxy = service;
            // devices already connected at this moment are recorded without waiting for an event
            for (BluetoothDevice bluetoothDevice : BluetoothHelper.instance.getConnectedDevices(service)) {
                CachedBluetoothDevice cached = owner.deviceCache.findDevice(bluetoothDevice);
                // Connected devices not yet cached are added so the state has an entry to land on.
                if (cached == null) {
                    cached = owner.deviceCache.addDevice(owner.localAdapter, owner, bluetoothDevice);
                }
                if (cached != null) {
                    cached.setProfileState(this, BluetoothProfile.STATE_CONNECTED);
                    cached.refresh();
                }
            }
            owner.onProfileConnected(this);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Logger2.debug(TAG, "onServiceDisconnected " + this);
            // The owner resets device states before proxy is cleared; calls made after that return
            // disconnected or false.
            owner.onProfileDisconnected(this);
            proxy = null;
        }

        @Override
        public boolean isSupportedProfile() {
            // Both flags are constant for the classic wrappers.
            return true;
        }

        @Override
        public boolean isAutoConnectable() {
            return true;
        }

        @Override
        public int getProfileId() {
            return profileId;
        }

        /** Not while the device's LE audio mode is open, nor when the user turned the profile off. */
        @Override
        public boolean isPreferred(BluetoothDevice device) {
            // Each method copies proxy to a local once, so a concurrent onServiceDisconnected
            // clearing the field cannot change it between the null check and the cast.
            BluetoothProfile service = proxy;
            if (service == null || device == null || BluetoothUtil.isRenmeZoOpen(device.getAddress())) {
                return false;
            }
            // A2DP reads the connection policy and HEADSET the priority, and the cast follows
            // profileId, which updateProfiles sets only to A2DP or HEADSET.
            int policy = profileId == BluetoothProfile.A2DP
                    ? BluetoothA2dpNative.getConnectionPolicy((BluetoothA2dp) service, device)
                    : BluetoothHeadsetNative.getPriority((BluetoothHeadset) service, device);
            // 0: forbidden; -1 (unknown) still counts as allowed
            return policy != 0;
        }

        @Override
        public int getConnectionStatus(BluetoothDevice device) {
            BluetoothProfile service = proxy;
            if (service == null || device == null) {
                return BluetoothProfile.STATE_DISCONNECTED;
            }
            return BluetoothHelper.instance.getConnectionState(service, device);
        }

        @Override
        public boolean connect(BluetoothDevice device) {
            BluetoothProfile service = proxy;
            if (service == null || device == null) {
                BtsdkUtils.logWarn(TAG, "connect " + this + ", proxy or device is null");
                return false;
            }
            // Same id-based dispatch as isPreferred; the result is the helper's boolean.
            return profileId == BluetoothProfile.A2DP
                    ? BluetoothA2dpNative.connect((BluetoothA2dp) service, device)
                    : BluetoothHeadsetNative.connect((BluetoothHeadset) service, device);
        }

        @Override
        public boolean disconnect(BluetoothDevice device) {
            BluetoothProfile service = proxy;
            if (service == null || device == null) {
                BtsdkUtils.logWarn(TAG, "disconnect " + this + ", proxy or device is null");
                return false;
            }
            return profileId == BluetoothProfile.A2DP
                    ? BluetoothA2dpNative.disconnect((BluetoothA2dp) service, device)
                    : BluetoothHeadsetNative.disconnect((BluetoothHeadset) service, device);
        }

        @Override
        public String toString() {
            // Any id other than A2DP prints HEADSET; only the two classic ids are ever created.
            return profileId == BluetoothProfile.A2DP ? "A2DP" : "HEADSET";
        }
    }
}
