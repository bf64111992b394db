// Stands in for the phone's Bluetooth stack behind BluetoothDevice: profile connects and RFCOMM sockets to EarphoneStandIn.
package com.coloros.oppopods;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's BluetoothDevice, with what the phone's stack does behind it: connect() brings up
 * the ACL link and the A2DP and HFP profiles (their proxies' states and the broadcasts the app's
 * manifest receiver gets), or, for an earphone that refuses, lets both profile attempts fail;
 * disconnect() takes them down again; each createRfcommSocketToServiceRecord() is a new socket of
 * this device, served by the device's EarphoneStandIn. The A2DP and HFP services allow a bonded
 * device (connection policy). Registered in robolectric.properties.
 */
@Implements(BluetoothDevice.class)
public class ShadowEarphoneDevice extends ShadowBluetoothDevice {
    /** Addresses whose audio profiles the user turned off in the phone's Bluetooth settings. */
    static final java.util.Set<String> PROFILES_TURNED_OFF = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Robolectric injects the BluetoothDevice this shadow stands behind; its address selects the
     * EarphoneStandIn that every method here acts on.
     */
    @RealObject
    private BluetoothDevice device;

    /**
     * The A2DP and HFP proxies the adapter hands out, as on a phone where the profile services
     * run; their states follow connect() and disconnect().
     */
    static void startProfileServices(BluetoothAdapter adapter) {
        // The set is static and outlives a test, so it is emptied whenever the profile services
        // start for a new host.
        PROFILES_TURNED_OFF.clear();
        ShadowBluetoothAdapter shadow = Shadow.extract(adapter);
        // Shadow.newInstanceOf builds the proxies without running their constructors;
        // changeProfile and state later find them through the adapter's profile map.
        shadow.setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        shadow.setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
    }

    @Implementation
    @Override
    protected int connect() {
        // The base shadow's connect runs first, and the stack behaviour below is added on top of
        // it.
        super.connect();
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // Pairing happens inside connect, so the bond broadcasts come before any link or
            // profile broadcast.
            bond();
        }
        boolean refused = EarphoneStandIn.of(device.getAddress()).refuseLink;
        if (!refused) {
            // Transport 1 is the platform's BR/EDR value.
            send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra("android.bluetooth.device.extra.TRANSPORT", 1));
        }
        for (int profile : new int[]{BluetoothProfile.A2DP, BluetoothProfile.HEADSET}) {
            // The set does not change within the loop, so this skips both profiles or neither, and
            // no profile broadcast is sent when it does.
            if (PROFILES_TURNED_OFF.contains(device.getAddress())) {
                break;
            }
            changeProfile(profile, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTING);
            // Every profile passes through CONNECTING, so a receiver sees two broadcasts per
            // profile, A2DP's pair before HFP's. A refused earphone ends in DISCONNECTED with
            // CONNECTING as the previous state.
            changeProfile(profile, BluetoothProfile.STATE_CONNECTING, refused ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED);
        }
        // Always 0, refused or not; callers learn the outcome only from the broadcasts and the
        // proxy states.
        return 0;
    }

    /** A connect to an earphone that is not bonded pairs it first, with the bond broadcasts of a phone's stack. */
    private void bond() {
        // Bond state moves from NONE to BONDING to BONDED, and each change is announced with its
        // previous state.
        setBondState(BluetoothDevice.BOND_BONDING);
        send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE));
        setBondState(BluetoothDevice.BOND_BONDED);
        // A new set with this device added replaces the adapter's bonded list before the BONDED
        // broadcast, so a receiver that lists bonded devices finds it. Adding a device that is
        // already present changes nothing.
        java.util.Set<BluetoothDevice> bonded = new java.util.HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(device);
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setBondedDevices(bonded);
        send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
    }

    @Implementation
    protected int disconnect() {
        boolean profilesUp = false;
        // Only profiles that are CONNECTED go down, each through DISCONNECTING; a connecting or
        // already disconnected profile gets no broadcast.
        for (int profile : new int[]{BluetoothProfile.A2DP, BluetoothProfile.HEADSET}) {
            if (state(profile) == BluetoothProfile.STATE_CONNECTED) {
                profilesUp = true;
                changeProfile(profile, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTING);
                changeProfile(profile, BluetoothProfile.STATE_DISCONNECTING, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
        // The ACL link goes. An app told that the profiles went closes its RFCOMM channel itself (on a phone the channel
        // holds the link until then); without a profile to tell it, the channel goes with the link.
        setConnected(false);
        if (!profilesUp) {
            EarphoneStandIn.of(device.getAddress()).dropLink();
        }
        // The ACL broadcast comes last, after any profile broadcasts.
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra("android.bluetooth.device.extra.TRANSPORT", 1));
        return 0;
    }

    /** The level the earphone reports over HFP: its left bud's, while HFP is connected. */
    @Implementation
    protected int getBatteryLevel() {
        Integer level = EarphoneStandIn.of(device.getAddress()).battery.get(EarphoneStandIn.LEFT);
        return state(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED && level != null ? level : -1;
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        // A socket made without its constructor and tied to this device through the mDevice field
        // that the platform's BluetoothSocket keeps.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", device);
        EarphoneStandIn.of(device.getAddress()).serve(socket);
        return socket;
    }

    private void changeProfile(int profile, int previous, int state) {
        BluetoothProfile proxy = proxy(profile);
        // The proxy's shadow records the new state, so getConnectionState agrees with the
        // broadcast that follows; without a proxy only the broadcast goes out.
        if (proxy instanceof BluetoothA2dp) {
            ((ShadowBluetoothA2dp) Shadow.extract(proxy)).addDevice(device, state);
        } else if (proxy instanceof BluetoothHeadset) {
            ((ShadowBluetoothHeadset) Shadow.extract(proxy)).addDevice(device, state);
        }
        // Any profile other than A2DP is announced with the headset action; only A2DP and HEADSET
        // are ever passed in here.
        String action = profile == BluetoothProfile.A2DP ? BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED
                : BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED;
        send(new Intent(action).putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    private int state(int profile) {
        BluetoothProfile proxy = proxy(profile);
        // No proxy means the profile reads as disconnected, so disconnect skips it and
        // getBatteryLevel returns -1.
        return proxy == null ? BluetoothProfile.STATE_DISCONNECTED : proxy.getConnectionState(device);
    }

    private static BluetoothProfile proxy(int profile) {
        java.util.Map<Integer, BluetoothProfile> proxies = ReflectionHelpers.getField(
                Shadow.extract(BluetoothAdapter.getDefaultAdapter()), "profileProxies");
        return proxies.get(profile);
    }

    private void send(Intent intent) {
        // Every broadcast carries this device as EXTRA_DEVICE and goes out through the
        // application, so the app's registered receivers get it.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** A bonded device may use the profile (policy allowed, 100) unless the user turned it off (0); any other is unknown (-1). */
    static int connectionPolicy(BluetoothDevice device) {
        if (device == null || device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // Checked before the turned-off set, so an unbonded address in that set still gives
            // -1. For example, bonded and not turned off gives 100, and bonded and turned off
            // gives 0.
            return -1;
        }
        return PROFILES_TURNED_OFF.contains(device.getAddress()) ? 0 : 100;
    }

    /** The A2DP service's connection policy. */
    @Implements(BluetoothA2dp.class)
    public static class A2dpService extends ShadowBluetoothA2dp {
        @Implementation
        protected int getConnectionPolicy(BluetoothDevice device) {
            // A2DP and HFP both use connectionPolicy, so the two always report the same policy for
            // a device.
            return connectionPolicy(device);
        }
    }

    /** The HFP service's connection policy. */
    @Implements(BluetoothHeadset.class)
    public static class HeadsetService extends ShadowBluetoothHeadset {
        @Implementation
        protected int getConnectionPolicy(BluetoothDevice device) {
            return connectionPolicy(device);
        }
    }
}
