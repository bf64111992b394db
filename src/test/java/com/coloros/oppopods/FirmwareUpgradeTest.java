/*
 * Serves the cloud, opens the firmware page through openPage, connects, and waits for the cloud
 * check to offer the newer version. After the tap and the dialog's OK, it compares the saved file
 * byte for byte with the served .bin. It then waits for the page to report the update done and
 * checks the bytes the earphone received. openPage is shared with the other firmware tests.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import androidx.appcompat.app.AlertDialog;

import navigation.MelodyUiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The firmware upgrade page shows the newer firmware the cloud has for the connected earphone, downloads it and updates the earphone. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void theCheckFindsTheNewerFirmwareAndTheEarphoneRunsIt() throws IOException {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        localcloud.CloudServer.serve(host.app, null);
        Activity page = openPage(host);
        assertTrue(host.connectEarphone(ADDRESS));
        // On connect the app checks the earphone's 1.2.3 against the cloud, which has 000001_all_99999999_0
        // for every hardware and vendor 0.
        assertTrue(host.waitForText(page, "New version available"));
        assertTrue(host.texts(page).contains("Current version: 1.2.3"));
        // A second tap within 600 ms of the first is dropped by the page.
        host.settle(page);
        assertTrue(host.clickText(page, "Download and update"));
        // "Start the update?": OK.
        ((AlertDialog) StartHost.dialogOf(page)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File firmware = new File(host.app.getFilesDir(), "melody-model-firmware/000001/000001_all_99999999_0");
        // The path is resolved against the working directory of the test run.
        byte[] served = Files.readAllBytes(new File("stubs/localcloud/data/files/firmware/000001_all_99999999_0.bin").toPath());
        // Polling on the length waits for the download to finish; only then are the contents
        // compared.
        assertTrue(host.waitFor(() -> firmware.length() == served.length));
        assertArrayEquals(served, Files.readAllBytes(firmware.toPath()));
        // The upgrade engine sends it to the earphone (0x0300-0x0306); once committed the earphone runs the cloud's
        // version 99999999 and the page shows it as the current one.
        assertTrue(host.waitForText(page, "Firmware is up to date"));
        assertTrue(host.waitForText(page, "99999999"));
        // transferred holds every byte the earphone took in, so equality shows the whole image
        // went over exactly once and unchanged.
        assertArrayEquals(served, host.earphone(ADDRESS).transferred.toByteArray());
    }

    /** Opens the page as the device page does. */
    static Activity openPage(StartHost host) {
        // Same arguments as the device page's items pass in FeatureSwitchPagesTest.open; product
        // id 000001 matches the firmware file name the cloud serves.
        MelodyUiManager.getInstance().buildRoute("/home/detail/firmware_upgrade")
                .withArgument("device_mac_info", ADDRESS)
                .withArgument("product_id", "000001")
                .withArgument("product_color", "0")
                .withArgument("device_name", "Example Earbuds")
                .navigate(host.app);
        return host.follow(null);
    }
}
