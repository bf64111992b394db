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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The control guide of the ear controls waits for a worn earphone; the multi-connect guide follows a connect. */
@RunWith(RobolectricTestRunner.class)
public class ControlGuideTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void theGuideGoesOnOnceTheEarphoneReportsABudInTheEar() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        Activity detail = host.open("/home/detail", ADDRESS, "Example Earbuds");
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        earphone.earStatus.put(EarphoneStandIn.LEFT, 0);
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
        earphone.push(2, earphone.earStatusList());
        assertTrue(host.waitFor(next::isEnabled));
    }

    @Test
    public void theMultiConnectGuideOpensOnceWhenTheEarphoneConnects() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        host.open("/home/detail", ADDRESS, "Example Earbuds");
        assertTrue(host.connectEarphone(ADDRESS));
        List<String> guides = new ArrayList<>();
        // The page opens the guide 500 ms after it sees the earphone connected; a second one would come as soon.
        host.waitFor(() -> {
            for (Intent next; (next = shadowOf(host.app).getNextStartedActivity()) != null; ) {
                if (GuideEntranceActivity.class.getName().equals(next.getComponent().getClassName())) {
                    guides.add(next.getStringExtra("route_value"));
                }
            }
            return guides.size() > 1;
        });
        assertEquals(List.of("INTRO_OPEN_MULTI_CONNECT"), guides);
    }
}
