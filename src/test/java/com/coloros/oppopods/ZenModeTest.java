/*
 * Drives the zen-mode screens against the EarphoneStandIn object that StartHost provides and a
 * local CloudServer, which setUp starts and tearDown stops. Tests connect the bonded earphone,
 * open a zen route with the open helper and drive the UI by clicking on texts. Results are read
 * from screen text, toasts and what the earphone object recorded: bytes transferred, announced
 * file size and messages received. pickRain is shared by the two send tests: it downloads the Rain
 * scene with one tap and picks it with a second, leaving the send to the caller.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import localcloud.CloudServer;
import navigation.MelodyUiManager;
import storage.StorageUtils;
import util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Zen mode on the connected earphone: the switch and the scene sent from the scene screen (first
 * version), the scene chosen on the scene screen (second version).
 */
@RunWith(RobolectricTestRunner.class)
public class ZenModeTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    private final StartHost host = new StartHost();
    private CloudServer cloud;

    @Before
    public void setUp() {
        host.bondEarphone(ADDRESS, "Example Earbuds");
        // The local server supplies the product's scene resources for the whole test, including
        // the audio that the later asserts compare against. tearDown stops it so the next test can
        // start its own.
        cloud = CloudServer.serve(host.app, "");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theSwitchShowsTheZenModeTheEarphoneReports() {
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        // The switch value is set before connecting, so the first state the page shows comes from
        // what the earphone reports on connection, not from a later push.
        earphone.featureSwitches.put(15, 1);
        assertTrue(host.connectEarphone(ADDRESS));
        Activity page = open("/home/detail/zen_mode_main");
        assertTrue(host.waitFor(() -> host.screen(page).contains("[on]")));
        // The earphone leaves zen mode by itself and enters it again (event 10).
        earphone.push(10, (byte) 0);
        assertTrue(host.waitFor(() -> host.screen(page).contains("[off]")));
        earphone.push(10, (byte) 1);
        assertTrue(host.waitFor(() -> host.screen(page).contains("[on]")));
    }

    @Test
    public void aPickedSceneIsSentToTheEarphoneUntilItConfirmsIt() throws Exception {
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        assertTrue(host.connectEarphone(ADDRESS));
        Activity main = open("/home/detail/zen_mode_main");
        Activity scenes = host.click(main, "Sound scene");
        File audio = pickRain(scenes);
        // Picking alone leaves the main screen unchanged; only a confirmed send makes it name
        // Rain, as the last assertion checks.
        assertFalse(host.texts(main).contains("Rain"));
        host.click(scenes, "Send to earphones");
        assertTrue(host.waitFor(() -> scenes.getString(R.string.melody_ui_zen_mode_send_succeed).equals(ShadowToast.getTextOfLatestToast())));
        // The earphone must hold exactly the file's bytes, and the next line checks that it was
        // told the full length up front.
        assertArrayEquals(Files.readAllBytes(audio.toPath()), earphone.transferred.toByteArray());
        assertEquals(audio.length(), earphone.zenFileSize);
        // The main screen names the earphone's scene.
        assertTrue(host.texts(main).contains("Rain"));
    }

    @Test
    public void aSceneIsNotSentWhileTheEarphoneIsNotConnected() {
        Activity scenes = open("/home/detail/zen_mode_scene");
        pickRain(scenes);
        host.click(scenes, "Send to earphones");
        // The send is refused at once with the no-device toast instead of starting a transfer.
        assertEquals(scenes.getString(R.string.melody_ui_fit_detection_no_device), ShadowToast.getTextOfLatestToast());
        assertTrue(host.earphone(ADDRESS).receivedOf(1040).isEmpty());
    }

    @Test
    public void aSceneActivatedOnTheSecondVersionsSceneScreenIsTheZenScene() {
        assertTrue(host.connectEarphone(ADDRESS));
        Activity main = open("/home/detail/zen_mode_main_v2");
        // On this version Rain is already the zen scene before anything is picked.
        assertTrue(host.waitForText(main, "Rain"));
        Activity scenes = host.click(main, "Sound scene");
        assertTrue(host.waitForText(scenes, "Waves"));
        // The first tap downloads the scene, the next one makes it the zen scene.
        host.click(scenes, "Waves");
        // Downloaded scenes are cached under melody-model-zen2, named by the SHA-256 hash of the
        // served file plus .wav, so the expected path is rebuilt from the server's own copy.
        File waves = new File(host.app.getFilesDir(), "melody-model-zen2/"
                + FileUtils.computeHash(new File(CloudServer.DEFAULT_DATA, "files/zen/waves.wav"), "SHA-256") + ".wav");
        assertTrue(host.waitFor(waves::isFile));
        host.settle(scenes);
        host.click(scenes, "Waves");
        // Both conditions are required so that Waves must replace Rain, not just appear beside it.
        assertTrue(host.waitFor(() -> host.texts(main).contains("Waves") && !host.texts(main).contains("Rain")));
    }

    /** Opens a route as the device page does, once the screens the connection opened are gone. */
    private Activity open(String route) {
        // getNextStartedActivity removes each intent it returns, so this loop drains the
        // activities the connection started, idling between reads. The intent read after navigate
        // is then the route's own.
        while (shadowOf(host.app).getNextStartedActivity() != null) {
            host.idle();
        }
        // These are the four arguments the device page passes. The audio name used in pickRain
        // begins with the product id and colour given here.
        MelodyUiManager.getInstance().buildRoute(route).withArgument("device_mac_info", ADDRESS)
                .withArgument("device_name", "Example Earbuds").withArgument("product_id", "000001")
                .withArgument("product_color", "0").navigate(host.app);
        return host.startNext(shadowOf(host.app).getNextStartedActivity());
    }

    /** The first tap on the Rain scene downloads its audio, the second picks it; the audio file is returned. */
    private File pickRain(Activity scenes) {
        assertTrue(host.waitForText(scenes, "Rain"));
        host.click(scenes, "Rain");
        File audio = new File(StorageUtils.getAudioFilePath("000001_0_1001"));
        assertTrue(host.waitFor(audio::isFile));
        // The second tap, on the now-downloaded scene, picks it; nothing is sent until the caller
        // presses send.
        host.click(scenes, "Rain");
        return audio;
    }
}
