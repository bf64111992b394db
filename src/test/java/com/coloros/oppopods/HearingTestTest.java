/*
 * Runs the hearing test end to end against EarphoneStandIn and a served cloud. open navigates to
 * the hearing route, tap taps and lets time pass, and runTest walks the start page, ear scan,
 * twelve tones and profile creation. The test then renames, lists, uses and deletes records across
 * reopened pages. It checks on the earphone which uid and name are in use, counting receivedOf
 * requests before and after each step. host is set at the start of the test and read by open and
 * tap, and cloud is stopped after each test.
 */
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

    /**
     * Assigned by the test; tearDown stops it, so a test that leaves it null fails there with a
     * NullPointerException.
     */
    private CloudServer cloud;

    @After
    public void tearDown() {
        cloud.stop();
    }

    private StartHost host;

    /** As the device page's hearing item opens its route (DetailItemSupport.navigate). */
    private Activity open() {
        // Clearing the queue makes the next captured start this route's page, not one left by an
        // earlier tap.
        shadowOf(host.app).clearNextStartedActivities();
        MelodyUiManager.getInstance().buildRoute("/home/detail/hearing_enhance").withArgument("device_mac_info", ADDRESS)
                .withArgument("product_id", "000001").withArgument("product_color", "0").withArgument("device_name", NAME)
                .navigate(host.app);
        Activity page = host.startNext(shadowOf(host.app).getNextStartedActivity());
        host.settle(page);
        return page;
    }

    /** Taps text and lets the earphone's answers (and the 1 s pause before the next tone) pass. */
    private void tap(Activity page, String text) {
        host.click(page, text);
        host.settle(page);
        // Two seconds on the main looper cover the 1 s pause before the next tone; settle then
        // runs once more for what that released.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        host.settle(page);
    }

    /** Runs the test from its start page (Continue) through the ear scan and the tones to the result page. */
    private void runTest(Activity page, EarphoneStandIn earphone) {
        // The ear scan starts with the record's id; its result (event 14) lets the user go on.
        host.click(page, "Continue");
        assertTrue(host.waitFor(() -> earphone.earScanAction == 1));
        // The latest 1045 request must carry 1 as its first byte, the same action the earphone
        // recorded.
        List<EarphoneStandIn.Request> scans = earphone.receivedOf(1045);
        assertEquals(1, scans.get(scans.size() - 1).payload[0]);
        // A nonzero earScanUid shows the start carried the record's id.
        assertTrue(earphone.earScanUid != 0);

        // Next stops the scan and starts the tone test (1037 [1, 1]); its page shows.
        int starts = earphone.receivedOf(1037).size();
        host.click(page, "Next");
        // Both must hold: the scan stopped (action 0) and a new request with payload [1, 1]
        // arrived.
        assertTrue(host.waitFor(() -> earphone.earScanAction == 0 && earphone.receivedOf(1037).stream().skip(starts)
                .anyMatch(request -> java.util.Arrays.equals(new byte[] {1, 1}, request.payload))));
        assertTrue(host.waitFor(() -> host.texts(page).contains("Back")));

        // Six tones an ear, each sent to the earphone as a node (1029); after the last one the
        // profile is made from the answers (1038).
        int nodes = earphone.receivedOf(1029).size();
        // Twelve taps: six tones for each of the two ears.
        for (int i = 0; i < 12; i++) {
            tap(page, " Next ");
        }
        // At least twelve, not exactly, so nodes sent beside the taps do not fail the check.
        assertTrue(earphone.receivedOf(1029).size() - nodes >= 12);
        tap(page, " Create profile ");
        tap(page, "OK");
        assertTrue(host.texts(page).contains("Rename"));

        // The earphone answered the filter-data reads of the tones (278) and of the ear scan (287)
        // with its curves, so the result shows them, not the error layout.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void wholeTestsNamedListedUsedAndDeleted() {
        host = new StartHost();
        host.bondEarphone(ADDRESS, NAME);
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        cloud = CloudServer.serve(host.app, null);
        assertTrue(host.connectEarphone(ADDRESS));
        Activity page = open();

        // The hearing resource came from the cloud: the start page, not the retry text.
        assertTrue(host.waitFor(() -> host.texts(page).contains("Continue")));
        assertFalse(host.texts(page).contains("Could not load the hearing test resources. Tap to retry."));
        runTest(page, earphone);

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

        // The record is listed under its name when the page opens again; tapping its row uses it
        // on the earphone (its restore data, 1041, and 1038 action 3 with its uid and name), and a
        // record in use cannot be deleted.
        page.onBackPressed();
        host.settle(page);
        Activity list = open();
        assertTrue(host.texts(list).contains("Quiet room"));
        // Counts the switch reads before the row is used, so the wait below can see a new read.
        int reads = earphone.receivedOf(0x10D).size();
        row(list, "Quiet room").performClick();
        assertTrue(host.waitFor(() -> earphone.hearingUid != 0));
        // A record in use turns hearing enhancement (feature switch 11) on; the switches are read again.
        assertTrue(host.waitFor(() -> earphone.featureSwitches.getOrDefault(11, 0) == 1 && earphone.receivedOf(0x10D).size() > reads));
        int firstUid = earphone.hearingUid;
        // Using the record left restore data on the earphone under key 1.
        assertTrue(earphone.restoreData.containsKey(1));
        assertTrue(host.texts(list).contains(earphone.hearingName));
        // In edit mode a row tap selects; on the record in use it shows the toast instead.
        tap(list, "Edit");
        row(list, "Quiet room").performClick();
        host.settle(list);
        assertTrue(host.screen(list).contains("[toast] A profile in use cannot be deleted"));
        // The delete is refused, so the name stays listed.
        tap(list, "Delete");
        assertTrue(host.texts(list).contains("Quiet room"));
        tap(list, "Cancel");

        // A second test from the list: its result is kept under its number. Opened from the list,
        // it may not take the first record's name; it takes another.
        list.findViewById(R.id.btn_start_detect).performClick();
        host.settle(list);
        runTest(list, earphone);
        // After runTest, earScanUid holds the second record's id, used later to check the switch
        // to it.
        int secondUid = earphone.earScanUid;
        list.onBackPressed();
        host.settle(list);
        Activity named = open();
        assertTrue(host.texts(named).containsAll(List.of("Profile 2", "Quiet room")));
        // Tapping the info part of the row brings up that record with its Rename action.
        row(named, "Profile 2", R.id.info_layout).performClick();
        host.settle(named);
        tap(named, "Rename");
        AlertDialog rename2 = (AlertDialog) StartHost.dialogOf(named);
        EditText input2 = rename2.findViewById(R.id.normal_bottom_sheet_edit_text);
        // The first record's name: Save must stay disabled and the duplicate note must show.
        input2.setText("Quiet room");
        host.settle(named);
        assertFalse(rename2.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertTrue(host.texts(named).contains("This name is already in use"));
        input2.setText("Office");
        tap(named, "Save");
        named.onBackPressed();
        host.settle(named);

        // Using the second record moves the earphone to it; the first, no longer in use, is
        // deleted from the list without a command to the earphone.
        Activity list2 = open();
        assertTrue(host.texts(list2).containsAll(List.of("Office", "Quiet room")));
        row(list2, "Office").performClick();
        // secondUid != firstUid makes sure the switch is really to a different record.
        assertTrue(host.waitFor(() -> earphone.hearingUid == secondUid && secondUid != firstUid));
        // Counting the 1038 requests now shows that the delete below sends none.
        int sent = earphone.receivedOf(1038).size();
        tap(list2, "Edit");
        row(list2, "Quiet room").performClick();
        tap(list2, "Delete");
        // The page's texts serve as the failure message, showing what it held when the dialog text
        // is missing.
        assertTrue(host.texts(list2).toString(), host.texts(list2).contains("Delete 1 record?"));
        // The second Delete confirms the dialog.
        tap(list2, "Delete");
        assertFalse(host.texts(list2).contains("Quiet room"));
        assertEquals(sent, earphone.receivedOf(1038).size());
        assertEquals(secondUid, earphone.hearingUid);
        list2.onBackPressed();
        host.settle(list2);
        // Filtering the reopened page's texts to the two names leaves only Office when the deleted
        // record is gone.
        assertEquals(List.of("Office"), host.texts(open()).stream().filter(List.of("Office", "Quiet room")::contains).collect(java.util.stream.Collectors.toList()));
    }

    /** The row (its item view) of the record shown under this name. */
    private static android.view.View row(Activity list, String name) {
        // item_view is the whole row, which the test taps to use or select a record.
        return row(list, name, R.id.item_view);
    }

    /** The part (id) of the row of the record shown under this name. */
    private static android.view.View row(Activity list, String name, int part) {
        // Only rows laid out as children are searched, so a record scrolled out of view is not
        // found and the search throws.
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.melody_ui_hearing_enhancement_recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView shown = rows.getChildAt(i).findViewById(R.id.detect_name);
            // contentEquals compares against the CharSequence directly, so styled text needs no
            // conversion.
            if (shown != null && name.contentEquals(shown.getText())) {
                return rows.getChildAt(i).findViewById(part);
            }
        }
        // Fails with the missing name rather than a later NullPointerException on a null view.
        throw new AssertionError("no row " + name);
    }
}
