/*
 * One long flow starts the cloud server, connects the earphone and closes the connect popup. It
 * then walks from the themes page to the custom page, then to the crop page and back again. Along
 * the way it checks the saved theme on disk, in ObtaTixRepository, on a reopened themes page and
 * in the config of the next popup. The album answer is delivered with receiveResult against the
 * chooser intent the page started, and the photo is shared as a content URI through the app's
 * FileProvider.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.oplus.melody.component.discovery.DiscoveryConfig;
import com.oplus.melody.component.discovery.DiscoveryDialogViewModel;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import localcloud.CloudServer;
import navigation.MelodyUiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new user's own pop-up theme: the themes page's +, a photo from the album (the picker's answer
 * is handed back here, as the system would), cropped, saved under a name and applied, with the
 * cloud stand-in serving the product's default pop-up.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDressTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void aPhotoIsCroppedSavedAsAThemeAndApplied() throws Exception {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        CloudServer cloud = CloudServer.serve(host.app, CloudServer.DEFAULT_DATA);
        assertTrue(host.connectEarphone(ADDRESS));
        // The connection's popup shows the connected card (its pictures downloaded) and is closed.
        Activity popup = host.follow(null);
        assertTrue(host.waitForText(popup, "Done"));
        host.click(popup, "Done");
        Activity themes = openThemes(host);
        Activity custom = host.click(themes, "Create a theme");
        host.click(custom, "Choose a photo or video");
        host.click(custom, "Choose from album");
        // The album answers with a PNG that the phone's gallery shares.
        File photo = new File(host.app.getCacheDir(), "custom_dress/beach.png");
        // The folder is created first because Files.copy does not create missing parent
        // directories.
        photo.getParentFile().mkdirs();
        // The photo's bytes are a copy of a served dress picture, so they decode as a real PNG.
        Files.copy(new File(CloudServer.DEFAULT_DATA, "files/dress/calm.png").toPath(), photo.toPath());
        // receiveResult pairs this result with the page's started chooser intent, so the page gets
        // it as the answer to its own request.
        shadowOf(custom).receiveResult(Intent.createChooser(new Intent(Intent.ACTION_PICK), null), Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(host.app, "com.coloros.oppopods.fileprovider", photo)));
        // Using peek rather than get leaves the crop intent queued for follow to start.
        host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        Activity crop = host.follow(custom);
        host.click(crop, "OK");
        assertTrue(host.waitFor(crop::isFinishing));
        // Once the crop page finishes, follow returns to the custom page instead of starting a new
        // activity.
        assertEquals(custom, host.follow(crop));
        assertTrue(host.waitForText(custom, "Save"));
        ((EditText) custom.findViewById(R.id.custom_dress_name_edit)).setText("My beach");
        host.click(custom, "Save");
        assertTrue(host.waitForText(custom, "Delete"));
        assertTrue(host.texts(custom).containsAll(Arrays.asList("My beach", "Apply")));
        // The new theme's id is the first entry of the custom dress list, and its config.json sits
        // in a folder named after product 000001, colour 0 and that id.
        String id = ObtaTixRepository.getInstance().getCustomDressLiveData().getValue().get(0);
        assertTrue(new File(host.app.getFilesDir(), "custom-dress/popup-000001-0-" + id + "/config.json").isFile());
        host.click(custom, "Apply");
        assertTrue(host.waitForText(custom, "Applied"));
        assertEquals(id, ObtaTixRepository.getInstance().getPopTheme(ADDRESS));
        assertTrue(ObtaTixRepository.getInstance().isCustomDress(ADDRESS));
        host.click(custom, "back");
        // The themes page opened again in the same process lists each series once.
        themes = openThemes(host);
        assertEquals(1, Collections.frequency(host.texts(themes), "Calm"));
        // The saved theme is listed there and opens its page again.
        assertTrue(host.waitForText(themes, "My beach"));
        Activity again = host.click(themes, "My beach");
        assertTrue(host.waitForText(again, "Delete") && host.texts(again).containsAll(Arrays.asList("My beach", "Applied")));
        // The earphone's next popup shows the applied theme's pictures.
        DiscoveryConfig next = new DiscoveryDialogViewModel().loadDiscoveryDetails("000001", 0, ADDRESS).get(10, TimeUnit.SECONDS);
        // The popup's root path points at the custom theme's folder under files, not at the
        // download cache.
        assertEquals(new File(host.app.getFilesDir(), "custom-dress/popup-000001-0-" + id).getPath(), next.getRootPath());
        cloud.stop();
    }

    private static Activity openThemes(StartHost host) {
        MelodyUiManager.getInstance().buildRoute("/home/detail/dress").withArgument("device_mac_info", ADDRESS)
                .withArgument("device_name", "Example Earbuds").withArgument("product_id", "000001")
                .withArgument("product_color", "0").navigate(host.app);
        // Waiting for Bright, one of the served series, confirms that the list has loaded before
        // the caller uses the page.
        Activity themes = host.startNext(shadowOf(host.app).getNextStartedActivity());
        assertTrue(host.waitForText(themes, "Bright"));
        return themes;
    }
}
