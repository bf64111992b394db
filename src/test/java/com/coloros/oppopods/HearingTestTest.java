package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.List;

import localcloud.CloudServer;

import navigation.MelodyUiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hearing test of a connected earphone, run as a user runs it: the page loads its resource from
 * the cloud stand-in, and the ear scan and the tone test start on EarphoneStandIn through the link.
 */
@RunWith(RobolectricTestRunner.class)
public class HearingTestTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private static final String NAME = "Example Earbuds";

    private CloudServer cloud;

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theEarScanAndTheToneTestStartOnTheEarphone() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, NAME);
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        cloud = CloudServer.serve(host.app, null);
        assertTrue(host.connectEarphone(ADDRESS));
        shadowOf(host.app).clearNextStartedActivities();
        // As the device page's hearing item opens its route (DetailItemSupport.navigate).
        MelodyUiManager.getInstance().buildRoute("/home/detail/hearing_enhance").withArgument("device_mac_info", ADDRESS)
                .withArgument("product_id", "000001").withArgument("product_color", "0").withArgument("device_name", NAME)
                .navigate(host.app);
        Activity page = host.startNext(shadowOf(host.app).getNextStartedActivity());
        host.settle(page);

        // The hearing resource came from the cloud: the start page, not the retry text.
        assertTrue(host.waitFor(() -> host.texts(page).contains("Continue")));
        assertFalse(host.texts(page).contains("Could not load the hearing test resources. Tap to retry."));

        // The ear scan starts with the record's id; its result (event 14) lets the user go on.
        host.click(page, "Continue");
        assertTrue(host.waitFor(() -> earphone.earScanAction == 1));
        List<EarphoneStandIn.Request> scans = earphone.receivedOf(1045);
        assertEquals(1, scans.get(scans.size() - 1).payload[0]);
        assertTrue(earphone.earScanUid != 0);

        // Next stops the scan and starts the tone test (1037 [1, 1]); its page shows.
        host.click(page, "Next");
        assertTrue(host.waitFor(() -> earphone.earScanAction == 0 && earphone.receivedOf(1037).stream()
                .anyMatch(request -> java.util.Arrays.equals(new byte[] {1, 1}, request.payload))));
        assertTrue(host.waitFor(() -> host.texts(page).contains("Back")));
    }
}
