package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import localcloud.CloudServer;

import navigation.MelodyUiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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

    private StartHost host;

    /** As the device page's hearing item opens its route (DetailItemSupport.navigate). */
    private Activity open() {
        shadowOf(host.app).clearNextStartedActivities();
        MelodyUiManager.getInstance().buildRoute("/home/detail/hearing_enhance").withArgument("device_mac_info", ADDRESS)
                .withArgument("product_id", "000001").withArgument("product_color", "0").withArgument("device_name", NAME)
                .navigate(host.app);
        Activity page = host.startNext(shadowOf(host.app).getNextStartedActivity());
        host.settle(page);
        return page;
    }

    /** Taps text and lets the earphone's answers (and the 5 s waits of the node step, which has no command) pass. */
    private void tap(Activity page, String text) {
        host.click(page, text);
        host.settle(page);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        host.settle(page);
    }

    @Test
    public void aWholeTestRenamedListedAndUsed() {
        host = new StartHost();
        host.bondEarphone(ADDRESS, NAME);
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        cloud = CloudServer.serve(host.app, null);
        assertTrue(host.connectEarphone(ADDRESS));
        Activity page = open();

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

        // Six tones an ear; after the last one the profile is made from the answers (1038).
        for (int i = 0; i < 12; i++) {
            tap(page, " Next ");
        }
        tap(page, " Create profile ");
        tap(page, "OK");
        assertTrue(host.texts(page).contains("Rename"));

        // An empty name cannot be saved; a name can.
        tap(page, "Rename");
        AlertDialog rename = (AlertDialog) StartHost.dialogOf(page);
        EditText input = rename.findViewById(R.id.normal_bottom_sheet_edit_text);
        input.setText("");
        assertFalse(rename.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        input.setText("Quiet room");
        tap(page, "Save");
        assertFalse(rename.isShowing());
        assertTrue(host.texts(page).contains("Quiet room"));

        // The record is listed when the page opens again; tapping its row uses it on the earphone
        // (1038 action 3 with its uid and name), and a record in use cannot be deleted.
        page.onBackPressed();
        host.settle(page);
        Activity list = open();
        assertTrue(host.texts(list).contains("Profile 1"));
        list.findViewById(R.id.item_view).performClick();
        assertTrue(host.waitFor(() -> earphone.hearingUid != 0));
        assertTrue(host.texts(list).contains(earphone.hearingName));
        tap(list, "Edit");
        list.findViewById(R.id.item_view).performClick();
        host.settle(list);
        assertTrue(host.screen(list).contains("[toast] A profile in use cannot be deleted"));
        tap(list, "Delete");
        assertTrue(host.texts(list).contains("Profile 1"));
    }
}
