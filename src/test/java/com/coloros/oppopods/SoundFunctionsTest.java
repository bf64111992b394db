package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import app.gamesound.GameSetViewModel;
import app.gamesound.GameSoundMutexHelper;
import app.gamesound.MutexDialogClickListener;

import com.coloros.oppopods.mydevice.SetGateActivity;

import java.util.List;

import localcloud.CloudServer;

import navigation.MelodyUiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;

/**
 * The sound functions of a connected earphone, run as a user or the system runs them: each command
 * leaves through the app's link to EarphoneStandIn, and the screen shows what the earphone then
 * reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundFunctionsTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private static final String NAME = "Example Earbuds";

    private StartHost host;
    private EarphoneStandIn earphone;
    /** The product extra the device page passes on; null as when a page is opened from its route. */
    private String productId = "000001";

    /** A connected example earphone (StartHost's window is tall enough for every row of a page). */
    private Activity open(String route) {
        return open(route, earphone -> { });
    }

    private Activity open(String route, java.util.function.Consumer<EarphoneStandIn> setUp) {
        host = new StartHost();
        host.bondEarphone(ADDRESS, NAME);
        earphone = host.earphone(ADDRESS);
        setUp.accept(earphone);
        assertTrue(host.connectEarphone(ADDRESS));
        return show(route);
    }

    private Activity show(String route) {
        shadowOf(host.app).clearNextStartedActivities();
        // As the device page's items open their routes (DetailItemSupport.navigate).
        MelodyUiManager.getInstance().buildRoute(route).withArgument("device_mac_info", ADDRESS)
                .withArgument("product_id", productId).withArgument("device_name", NAME).navigate(host.app);
        Activity page = host.startNext(shadowOf(host.app).getNextStartedActivity());
        host.settle(page);
        return page;
    }

    @Test
    public void noiseControlFromThePageTheDeepLinkAndTheBroadcast() {
        Activity page = open("/home/detail");
        tap(page, "Noise control");
        ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        assertTrue(host.waitFor(() -> host.texts(page).contains("Noise reduction")));
        assertEquals(2, earphone.noiseMode);

        int sent = earphone.receivedOf(0x0412).size();
        // A type the product does not offer is refused before anything is sent.
        startSetGate("type=9");
        startSetGate("type=5");
        assertTrue(host.waitFor(() -> earphone.noiseMode == 4 && host.texts(page).contains("Transparency")));
        assertEquals(sent + 1, earphone.receivedOf(0x0412).size());

        Intent broadcast = new Intent().setClassName(host.app, "com.oplus.melody.mydevices.devicecard.noisereduction.NoiseReductionCommand");
        broadcast.putExtra("extra", "{\"type\":\"1\",\"mac\":\"" + ADDRESS + "\",\"product_id\":\"000001\",\"product_name\":\"" + NAME + "\"}");
        host.app.sendBroadcast(broadcast);
        assertTrue(host.waitFor(() -> earphone.noiseMode == 1 && host.texts(page).contains("Off")));
    }

    private void startSetGate(String type) {
        Uri uri = Uri.parse("melody://com.coloros.oppopods?" + type + "&mac=" + ADDRESS + "&product_id=000001&product_name=" + Uri.encode(NAME));
        Robolectric.buildActivity(SetGateActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
    }

    @Test
    public void personalNoiseReductionEndsWithTheEarphonesResult() {
        Activity page = open("/home/detail");
        tap(page, "Personalized noise reduction");
        // Cancel in the ear check starts nothing.
        tap(page, "Cancel");
        assertFalse(host.texts(page).contains("Checking…"));
        tap(page, "Personalized noise reduction");
        tap(page, "Start");
        // The start is the feature switch 12: the earphone measures and reports its result (event 11).
        assertTrue(host.waitFor(() -> !host.texts(page).contains("Checking…") && earphone.featureSwitches.get(12) == 1));
        List<String> screen = host.screen(page);
        assertEquals("[on]", screen.get(screen.indexOf("Personalized noise reduction") + 2));
    }

    @Test
    public void personalNoiseReductionThatTheEarphoneNeverAnswersOffersTheRetry() {
        Activity page = open("/home/detail");
        // The earphone takes the start without an answer: the request ends after 5 s, as a refused start ends.
        earphone.answers.put(0x0400, (e, r) -> r.answered = true);
        tap(page, "Personalized noise reduction");
        tap(page, "Start");
        String failed = page.getString(R.string.melody_ui_detail_item_personal_noise_failed);
        // The request ends after 5 s, as long as one wait of the host, so the text may come in the second.
        host.waitForText(page, failed);
        assertTrue(host.waitForText(page, failed));
        assertFalse(host.texts(page).contains("Checking…"));
    }

    @Test
    public void gameSoundOffThatTheEarphoneNeverAnswersCancelsTheMutexChoice() {
        open("/home/detail");
        // The earphone takes the game sound set without an answer: the request ends after 5 s.
        earphone.answers.put(1059, (e, r) -> r.answered = true);
        boolean[] cancelled = {false};
        new MutexDialogClickListener(new GameSetViewModel(), ADDRESS, false, new GameSoundMutexHelper.MutexDialogListener() {
            @Override
            public void onCancel() {
                cancelled[0] = true;
            }

            @Override
            public void onConfirm() {
            }
        }, 1).onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> cancelled[0]));
    }

    @Test
    public void equalizerPresetsAndCustomEqualizers() {
        Activity page = open("/home/detail/equalizer");
        tap(page, "Clear vocals");
        assertTrue(host.waitFor(() -> earphone.eqMode == 2));

        tap(page, "Add custom EQ");
        // The adjust dialog shows the new name at once; the list row comes with the earphone's list.
        assertTrue(host.waitFor(() -> java.util.Collections.frequency(host.texts(page), "Custom1") == 2));
        // The new one is in use: "Clear vocals" is no longer shown as chosen.
        assertTrue(host.waitFor(() -> java.util.Collections.frequency(host.screen(page), "[on]") == 1));
        tap(page, "Save");
        rename("Evening");
        assertTrue(host.waitFor(() -> host.texts(page).contains("Evening")));
        int sent = earphone.receivedOf(0x0418).size();
        tap(page, "Evening");
        tap(page, "Save");
        // An empty name is not sent.
        rename("");
        assertEquals(sent + 1, earphone.receivedOf(0x0418).size());
        assertTrue(host.texts(page).contains("Evening"));

        page.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, shadowOf(page).getOptionsMenu().findItem(R.id.edit));
        tap(page, "Evening");
        tap(page, "Delete");
        tap(page, "Delete");
        assertTrue(host.waitFor(() -> !host.texts(page).contains("Evening")));
        assertFalse(names().contains("Evening"));
    }

    private void rename(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_custom_equalizer_name)).setText(name);
        tap(null, "Save");
        host.idle();
    }

    private List<String> names() {
        List<String> names = new java.util.ArrayList<>();
        for (EarphoneStandIn.EqPreset preset : earphone.eqPresets) {
            names.add(preset.name);
        }
        return names;
    }

    @Test
    public void bassEngineLevel() {
        // The earphone reports its bass engine on (feature 29), so the level bar shows.
        Activity page = open("/home/detail/equalizer", earphone -> earphone.featureSwitches.put(29, 1));
        assertTrue(host.waitFor(() -> find(page.getWindow().getDecorView(), SeekBar.class) != null));
        SeekBar bar = find(page.getWindow().getDecorView(), SeekBar.class);
        ShadowSeekBar shadow = shadowOf(bar);
        shadow.getOnSeekBarChangeListener().onProgressChanged(bar, 5, true);
        shadow.getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(host.waitFor(() -> earphone.bassLevel == 5));
    }

    @Test
    public void gameSoundTypeReachesTheEarphone() {
        productId = null;
        Activity page = open("/home/detail/game_sound");
        tapNth(page, "Game sound", 2);
        tap(page, "Sound type 2");
        assertTrue(host.waitFor(() -> earphone.gameSoundType == 2));
        // The switch stays on, also on the page opened again.
        page.finish();
        Activity again = show("/home/detail/game_sound");
        assertTrue(host.waitFor(() -> {
            List<String> screen = host.screen(again);
            return "[on]".equals(screen.get(screen.lastIndexOf("Game sound") + 1));
        }));
    }

    @Test
    public void spatialAudioModeReachesTheEarphone() {
        // The page's videos and sounds come from the cloud stand-in.
        CloudServer cloud = CloudServer.serve(ApplicationProvider.getApplicationContext(), null);
        try {
            Activity page = open("/home/detail/spatial_audio");
            assertTrue(host.waitForText(page, "Fixed"));
            tap(page, "Fixed");
            assertTrue(host.waitFor(() -> earphone.spatialAudio == 1 && earphone.featureSwitches.getOrDefault(27, 0) == 1));
            // Fixed stays chosen, also on the page opened again.
            page.finish();
            Activity again = show("/home/detail/spatial_audio");
            assertTrue(host.waitFor(() -> {
                List<String> screen = host.screen(again);
                return screen.indexOf("Fixed") > 0 && "[on]".equals(screen.get(screen.indexOf("Fixed") - 1));
            }));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void highQualityCodecIsApplied() {
        Activity page = open("/home/detail/high_audio");
        tap(page, "LDAC");
        tap(page, "High-resolution audio");
        tap(page, "Apply");
        tap(page, "Apply");
        assertTrue(host.waitFor(() -> earphone.codecType == 3));
    }

    /** Taps the row around the text, in the showing dialog or else the page; true when found. */
    private boolean tap(Activity activity, String text) {
        return tapNth(activity, text, 1);
    }

    private boolean tapNth(Activity activity, String text, int nth) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), text, new int[]{nth}) : null;
        if (view == null && activity != null) {
            view = findText(activity.getWindow().getDecorView(), text, new int[]{nth});
        }
        if (view == null) {
            return false;
        }
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        if (activity != null) {
            host.settle(activity);
        } else {
            host.idle();
        }
        return true;
    }

    private static View findText(View view, String text, int[] nth) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && --nth[0] == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text, nth);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
