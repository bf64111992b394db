package com.coloros.oppopods;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The control guide of the ear controls waits for a worn earphone. */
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
}
