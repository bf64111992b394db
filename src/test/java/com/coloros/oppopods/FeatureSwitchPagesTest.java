/*
 * Each test calls connect with chosen feature id and status pairs, opens a feature page by route
 * through open, then finds its switches through switchOf or by view id. It taps them and polls
 * with host.waitFor until the earphone's feature map or the switch shows the change. The host and
 * earphone fields are set by connect and read by open and the tests, so connect must run first in
 * every test. Each test ends by dropping the link and expecting the control to turn disabled.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import navigation.MelodyUiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Wear and fit detection, the headset camera, voice assist and the lab's auto volume on a connected
 * earphone: each switch shows the state the earphone reports (0x810D, feature id and status). A
 * change goes out as the feature switch (code 4116, set 1024); the earphone keeps it, the app reads
 * the switches again, and a refused change is taken back.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureSwitchPagesTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private static final String NAME = "Example Earbuds";

    /**
     * Replaced on every connect call; open reads its app, so calling open before connect fails on
     * null.
     */
    private StartHost host;
    private EarphoneStandIn earphone;

    /** Connects the example earphone with these feature switches (id, status, ...) and its link-up reads done. */
    private void connect(int... features) {
        host = new StartHost();
        host.bondEarphone(ADDRESS, NAME);
        earphone = host.earphone(ADDRESS);
        // Pairs are read two at a time, and i + 1 < length stops before a trailing odd value,
        // which is ignored. For example, connect(13, 1, 19, 0) puts 13→1 and 19→0, and connect()
        // with no values leaves the map as the earphone had it.
        for (int i = 0; i + 1 < features.length; i += 2) {
            earphone.featureSwitches.put(features[i], features[i + 1]);
        }
        assertTrue(host.connectEarphone(ADDRESS));
        // At least one 0x10D request means the switches were read after the link came up, so a
        // page opened next shows their reported state.
        assertTrue(host.waitFor(() -> !earphone.receivedOf(0x10D).isEmpty()));
    }

    /** As the device page's items open their routes (DetailItemSupport.navigate). */
    private Activity open(String route) {
        // Clearing the queue first makes getNextStartedActivity return the page this navigate
        // starts, not one left by an earlier open or click.
        shadowOf(host.app).clearNextStartedActivities();
        MelodyUiManager.getInstance().buildRoute(route).withArgument("device_mac_info", ADDRESS).withArgument("product_id", "000001")
                .withArgument("product_color", "0").withArgument("device_name", NAME).navigate(host.app);
        // startNext builds the activity from the captured intent, and settle lets it lay out
        // before its switches are looked up.
        Activity page = host.startNext(shadowOf(host.app).getNextStartedActivity());
        host.settle(page);
        return page;
    }

    @Test
    public void wearDetection() {
        // Feature 4 starts at 0, so the smart pause switch must appear enabled and unchecked.
        connect(4, 0);
        Activity page = open("/home/detail/wear_detection");
        TwoStatePreference smartPause = switchOf(page, "smart_pause_start_key");
        assertTrue(host.waitFor(() -> smartPause.isEnabled() && !smartPause.isChecked()));
        String title = page.getString(R.string.melody_ui_wear_detection_smart_pause_title);
        host.click(page, title);
        // The earphone keeps the switch; after the switches are read again a new page shows it too.
        assertTrue(host.waitFor(() -> earphone.featureSwitches.get(4) == 1));
        assertTrue(smartPause.isChecked());
        TwoStatePreference reopened = switchOf(open("/home/detail/wear_detection"), "smart_pause_start_key");
        assertTrue(host.waitFor(reopened::isChecked));
        // A refused change is taken back, with the failure toast.
        earphone.answers.put(0x0400, (e, r) -> r.answer(new EarphoneStandIn.Out().u8(1)));
        // The switch is checked now, so this tap asks to turn it off; the wait below expects it
        // back on.
        host.click(page, title);
        assertTrue(host.waitFor(() -> smartPause.isChecked()
                && page.getString(R.string.melody_ui_detail_main_set_noise_reduction_failed).equals(ShadowToast.getTextOfLatestToast())));
        // The stored value stays 1 because the refused change was never kept.
        assertEquals(1, (int) earphone.featureSwitches.get(4));
        earphone.dropLink();
        assertTrue(host.waitFor(() -> !smartPause.isEnabled()));
    }

    @Test
    public void fitDetection() {
        connect();
        // The link-up reads end before the page opens: no later change of the record redraws it.
        host.settle(null);
        Activity page = open("/home/detail/fit_detection");
        // Idle with the link up: the page offers the test at once.
        assertTrue(page.findViewById(R.id.fit_detect_button).isEnabled() && host.texts(page).contains(page.getString(R.string.melody_ui_fit_detection_tips)));
        // The right bud is out of the ear: the earphone's answer to the start (1027), event 4,
        // reports the left bud (1) fitting (0) and the right bud (2) not (1).
        earphone.earStatus.put(EarphoneStandIn.RIGHT, 0);
        host.click(page, page.getString(R.string.melody_ui_fit_detection_start));
        assertTrue(host.waitForText(page, page.getString(R.string.melody_ui_fit_detection_right_adjust)));
        // Exactly one 1027 request shows the single tap sent a single start.
        assertEquals(1, earphone.receivedOf(1027).size());
        assertTrue(host.texts(page).contains(page.getString(R.string.melody_ui_fit_detection_left_good)));
        earphone.dropLink();
        assertTrue(host.waitForText(page, page.getString(R.string.melody_ui_fit_detection_no_device)));
        assertFalse(page.findViewById(R.id.fit_detect_button).isEnabled());
    }

    @Test
    public void headsetCamera() {
        // Declares a camera on the package manager before anything connects or opens, so the
        // headset camera page runs on a device with a camera.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // The take-photo switch follows feature 13, which starts at 1; feature 19 starts at 0. The
        // tap below turns 13 to 0.
        connect(13, 1, 19, 0);
        Activity page = open("/home/detail/headset_shoot");
        TwoStatePreference takePhoto = switchOf(page, "pref_take_photo_key");
        assertTrue(host.waitFor(() -> takePhoto.isEnabled() && takePhoto.isChecked()));
        host.click(page, page.getString(R.string.melody_ui_click_take_photo_title_new));
        assertTrue(host.waitFor(() -> earphone.featureSwitches.get(13) == 0));
        assertFalse(takePhoto.isChecked());
        TwoStatePreference reopened = switchOf(open("/home/detail/headset_shoot"), "pref_take_photo_key");
        assertTrue(host.waitFor(() -> reopened.isEnabled() && !reopened.isChecked()));
        earphone.dropLink();
        assertTrue(host.waitFor(() -> !takePhoto.isEnabled()));
    }

    @Test
    public void voiceAssistAndVoiceCommands() {
        // The wake switch follows feature 20 (on) and the command switch follows feature 25 (off),
        // as the wait below checks.
        connect(20, 1, 25, 0);
        Activity page = open("/home/detail/voice_assist");
        TwoStatePreference wake = switchOf(page, "voice_assist_key");
        TwoStatePreference command = switchOf(page, "voice_command_key");
        assertTrue(host.waitFor(() -> wake.isChecked() && !command.isChecked() && command.isEnabled()));
        host.click(page, page.getString(R.string.melody_ui_voice_command_title));
        assertTrue(host.waitFor(() -> earphone.featureSwitches.get(25) == 1));
        assertTrue(command.isChecked());
        Activity order = open("/home/detail/voice_assist/voice_order");
        // The voice order page carries only the command switch, so the wake key finds nothing
        // there.
        assertNull(preferenceOf(order, "voice_assist_key"));
        assertTrue(host.waitFor(() -> switchOf(order, "voice_command_key").isChecked()));
        earphone.dropLink();
        assertTrue(host.waitFor(() -> !switchOf(order, "voice_command_key").isEnabled()));
    }

    @Test
    public void labAndAutoVolume() {
        // Feature 28 at 1 must show as the auto volume switch checked on the page the lab entry
        // opens.
        connect(28, 1);
        Activity lab = open("/home/detail/lab");
        // host.click returns the activity the tap starts, here the auto volume page.
        Activity page = host.click(lab, lab.getString(R.string.melody_ui_lab_auto_volume_title));
        CompoundButton autoVolume = page.findViewById(R.id.melody_ui_auto_volume_switch);
        assertTrue(host.waitFor(() -> autoVolume.isEnabled() && autoVolume.isChecked()));
        earphone.dropLink();
        assertTrue(host.waitFor(() -> !autoVolume.isEnabled()));
    }

    /** The preference of a preference page by its key, null when the page has none. */
    static Preference preferenceOf(Activity page, String key) {
        // Walks every fragment of the page; only a PreferenceFragmentCompat holding the key
        // answers, and the first one found wins.
        for (Fragment fragment : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat && ((PreferenceFragmentCompat) fragment).findPreference(key) != null) {
                return ((PreferenceFragmentCompat) fragment).findPreference(key);
            }
        }
        return null;
    }

    /**
     * The cast is unchecked: a key naming a preference that is not two-state throws
     * ClassCastException, and a missing key gives null.
     */
    static TwoStatePreference switchOf(Activity page, String key) {
        return (TwoStatePreference) preferenceOf(page, key);
    }
}
