/*
 * Runs the ear-control screen under Robolectric against an earphone that StartHost bonds, connects
 * and models as EarphoneStandIn. The first test picks a function in the page's choice dialog. It
 * then checks the message the earphone receives and the text the page shows afterwards. The other
 * two tests show a MultiSelectDialogFragment on the page directly and check what Cancel does after
 * a state save, and after a stop and restart of the activity.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.Collections;

import com.oplus.melody.ui.component.control.EarControlActivity;

import multiselect.MultiSelectDialogFragment;

import navigation.MelodyUiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The ear controls of a connected earphone (route /home/detail/ear_control). */
@RunWith(RobolectricTestRunner.class)
public class EarControlTest {
    /**
     * Each test bonds, opens and looks up the earphone by this one address, so every step refers
     * to the same device.
     */
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void aChosenFunctionIsSetOnTheEarphoneAndShownAsItReports() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        Activity page = host.open("/home/detail/ear_control", ADDRESS, "Example Earbuds");
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        assertTrue(host.connectEarphone(ADDRESS));
        String playPause = page.getString(R.string.melody_ui_earphone_function_control_play_pause);
        String next = page.getString(R.string.melody_ui_earphone_function_control_next_song);
        // Both buds' double taps play/pause, as the earphone reports.
        assertTrue(host.waitFor(() -> Collections.frequency(host.texts(page), playPause) == 2));
        // The link-up ends (its popup allows another one only 5 s later); what it started is dropped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(12));
        // Started activities are cleared here so the null check after the change sees only what
        // starts after the click.
        shadowOf(host.app).clearNextStartedActivities();
        host.click(page, playPause);
        // The reduce keeps the last showing AlertDialog, the one the click opened; get throws and
        // fails the test when none is showing.
        AlertDialog choices = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog && dialog.isShowing()).reduce((first, second) -> second).get();
        shadowOf(choices.getListView()).clickFirstItemContainingText(next);
        // Polls until the earphone has recorded a LEFT entry whose third and fourth values are 2
        // and 6.
        assertTrue(host.waitFor(() -> earphone.keyFunctions.stream().anyMatch(key -> key[0] == EarphoneStandIn.LEFT && key[2] == 2 && key[3] == 6)));
        assertTrue(host.waitForText(page, next));
        // The set's answer is no new connection: no connection popup comes over the page.
        host.settle(page);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // The first message of type 1025 must hold exactly these bytes; its last two are the 2 and
        // 6 the key check above expects.
        assertArrayEquals(new byte[]{1, 1, 0, 2, 6}, earphone.receivedOf(1025).get(0).payload);
    }

    @Test
    public void cancelAfterTheStateIsSavedStillDropsTheUnconfirmedChoice() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        FragmentActivity page = (FragmentActivity) host.open("/home/detail/ear_control", ADDRESS, "Example Earbuds");
        MultiSelectDialogFragment choices = new MultiSelectDialogFragment();
        choices.selectData.setEntries(Arrays.asList("Noise cancelling", "Transparency", "Off"));
        choices.selectData.setEntryValues(Arrays.asList("Noise cancelling", "Transparency", "Off"));
        choices.selectData.setChooseValue(Arrays.asList("Noise cancelling"));
        choices.show(page.getSupportFragmentManager(), "choices");
        // Idling runs the fragment transaction, so the dialog and its list exist before the list
        // is read.
        host.idle();
        // The user ticks a second mode, the app goes to the background (its state is saved), then Cancel.
        ListView list = choices.dialog.alertDialog.getListView();
        // Position 1 is the second entry, ticked as a pending choice beside the chosen one.
        list.getAdapter().getView(1, null, list).performClick();
        choices.onSaveInstanceState(new Bundle());
        host.click(page, page.getString(R.string.melody_ui_common_cancel));
        // Showing the same fragment again exposes its pending set, which must hold only the
        // originally chosen value.
        choices.show(page.getSupportFragmentManager(), "choices");
        host.idle();
        assertEquals(Collections.singleton("Noise cancelling"), choices.dialog.pendingValues);
    }

    @Test
    public void cancelAfterReturningFromTheBackgroundClosesTheChoices() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        MelodyUiManager.getInstance().buildRoute("/home/detail/ear_control").withArgument("device_mac_info", ADDRESS)
                .withArgument("device_name", "Example Earbuds").navigate(host.app);
        // The activity is built from the intent the route navigation started, so the controller
        // can drive its lifecycle; setup creates, starts and resumes it.
        ActivityController<EarControlActivity> controller = Robolectric.buildActivity(EarControlActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup();
        EarControlActivity page = controller.get();
        MultiSelectDialogFragment choices = new MultiSelectDialogFragment();
        choices.selectData.setEntries(Arrays.asList("Noise cancelling", "Transparency", "Off"));
        choices.selectData.setChooseValue(Arrays.asList("Noise cancelling"));
        choices.show(page.getSupportFragmentManager(), "choices");
        host.idle();
        // The app goes to the background and comes back, then the user taps Cancel.
        controller.pause().stop().restart().resume();
        host.idle();
        host.click(page, page.getString(R.string.melody_ui_common_cancel));
        // Passes only when no AlertDialog is still showing after Cancel.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof AlertDialog && dialog.isShowing()));
    }
}
