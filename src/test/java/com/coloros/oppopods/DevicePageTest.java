/*
 * Before each test, a new StartHost bonds the earphone and opens its device page, then waits until
 * the not-connected label shows. Each test changes the EarphoneStandIn record before or after a
 * connect and then reads the page's texts or battery values.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device page of a bonded earphone, connected through the link to its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    private StartHost host;
    private EarphoneStandIn earphone;
    private Activity detail;

    @Before
    public void openTheDevicePage() {
        host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        earphone = host.earphone(ADDRESS);
        detail = host.open("/home/detail", ADDRESS, "Example Earbuds");
        assertTrue(host.waitForText(detail, detail.getString(R.string.melody_ui_unconnect)));
    }

    @Test
    public void connectShowsTheEarphonesBatteryLevels() {
        earphone.battery.put(EarphoneStandIn.LEFT, 45);
        earphone.battery.put(EarphoneStandIn.RIGHT, 35);
        earphone.battery.put(EarphoneStandIn.BOX, 25);
        assertTrue(host.clickText(detail, detail.getString(R.string.melody_common_connect)));
        // The three levels are expected back from host.batteries in the order left, right, box.
        assertTrue(host.waitFor(() -> host.batteries(detail).equals(Arrays.asList(45, 35, 25))));
        assertFalse(host.texts(detail).contains(detail.getString(R.string.melody_ui_unconnect)));
    }

    @Test
    public void disconnectShowsTheEarphoneNotConnected() throws InterruptedException {
        assertTrue(host.connectEarphone(ADDRESS));
        host.click(detail, detail.getString(R.string.melody_ui_detail_main_menu_disconnect));
        assertTrue(host.waitForText(detail, detail.getString(R.string.melody_ui_unconnect)));
        // An empty list means the page shows no battery level once the earphone is disconnected.
        assertEquals(Arrays.asList(), host.batteries(detail));
        // Nothing reconnects it by itself: 10 s later (the phone's clock) the page still shows it not connected.
        for (int i = 1; i <= 20; i++) {
            Thread.sleep(100);
            host.idle();
            assertTrue("still not connected after " + i * 500 + " ms", host.texts(detail).contains(detail.getString(R.string.melody_ui_unconnect)));
        }
    }

    @Test
    public void refusedLinkLeavesThePageNotConnected() {
        // With refuseLink set, the link attempt fails, so connectEarphone returns false and the
        // page still offers Connect.
        earphone.refuseLink = true;
        assertFalse(host.connectEarphone(ADDRESS));
        assertTrue(host.texts(detail).contains(detail.getString(R.string.melody_common_connect)));
    }

    @Test
    public void reportedCapabilityShowsTheFunctionItem() {
        // The stand-in reports row 19 of the capability table: hearing enhancement (277), which the
        // whitelist offers; the page shows its item once the earphone reported it.
        assertTrue(earphone.capabilityBits.contains(19));
        assertTrue(host.connectEarphone(ADDRESS));
        assertTrue(host.waitForText(detail, detail.getString(R.string.melody_ui_detail_item_hearing_enhancement)));
    }
}
