/*
 * Checks how discovery starts. The test broadcasts that a bonded earphone's A2DP connection went
 * from connecting to connected, and the app starts an activity. The test starts that activity
 * through the host and expects the discovery dialog showing the earphone's name.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.oplus.melody.component.discovery.DiscoveryDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bonded earphone of a whitelisted product connects: the app offers it in the discovery dialog. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void connectingEarphoneShowsTheDiscoveryDialog() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        Intent connected = new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING);
        host.app.sendBroadcast(connected);
        Intent[] next = new Intent[1];
        // The lambda stores the next started intent in the array while waiting; the waitFor result
        // is not checked, so if no activity was started the array stays null and the assertion
        // below reports it.
        host.waitFor(() -> (next[0] = shadowOf(host.app).getNextStartedActivity()) != null);
        assertNotNull("the discovery dialog is started", next[0]);
        Activity dialog = host.startNext(next[0]);
        assertTrue(dialog instanceof DiscoveryDialogActivity);
        assertTrue(host.waitForText(dialog, "Example Earbuds"));
    }
}
