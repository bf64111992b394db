package com.coloros.oppopods;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.oplus.melody.component.discovery.DiscoveryDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discovery popup's Connect to an earphone that refuses the link: the popup offers Retry, and Retry connects it again. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryRetryTest {
    @Test
    public void aRefusedConnectOffersRetry() {
        StartHost host = new StartHost();
        DiscoveryDialogActivity popup = DiscoveryConnectTest.popup(host);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DiscoveryConnectTest.ADDRESS);
        assertTrue(host.clickDialogButton("Connect"));
        assertTrue("a refused connect offers Retry", host.waitForText(popup, "Could not connect " + DiscoveryConnectTest.NAME)
                && host.texts(popup).contains("Retry"));
        // The count is taken after the refused attempt, so the next check counts only the connect
        // that Retry starts.
        int connects = shadowOf(device).getConnectCount();
        host.earphone(DiscoveryConnectTest.ADDRESS).refuseLink = false;
        assertTrue(host.clickDialogButton("Retry"));
        assertTrue("Retry connects again", host.waitFor(() -> shadowOf(device).getConnectCount() == connects + 1));
        assertTrue("the earphone accepts: the connected card", host.waitForText(popup, "L 80% R 75% Case 60%"));
    }
}
