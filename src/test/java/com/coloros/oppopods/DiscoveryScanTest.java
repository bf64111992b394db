package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.oplus.melody.component.discovery.DiscoveryDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new earphone found by the phone's scan: its popup offers it, and Connect pairs it (the pairing page) and connects it. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryScanTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private static final String NAME = "Example Earbuds";

    @Test
    public void aScannedEarphoneIsPairedAndConnected() throws InterruptedException {
        StartHost host = new StartHost();
        host.scanEarphone(ADDRESS, NAME, "000001");
        Intent[] next = new Intent[1];
        host.waitFor(() -> (next[0] = shadowOf(host.app).getNextStartedActivity()) != null);
        DiscoveryDialogActivity popup = (DiscoveryDialogActivity) host.startNext(next[0]);
        assertTrue("the popup names the earphone and offers Connect", host.waitForText(popup, NAME) && host.waitForText(popup, "Connect"));
        popup.primaryButton.performClick();
        boolean pairing = false;
        // Idling and polling in 20 ms steps, up to 50 times, catches the pairing text before later
        // states replace it.
        for (int i = 0; i < 50 && !pairing; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pairing = host.texts(popup).contains("Pairing " + NAME + "…");
            Thread.sleep(20);
        }
        assertTrue("Connect shows the pairing page", pairing);
        assertTrue("the link comes up", host.waitForLink(ADDRESS));
        // The bond state is read from the shadow device, so the test checks that pairing happened
        // and not only that the link came up.
        assertEquals(BluetoothDevice.BOND_BONDED, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).getBondState());
        assertTrue("the connected card shows the battery", host.waitForText(popup, "L 80% R 75% Case 60%"));
    }
}
