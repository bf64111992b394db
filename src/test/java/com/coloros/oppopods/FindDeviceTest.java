/*
 * Each test bonds the earphone, sets its earbud statuses, and opens the find-device route with the
 * address and a name. It then reads the page through host.screen, whose text the waits match
 * against markers such as "[on]" and "[toast] ...". The statuses are set before the page opens, so
 * the first read after connect already reports them.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The find-device page shows the lost reminder the earphone reports, checks the earbuds before the tone and plays it. */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void theReportedLostReminderShowsAndTheToneTellsToTakeTheEarbudsOutOfTheCase() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        // The lost reminder (feature 22) is on; both earbuds are in the case.
        earphone.featureSwitches.put(22, 1);
        // Both earbuds get status 2 here; the next test uses 0 for out of the ear and out of the
        // case.
        earphone.earStatus.put(1, 2);
        earphone.earStatus.put(2, 2);
        Activity page = host.open("/home/detail/find_device", ADDRESS, "Example Earbuds");
        assertTrue(host.connectEarphone(ADDRESS));
        // "[on]" on screen shows the lost reminder switch drawn from feature 22 as read over the
        // link.
        assertTrue(host.waitFor(() -> host.screen(page).contains("[on]")));
        host.click(page, "Play sound");
        String tip = "[toast] Both earbuds are in the case. Take them out to play a sound.";
        // The earphone refuses find mode with both earbuds in the case.
        assertTrue(host.waitFor(() -> host.screen(page).contains(tip)));
    }

    @Test
    public void playSoundWithTheEarbudsOutPlaysTheTone() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        // Both earbuds are out of the ear and out of the case; the earphone enters find mode (1026 [1]).
        earphone.earStatus.put(1, 0);
        earphone.earStatus.put(2, 0);
        Activity page = host.open("/home/detail/find_device", ADDRESS, "Example Earbuds");
        assertTrue(host.connectEarphone(ADDRESS));
        host.click(page, "Play sound");
        // findMode is what the earphone recorded from the request, so the command sent and the
        // page's state are checked together.
        assertTrue(host.waitFor(() -> earphone.findMode == 1 && host.screen(page).contains("Playing sound…")));
    }

    @Test
    public void withoutTheEarphonesNameThePageCloses() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        // The name is not known yet: the page finishes at once instead of failing when its view is made.
        Activity page = host.open("/home/detail/find_device", ADDRESS, "");
        // This test never connects: the empty name alone must close the page.
        assertTrue(page.isFinishing());
    }
}
