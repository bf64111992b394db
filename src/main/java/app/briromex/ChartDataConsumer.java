/*
 * Applies animation callbacks to one radar data set. A List replaces the set's entries, and a
 * Float fraction fades the set's line and fill alpha. Each case redraws the fragment's radar
 * chart.
 */
package app.briromex;

import com.github.mikephil.charting.data.RadarDataSet;

import java.util.List;
import java.util.Objects;

public final class ChartDataConsumer implements ValueCallback {
    public final RadarDataSet chartSet;
    /**
     * The fill alpha that a fraction of 1 reaches.
     */
    public final int maxValue;
    public final HearingEnhancementDetectCompleteFragment fragment;

    @Override // app.briromex.ValueCallback
    public final void accept(Object obj) {
        HearingEnhancementDetectCompleteFragment hearingEnhancementFragment = this.fragment;
        RadarDataSet radarChartDataSet = this.chartSet;
        int maxValue = this.maxValue;
        float[] fArr = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
        Objects.requireNonNull(hearingEnhancementFragment);
        if (obj instanceof List) {
            radarChartDataSet.setColor(2133058976);
            radarChartDataSet.setEntries((List) obj);
            hearingEnhancementFragment.radarChart.invalidate();
        } else if (obj instanceof Float) {
            float floatValue = ((Float) obj).floatValue();
            // The fraction scales the line alpha up to 127.5, so 0.5 gives (int)63.75 = 63, while
            // the fill alpha scales with maxValue. Values of any other type are ignored and
            // nothing is redrawn.
            radarChartDataSet.setColor(2133058976, (int) (floatValue * 127.5f));
            radarChartDataSet.setFillAlpha((int) (floatValue * maxValue));
            hearingEnhancementFragment.radarChart.invalidate();
        }
    }

    public ChartDataConsumer(HearingEnhancementDetectCompleteFragment hearingEnhancementFragment, RadarDataSet radarChartDataSet, int maxValue) {
        this.fragment = hearingEnhancementFragment;
        this.chartSet = radarChartDataSet;
        this.maxValue = maxValue;
    }
}
