package com.coloros.oppopods;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.obveto.MultipleConnectionFragment;
import navigation.MelodyUiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The multi-device connection switch shows the state the connected earphone reports. */
@RunWith(RobolectricTestRunner.class)
public class MultiConnectSwitchTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void theSwitchShowsTheEarphonesStateOnceTheLinkIsUp() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        host.earphone(ADDRESS).featureSwitches.put(17, 1);
        MelodyUiManager.getInstance().buildRoute("/home/detail/multi_connect")
                .withArgument("device_mac_info", ADDRESS)
                .withArgument("product_id", "000001")
                .withArgument("device_name", "Example Earbuds")
                .navigate(host.app);
        Activity page = host.follow(null);
        MultipleConnectionFragment fragment = null;
        for (androidx.fragment.app.Fragment child : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            fragment = child instanceof MultipleConnectionFragment ? (MultipleConnectionFragment) child : fragment;
        }
        assertTrue(host.connectEarphone(ADDRESS));
        assertTrue(host.waitFor(() -> host.screen(page).contains("[on]")));
        assertTrue(fragment.connectSwitch.isEnabled());
        // The earphone goes away: the switch can no longer be changed.
        host.earphone(ADDRESS).dropLink();
        MultipleConnectionFragment shown = fragment;
        assertTrue(host.waitFor(() -> !shown.connectSwitch.isEnabled()));
        assertFalse(host.texts(page).contains("Tablet"));
    }
}
