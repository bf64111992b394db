package com.oplus.melody.ui.component.hearingenhance.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FrequencyResponseTest {

    @Test
    public void cascadeAddsGainsOfTheSameFrequency() {
        // b = 2 * a: a flat +6.02 dB; a pass-through filter adds 0 dB.
        List<DataPoint> gain = FrequencyResponse.computeFrequencyResponse(new double[]{2, 0, 0}, new double[]{1, 0, 0}, 48000);
        List<DataPoint> unity = FrequencyResponse.computeFrequencyResponse(new double[]{1, 0.5, 0.25}, new double[]{1, 0.5, 0.25}, 48000);
        assertEquals(FrequencyResponse.POINT_COUNT, gain.size());
        assertEquals(20.0, gain.get(0).getX(), 1e-6);
        assertEquals(24000.0, gain.get(gain.size() - 1).getX(), 1e-3);

        List<DataPoint> cascade = new ArrayList<>();
        FrequencyResponse.mergeDataPoints(cascade, gain);
        FrequencyResponse.mergeDataPoints(cascade, unity);
        FrequencyResponse.mergeDataPoints(cascade, gain);
        for (DataPoint point : cascade) {
            assertEquals(2 * 20 * Math.log10(2), point.getY(), 1e-9);
        }
        assertTrue(FrequencyResponse.computeFrequencyResponse(new double[]{1, 0, 0}, new double[]{1, 0, 0}, 30).isEmpty());
    }
}
