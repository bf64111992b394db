package com.coloros.oppopods;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.oplus.melody.component.discovery.DiscoveryDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discovery popup's Connect connects the earphone over its link: connecting, then the connected card with its battery. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryConnectTest {
    static final String ADDRESS = "12:34:56:78:9A:BC";
    static final String NAME = "Example Earbuds";

    @Test
    public void connectShowsTheConnectedCardWithTheBattery() throws InterruptedException {
        StartHost host = new StartHost();
        DiscoveryDialogActivity popup = popup(host);
        host.earphone(ADDRESS).refuseLink = false;
        // The earphone answers at once: the connecting state is read before the phone's clock moves on and lets the connect out.
        popup.primaryButton.performClick();
        // The main looper is idled in small steps and the text is checked after each step, for at
        // most 50 rounds of 20 ms (about one second), because the connecting text gives way to
        // later states.
        boolean connecting = false;
        for (int i = 0; i < 50 && !connecting; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            connecting = host.texts(popup).contains("Connecting " + NAME + "…");
            Thread.sleep(20);
        }
        assertTrue("Connect shows the connecting state", connecting);
        assertTrue("the link comes up", host.waitForLink(ADDRESS));
        assertTrue("the connected card shows the battery", host.waitForText(popup, "L 80% R 75% Case 60%"));
        assertTrue(host.texts(popup).contains("Done") && host.texts(popup).contains("Settings"));
        // Its close is put off 5 s with each change of the earphone; the card is read before and closes once the changes end.
        assertTrue("the card closes itself", host.waitFor(popup::isFinishing));
    }

    /** A bonded earphone that refuses the link connects its audio: the popup it starts offers Connect. */
    static DiscoveryDialogActivity popup(StartHost host) {
        host.bondEarphone(ADDRESS, NAME);
        // Each caller clears refuseLink before it expects a connect to succeed: the Connect test
        // does so at once, and DiscoveryRetryTest after its first refused attempt.
        host.earphone(ADDRESS).refuseLink = true;
        host.app.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING));
        Intent[] next = new Intent[1];
        host.waitFor(() -> (next[0] = shadowOf(host.app).getNextStartedActivity()) != null);
        DiscoveryDialogActivity popup = (DiscoveryDialogActivity) host.startNext(next[0]);
        assertTrue("the popup offers Connect", host.waitForText(popup, "Connect"));
        return popup;
    }
}
