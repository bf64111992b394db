/*
 * Bonds and connects an earphone whose preset list holds one named preset, then opens the device
 * page and taps its equalizer item. It expects both the preset's name and the earphone's name on
 * the page that opens.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The equalizer presets the earphone reports show on the equalizer screen. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void reportedPresetsShowOnTheEqualizerScreen() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        // Clearing first leaves the added preset as the only one reported, so the text found can
        // only come from it.
        earphone.eqPresets.clear();
        earphone.eqPresets.add(new EarphoneStandIn.EqPreset(3, "Concert hall", new int[]{4, 0, 3}));
        Activity detail = host.open("/home/detail", ADDRESS, "Example Earbuds");
        assertTrue(host.connectEarphone(ADDRESS));
        Activity equalizer = host.click(detail, detail.getString(R.string.melody_ui_detail_item_equalizer));
        assertTrue(host.waitForText(equalizer, "Concert hall"));
        // Its heading is the earphone's name, as on the device page.
        assertTrue(host.texts(equalizer).contains("Example Earbuds"));
    }
}
