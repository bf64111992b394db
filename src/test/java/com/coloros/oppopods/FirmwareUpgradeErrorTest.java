/*
 * Starts the same firmware update as FirmwareUpgradeTest and confirms the start dialog. It then
 * disconnects through EarphoneRepository at once and expects the failure text and a Retry label on
 * the page.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An earphone that goes away during the firmware update ends it with the failure and a retry. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeErrorTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void aDisconnectDuringTheUpdateShowsTheFailureAndRetry() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        localcloud.CloudServer.serve(host.app, null);
        Activity page = FirmwareUpgradeTest.openPage(host);
        assertTrue(host.connectEarphone(ADDRESS));
        assertTrue(host.waitForText(page, "New version available"));
        // Settled before the tap as in FirmwareUpgradeTest, since the page drops a tap that comes
        // within 600 ms of an earlier one.
        host.settle(page);
        assertTrue(host.clickText(page, "Download and update"));
        ((AlertDialog) StartHost.dialogOf(page)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The disconnect follows OK immediately, while the download or transfer is still under
        // way.
        EarphoneRepository.getInstance().disconnect(ADDRESS);
        assertTrue(host.waitForText(page, "Update failed. Try again."));
        assertTrue(host.texts(page).contains("Retry"));
    }
}
