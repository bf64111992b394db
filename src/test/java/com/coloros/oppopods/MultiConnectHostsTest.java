package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.obveto.MultipleConnectionFragment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import navigation.MelodyUiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The multi-device connection screen lists the hosts the connected earphone reports and shows and sets its switch state. */
@RunWith(RobolectricTestRunner.class)
public class MultiConnectHostsTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void theReportedHostsAndSwitchShowUntilTheLinkDrops() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        earphone.hosts.clear();
        earphone.hosts.add(new EarphoneStandIn.Host("AA:BB:CC:DD:EE:01", 2, 1, "This phone"));
        earphone.hosts.add(new EarphoneStandIn.Host("AA:BB:CC:DD:EE:02", 2, 0, "Laptop"));
        // Seeded before connecting, so the switch state the page first reads is on.
        earphone.featureSwitches.put(17, 1);
        // As the device page opens it.
        MelodyUiManager.getInstance().buildRoute("/home/detail/multi_connect")
                .withArgument("device_mac_info", ADDRESS)
                .withArgument("product_id", "000001")
                .withArgument("device_name", "Example Earbuds")
                .navigate(host.app);
        Activity page = host.follow(null);
        MultipleConnectionFragment fragment = null;
        for (androidx.fragment.app.Fragment child : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            // Keeps the last matching fragment, so fragment stays null if the activity holds none
            // and the switch check below fails with a NullPointerException.
            fragment = child instanceof MultipleConnectionFragment ? (MultipleConnectionFragment) child : fragment;
        }
        // Connecting only after the page is up makes the host list and switch arrive as updates to
        // a screen already showing.
        assertTrue(host.connectEarphone(ADDRESS));
        assertTrue(host.waitFor(() -> host.texts(page).contains("Laptop")));
        assertTrue(host.waitFor(() -> host.screen(page).contains("[on]")));
        assertTrue(fragment.connectSwitch.isEnabled());
        // Exactly one row per host, so a later report or refresh must replace the rows rather than
        // append to them.
        assertEquals(1, Collections.frequency(host.texts(page), "This phone"));
        assertEquals(1, Collections.frequency(host.texts(page), "Laptop"));
        // The switch turns the earphone's multi-device connection (feature 17) off and on again.
        host.click(page, "[on]");
        assertTrue(host.waitFor(() -> earphone.featureSwitches.get(17) == 0 && host.screen(page).contains("[off]")));
        host.click(page, "[off]");
        assertTrue(host.waitFor(() -> earphone.featureSwitches.get(17) == 1 && host.screen(page).contains("[on]")));
        // The laptop disconnects; the earphone reports its hosts again (event 6).
        earphone.push(6, new EarphoneStandIn.Out().u8(2)
                .address("AA:BB:CC:DD:EE:01").u8(2).u8(1).u8(10).raw("This phone".getBytes(StandardCharsets.UTF_8))
                .address("AA:BB:CC:DD:EE:02").u8(3).u8(0).u8(6).raw("Laptop".getBytes(StandardCharsets.UTF_8)).bytes());
        // The pushed report carries a count of 2, then per host an address, two one-byte fields, a
        // name length and the UTF-8 name: 10 bytes for "This phone", 6 for "Laptop". It differs
        // from the seeded list only in the laptop's first field, which goes from 2 to 3, and the
        // page must drop the Laptop row while keeping the other.
        assertTrue(host.waitFor(() -> !host.texts(page).contains("Laptop")));
        assertTrue(host.texts(page).contains("This phone"));
        // The earphone goes away: the switch can no longer be changed and the list is cleared.
        earphone.dropLink();
        // A copy the lambda can capture: fragment is reassigned in the loop, so it is not
        // effectively final.
        MultipleConnectionFragment shown = fragment;
        assertTrue(host.waitFor(() -> !shown.connectSwitch.isEnabled()));
        assertFalse(host.texts(page).contains("This phone"));
    }

    @Test
    public void withoutAProductIdTheScreenClosesWithoutACrash() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        // The route gets device_mac_info and device_name but no product_id; follow must then find
        // no activity on top.
        MelodyUiManager.getInstance().buildRoute("/home/detail/multi_connect")
                .withArgument("device_mac_info", ADDRESS)
                .withArgument("device_name", "Example Earbuds")
                .navigate(host.app);
        // The screen finishes and goes; no screen is left on top.
        assertNull(host.follow(null));
    }
}
