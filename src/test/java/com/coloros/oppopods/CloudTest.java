/*
 * Each test copies the CloudServer's bundled data into a temporary folder, bonds an earphone, and
 * serves that copy. It then drives a screen route or a repository call and compares what ended up
 * on disk with the served bytes. Because every test gets its own copy, a test can rewrite a served
 * file without changing the bundled data. The served and sha256 helpers read from the same copy,
 * so the expected values always match what the server handed out.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.oplus.melody.component.discovery.DiscoveryConfig;
import com.oplus.melody.component.discovery.DiscoveryDialogViewModel;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import app.livedata.MelodyException;
import app.util.ByteArrays;
import download.DownloadRepository;
import firmware.FirmwareUpgradeManager;
import localcloud.CloudServer;
import navigation.MelodyUiManager;
import scene.SceneInfo;
import util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud jobs against the stand-in server on 127.0.0.1 (a copy of its bundled data), with a
 * bonded earphone and Bluetooth on, through the screens' routes or the repositories they call.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private static final String PRODUCT = "000001";

    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    private final StartHost host = new StartHost();
    private File data;
    private CloudServer cloud;

    @Before
    public void setUp() throws IOException {
        data = temp.newFolder("data");
        Path source = new File(CloudServer.DEFAULT_DATA).toPath();
        // Files.walk yields parents before their children, so each directory is copied, which
        // creates it empty, before the files inside it. The root maps onto data itself, and
        // REPLACE_EXISTING stops that first copy from failing.
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, data.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        host.bondEarphone(ADDRESS, "Example Earbuds");
        // The server is given data's path rather than DEFAULT_DATA, so any file a test rewrites is
        // what it serves.
        cloud = CloudServer.serve(host.app, data.getPath());
    }

    @After
    public void tearDown() {
        // Running in @After, this stops the server even when a test fails, so no server from one
        // test is left running into the next.
        cloud.stop();
    }

    @Test
    public void zenSceneScreenListsTheScenesAndDownloadsOne() throws Exception {
        Activity screen = open("/home/detail/zen_mode_scene_v2", PRODUCT);
        assertTrue(host.waitForText(screen, "Waves"));
        assertTrue(host.texts(screen).contains("Rain"));
        clickRow(screen, "Waves");
        // The download is stored under melody-model-zen2, named by the SHA-256 of the served file,
        // so the path matches only if the download used that file's content.
        File audio = new File(host.app.getFilesDir(), "melody-model-zen2/" + sha256("zen/waves.wav") + ".wav");
        assertTrue(host.waitFor(audio::isFile));
        assertArrayEquals(served("zen/waves.wav"), Files.readAllBytes(audio.toPath()));
    }

    @Test
    public void firmwareCheckFindsTheNewerFirmwareAndTheUpgradeDownloadsIt() throws Exception {
        // The request reports 1.2.3 as the installed version; the answer has to name a strictly
        // newer version, which means compareVersions returns a negative result.
        FirmwareDTO firmware = get(FirmwareUpgradeManager.getInstance().requestFirmwareInfo(ADDRESS, PRODUCT, "1", "1.2.3", ""));
        assertEquals(PRODUCT, firmware.getProductId());
        assertTrue(ByteArrays.compareVersions("1.2.3", firmware.getSoftwareVersion()) < 0);
        get(FirmwareUpgradeManager.getInstance().upgradeFirmware(ADDRESS, firmware, "", null));
        // The stored file sits under the product id and the firmware name, while the server's copy
        // of it has a .bin suffix.
        File file = new File(host.app.getFilesDir(), "melody-model-firmware/" + PRODUCT + "/" + firmware.getName());
        assertArrayEquals(served("firmware/" + firmware.getName() + ".bin"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void dressScreenListsTheSeriesAndAppliesAThemesPopupAndToneToTheEarphone() throws Exception {
        assertTrue(host.connectEarphone(ADDRESS));
        // The connect starts activities of its own; they are drained here so that open() picks up
        // the intent its own route fired.
        while (shadowOf(host.app).getNextStartedActivity() != null) {
            host.idle();
        }
        // The device page offers the themes item once the cloud answered with the product's themes.
        Activity device = open("/home/detail", PRODUCT);
        assertTrue(host.waitForText(device, "Personal themes"));
        Activity screen = host.click(device, "Personal themes");
        assertTrue(host.waitForText(screen, "Calm"));
        assertTrue(host.texts(screen).contains("Bright"));
        // The series page labels Dusk's tone as the list does.
        Activity series = host.click(screen, "Calm");
        assertTrue(host.waitForText(series, "Tone"));
        Activity theme = host.click(series, "Dusk");
        host.click(theme, "Apply");
        host.click(theme, "Apply animation and sound");
        assertTrue(host.waitForText(theme, "Applied"));
        // 101 is the id the applied theme has here, and the same id names the tone file and the
        // served dress folder.
        assertEquals("101", ObtaTixRepository.getInstance().getPopTheme(ADDRESS));
        // The earphone took the downloaded tone's check data and lists the tone as the one in use.
        File tone = new File(host.app.getFilesDir(), "melody-model-tone/101.tone");
        assertArrayEquals(served("dress/101/tone.bin"), Files.readAllBytes(tone.toPath()));
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(tone.toPath()));
        // The earphone has to list tone 101 in state 1 with the stored file's CRC32 as its value;
        // the long CRC is cast to int before the comparison.
        assertTrue(host.waitFor(() -> host.earphone(ADDRESS).tones.stream().anyMatch(t -> t.id == 101 && t.state == 1 && t.value == (int) crc.getValue())));
        // The earphone's next popup fetches the theme's pop-up pictures, and the popup after it shows them.
        get(new DiscoveryDialogViewModel().loadDiscoveryDetails(PRODUCT, 0, ADDRESS));
        assertTrue(host.waitFor(new File(DownloadRepository.getCacheFile("popup-000001-0-101-normal"), "buds.png")::isFile));
        DiscoveryConfig popup = get(new DiscoveryDialogViewModel().loadDiscoveryDetails(PRODUCT, 0, ADDRESS));
        assertArrayEquals(served("dress/101/popup/buds.png"), Files.readAllBytes(new File(popup.getRootPath(), "buds.png").toPath()));
    }

    @Test
    public void controlGuideShowsItsPagesAndPictures() {
        Activity guide = open("/control/guide/progress", PRODUCT);
        assertTrue(host.waitForText(guide, "Tap twice"));
        // The ear picture view has to exist and be visible once the first page's text shows.
        View earImage = guide.findViewById(R.id.guide_ear_image);
        assertNotNull(earImage);
        assertEquals(View.VISIBLE, earImage.getVisibility());
    }

    @Test
    public void discoveryPopupGetsItsAnimationResource() throws Exception {
        DiscoveryConfig config = get(new DiscoveryDialogViewModel().loadDiscoveryDetails(PRODUCT, 0, ADDRESS));
        assertNotNull(config);
        // The picture's relative path comes from the ready state, and it is resolved both under
        // the served resources/popup folder and under the config's root path.
        String picture = config.getDiscoveryStates().getReadyState().getImageRes().getPath();
        assertArrayEquals(served("resources/popup/" + picture), Files.readAllBytes(new File(config.getRootPath(), picture).toPath()));
    }

    @Test
    public void aDownloadWhoseChecksumDoesNotMatchFailsAndKeepsNoFile() throws Exception {
        List<SceneInfo> scenes = get(ZenModeRepository.getInstance().loadScenes(PRODUCT, 0));
        // The file changes on the server after the list gave its checksum.
        Files.write(new File(data, "files/zen/rain.wav").toPath(), new byte[]{1, 2, 3});
        // findFirst().get() throws if no scene has resource id 1001, which fails the test before
        // any download starts.
        SceneInfo rain = scenes.stream().filter(scene -> "1001".equals(scene.getResId())).findFirst().get();
        try {
            get(ZenModeRepository.getInstance().requestDownload(rain, null));
            fail("a file with another checksum was accepted");
        } catch (ExecutionException expected) {
            // The failed check must leave no cache file behind, so no mismatched content is left
            // for a later read.
            assertFalse(ZenModeRepository.getInstance().getCacheFile(rain).exists());
        }
    }

    @Test
    public void anUnknownProductGetsTheNotFoundAnswer() throws Exception {
        try {
            get(FirmwareUpgradeManager.getInstance().requestFirmwareInfo(ADDRESS, "999999", "1", "1.2.3", ""));
            fail("firmware of an unknown product");
        } catch (ExecutionException expected) {
            // codeOf unwraps the ExecutionException thrown by future.get to reach the 404 that the
            // server gave for the unknown product.
            assertEquals(404, MelodyException.codeOf(expected));
        }
        Activity scenes = open("/home/detail/zen_mode_scene_v2", "999999");
        // The scene screen shows the generic load-failed text for that same product.
        assertTrue(host.waitForText(scenes, scenes.getString(R.string.melody_ui_base_load_failed)));
    }

    /** Opens a route with the extras the device page passes for an earphone of this product. */
    private Activity open(String route, String productId) {
        MelodyUiManager.getInstance().buildRoute(route).withArgument("device_mac_info", ADDRESS)
                .withArgument("device_name", "Example Earbuds").withArgument("product_id", productId)
                .withArgument("product_color", "0").navigate(host.app);
        // startNext takes whichever started intent is next in the queue, so an earlier activity
        // start that was never drained would be opened in place of the route's.
        return host.startNext(shadowOf(host.app).getNextStartedActivity());
    }

    /** Clicks the list row that shows this text. */
    private void clickRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The matched TextView usually has no listener of its own, so the walk climbs through its
        // parents and stops at the first one with a click listener, or at the top once the parent
        // is not a View.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("a row shows " + text, view);
        view.performClick();
        host.idle();
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text matches a plain String.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // The search runs depth first in child order, and the first match returned wins when
            // the same text appears more than once.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a future while the main looper runs. */
    private <T> T get(CompletableFuture<T> future) throws Exception {
        host.waitFor(future::isDone);
        // The timeout only matters if waitFor gave up before the future finished; a failed future
        // still throws ExecutionException for the tests to catch.
        return future.get(10, TimeUnit.SECONDS);
    }

    private byte[] served(String file) throws IOException {
        // The expected bytes come from the test's own copy, so they include any change the test
        // wrote there.
        return Files.readAllBytes(new File(data, "files/" + file).toPath());
    }

    private String sha256(String file) {
        return FileUtils.computeHash(new File(data, "files/" + file), "SHA-256");
    }
}
