package app.briromex;

import java.util.List;
import java.util.Objects;

/**
 * Receives either a List of entries or a Float fraction from the chart animators. Any other value
 * is ignored.
 */
public final class ChartDataConsumer implements ValueCallback {
    public final g5.h_2 chartSet;
    public final int maxValue;
    public final HearingEnhancementFragment fragment;

    @Override // app.briromex.ValueCallback
    public final void accept(Object obj) {
        HearingEnhancementFragment hearingEnhancementFragment = this.fragment;
        g5.h_2 radarChartDataSet = this.chartSet;
        int maxValue = this.maxValue;
        float[] fArr = HearingEnhancementFragment.FREQUENCY_ARRAY;
        Objects.requireNonNull(hearingEnhancementFragment);
        if (obj instanceof List) {
            radarChartDataSet.h0(2133058976);
            // The entries are replaced before j0 is called and the chart is redrawn.
            radarChartDataSet.o = (List) obj;
            radarChartDataSet.j0();
            hearingEnhancementFragment.radarChart.invalidate();
        } else if (obj instanceof Float) {
            float floatValue = ((Float) obj).floatValue();
            // Both values scale with the fraction and are truncated. For example, 0.5 with
            // maxValue 200 gives 63 and y 100.
            radarChartDataSet.i0(2133058976, (int) (floatValue * 127.5f));
            radarChartDataSet.y = (int) (floatValue * maxValue);
            hearingEnhancementFragment.radarChart.invalidate();
        }
    }

    public ChartDataConsumer(HearingEnhancementFragment hearingEnhancementFragment, g5.h_2 radarChartDataSet, int maxValue) {
        this.fragment = hearingEnhancementFragment;
        this.chartSet = radarChartDataSet;
        this.maxValue = maxValue;
    }
}
