/*
 * Serves the cloud, opens the firmware page through FirmwareUpgradeTest.openPage, turns the
 * automatic update switch on, and reopens the page to see it kept. It then disconnects and
 * reconnects through EarphoneRepository. It advances the main looper one second per poll until the
 * upgrade manager reports progress. The update must end done, with the firmware file saved under
 * the app's files.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import firmware.FirmwareUpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The firmware page's automatic-update switch is kept, and with it on a connect updates by itself. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareAutoUpdateTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void theSwitchIsKeptAndTheNextConnectDownloadsTheNewerFirmware() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        localcloud.CloudServer.serve(host.app, null);
        Activity page = FirmwareUpgradeTest.openPage(host);
        assertTrue(host.connectEarphone(ADDRESS));
        assertTrue(host.waitForText(page, "New version available"));
        host.click(page, "Auto firmware update");
        // Leave the page and open it again: the switch shows what was chosen.
        page.finish();
        Activity reopened = FirmwareUpgradeTest.openPage(host);
        assertTrue(host.waitFor(() -> host.screen(reopened).contains("[on]")));
        // On the next connect the app checks by itself after 30 s, downloads the newer firmware (checked against its
        // SHA-256) and the earphone takes it in the background (type 1, no commit): the update ends as done (3).
        EarphoneRepository.getInstance().disconnect(ADDRESS);
        // Waiting until the state leaves 2 makes the connectEarphone below a new connection, the
        // point at which the automatic check runs.
        assertTrue(host.waitFor(() -> EarphoneRepository.getInstance().getEarphoneByAddress(ADDRESS).getConnectionState() != 2));
        assertTrue(host.connectEarphone(ADDRESS));
        assertTrue(host.waitFor(() -> {
            // Each poll moves the main looper clock on by one second, so the 30 s delay passes in
            // about thirty polls without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return FirmwareUpgradeManager.getInstance().getUpgradeProgress(ADDRESS) != 0;
        }));
        assertTrue(host.waitFor(() -> FirmwareUpgradeManager.getInstance().getUpgradeProgress(ADDRESS) == 3));
        // State 1 is the background type named in the comment above.
        assertEquals(1, FirmwareUpgradeManager.getInstance().getUpgradeState(ADDRESS));
        assertTrue(new File(host.app.getFilesDir(), "melody-model-firmware/000001/000001_all_99999999_0").exists());
    }
}
