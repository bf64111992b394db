/*
 * Each test builds its own StartHost, bonds an earphone, and opens either a guide route or the
 * device page. It then drives the earphone with EarphoneStandIn pushes and waits for texts or view
 * states. The tests share state across the process, such as open device pages, cached downloads
 * and the MelodyPreferences flag, which is why one test uses OTHER_ADDRESS and another clears the
 * download cache.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.oplus.melody.ui.component.control.guide.GuideEntranceActivity;

import java.util.ArrayList;
import java.util.List;

import app.helper.MelodyPreferences;
import navigation.MelodyUiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The control guide of the ear controls waits for a worn earphone; the multi-connect guide follows a connect; the
 * function guide shows the pages of the connected earphone's product.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlGuideTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private static final String OTHER_ADDRESS = "12:34:56:78:9A:C1";

    @Test
    public void theGuideGoesOnOnceTheEarphoneReportsABudInTheEar() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        Activity detail = host.open("/home/detail", ADDRESS, "Example Earbuds");
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        earphone.earStatus.put(EarphoneStandIn.LEFT, 0);
        // With both ears at 0, the detect page's Continue button starts out disabled.
        earphone.earStatus.put(EarphoneStandIn.RIGHT, 0);
        assertTrue(host.connectEarphone(ADDRESS));
        String controlsItem = detail.getString(R.string.melody_ui_earphone_controls_title);
        assertTrue(host.waitForText(detail, controlsItem));
        Activity controls = host.click(detail, controlsItem);
        String guide = controls.getString(R.string.melody_common_control_guide_title);
        assertTrue(host.waitForText(controls, guide));
        Activity detect = host.click(controls, guide);
        View next = detect.findViewById(R.id.control_guide_continue);
        assertFalse(next.isEnabled());
        earphone.earStatus.put(EarphoneStandIn.LEFT, 1);
        // Changing the map alone announces nothing; the push sends the updated list, with the left
        // bud now at 1, to the page.
        earphone.push(2, earphone.earStatusList());
        assertTrue(host.waitFor(next::isEnabled));
    }

    @Test
    public void theDetectGuideOpensWithoutTheColourOfTheProduct() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        MelodyUiManager.getInstance().buildRoute("/control/guide/detect").withArgument("device_mac_info", ADDRESS)
                .withArgument("device_name", "Example Earbuds").withArgument("product_id", "000001").navigate(host.app);
        // follow(null) picks up the activity the route just queued, with no earlier page to leave.
        Activity detect = host.follow(null);
        // A missing colour is taken as -1, as WelleVelActivity takes it.
        assertTrue(detect.findViewById(R.id.control_guide_continue) != null && !detect.isFinishing());
    }

    @Test
    public void thePracticeStepsFollowTheEarphonesTaps() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        localcloud.CloudServer.serve(host.app, null);
        assertTrue(host.connectEarphone(ADDRESS));
        // The connect popup is not opened (the guide is opened from the device page of a connected earphone).
        while (shadowOf(host.app).getNextStartedActivity() != null) {
            host.idle();
        }
        // As the detect page's Continue opens it.
        MelodyUiManager.getInstance().buildRoute("/control/guide/progress")
                .withArgument("device_mac_info", ADDRESS)
                .withArgument("device_name", "Example Earbuds")
                .withArgument("product_id", "000001")
                .withArgument("product_color", "0")
                .navigate(host.app);
        // The route carries the same extras as the detect page's Continue, including the colour
        // that the detect route leaves out.
        Activity guide = host.follow(null);
        assertTrue(host.waitForText(guide, "Tap twice"));
        // The page has its files; the cached control files would show on a later test's ear controls page, whose
        // setImageURI Robolectric's legacy graphics cannot decode.
        ((download.DownloadRepository2) download.DownloadRepository.getInstance()).cache.clear();
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        // Event 0xF1: ear (1 left, 2 right), button, action (2 twice, 3 touch and hold), function, no options.
        earphone.push(0xF1, (byte) 1, (byte) 1, (byte) 2, (byte) 0, (byte) 0);
        assertTrue(host.waitForText(guide, "Touch and hold"));
        // The other ear: the failure shows (its line makes the page taller than the first one) and the step stays.
        earphone.push(0xF1, (byte) 1, (byte) 1, (byte) 3, (byte) 0, (byte) 0);
        assertTrue(host.waitForText(guide, guide.getString(R.string.melody_common_control_guide_retry)));
        assertTrue(host.texts(guide).contains("Touch and hold"));
        // A touch and hold from ear 2 completes the last step, so the guide page finishes and
        // hands over to the finish page.
        earphone.push(0xF1, (byte) 2, (byte) 1, (byte) 3, (byte) 0, (byte) 0);
        assertTrue(host.waitFor(guide::isFinishing));
        // follow(guide) moves from the finishing guide page to the activity it started.
        Activity finish = host.follow(guide);
        // The finish page shows its Done, which closes the guide.
        assertTrue(host.click(finish, "Done") == null && finish.isFinishing());
    }

    @Test
    public void theMultiConnectGuideOpensOnceWhenTheEarphoneConnects() {
        // Another earphone than the other tests', whose device pages are still open and watch theirs.
        StartHost host = new StartHost();
        host.bondEarphone(OTHER_ADDRESS, "Example Earbuds");
        // The control guide was seen before (its Continue or Not now keeps this), so the multi-connect guide comes next.
        MelodyPreferences.setHashedFlag(OTHER_ADDRESS, true);
        host.open("/home/detail", OTHER_ADDRESS, "Example Earbuds");
        assertTrue(host.connectEarphone(OTHER_ADDRESS));
        List<String> guides = new ArrayList<>();
        // The page opens the guide 500 ms after it sees the earphone connected; a second one would come as soon.
        host.waitFor(() -> {
            // Every started intent is drained on each poll, and only guide-entrance starts are
            // kept, together with their route_value.
            for (Intent next; (next = shadowOf(host.app).getNextStartedActivity()) != null; ) {
                if (GuideEntranceActivity.class.getName().equals(next.getComponent().getClassName())) {
                    guides.add(next.getStringExtra("route_value"));
                }
            }
            // This returns true only when a second guide arrives, so in the passing case waitFor
            // runs until its timeout, which gives a late duplicate time to show up before the
            // check below.
            return guides.size() > 1;
        });
        assertEquals(List.of("INTRO_OPEN_MULTI_CONNECT"), guides);
    }

    @Test
    public void theFunctionGuideShowsThePagesOfTheConnectedEarphone() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        localcloud.CloudServer.serve(host.app, null);
        // As the device page opens it.
        MelodyUiManager.getInstance().buildRoute("/home/detail/guide")
                .withArgument("device_mac_info", ADDRESS)
                .withArgument("device_name", "Example Earbuds")
                .navigate(host.app);
        // The page is opened before the connect, so it has to react to the connection as it
        // arrives rather than find the earphone already connected.
        Activity guide = host.follow(null);
        assertTrue(host.connectEarphone(ADDRESS));
        // The page asks the cloud for the function file of the product and colour the earphone reported.
        assertTrue(host.waitForText(guide, "Wear and listen"));
        // The long sentence includes the device name passed in the route, which shows the text was
        // filled in for this earphone.
        assertTrue(host.texts(guide).contains("Put on your Example Earbuds: music plays as soon as both earbuds are in."));
    }
}
