/*
 * Checks two parts of the equalizer. The first test checks that presets the earphone reports reach
 * the screen opened from the device page. The second checks that a second animated move of
 * SectionSeekBar stays between its start and end stops, recording thumbPosition at every
 * invalidate.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.earphone.SectionSeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
        // Cleared first so this preset is the only one the earphone reports.
        earphone.eqPresets.clear();
        earphone.eqPresets.add(new EarphoneStandIn.EqPreset(3, "Concert hall", new int[]{4, 0, 3}));
        Activity detail = host.open("/home/detail", ADDRESS, "Example Earbuds");
        assertTrue(host.connectEarphone(ADDRESS));
        // host.click returns the activity that the tapped row starts.
        Activity equalizer = host.click(detail, detail.getString(R.string.melody_ui_detail_item_equalizer));
        assertTrue(host.waitForText(equalizer, "Concert hall"));
        // Its heading is the earphone's name, as on the device page.
        assertTrue(host.texts(equalizer).contains("Example Earbuds"));
    }

    @Test
    public void aSecondAnimatedMoveRunsOnlyBetweenItsOwnStops() {
        List<Float> positions = new ArrayList<>();
        SectionSeekBar bar = new SectionSeekBar(ApplicationProvider.getApplicationContext()) {
            @Override
            public void invalidate() {
                positions.add(thumbPosition);
                super.invalidate();
            }
        };
        // Gives the bar a 40 by 400 size before it is moved.
        bar.layout(0, 0, 40, 400);
        bar.moveToIndex(3, true);
        // One second of main-looper time lets the first animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float from = bar.thumbPosition;
        // onDraw records where the next animation starts.
        bar.draw(new Canvas(Bitmap.createBitmap(40, 400, Bitmap.Config.ARGB_8888)));
        // Stop 1 of the 3 sections.
        float to = (int) from / 3;
        // Cleared so the loop below checks only the frames of the second move.
        positions.clear();
        bar.moveToIndex(1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (float position : positions) {
            assertTrue(position + " not between " + to + " and " + from, position >= to && position <= from);
        }
        // The move must end exactly on the stop, with zero tolerance.
        assertEquals(to, bar.thumbPosition, 0f);
    }
}
