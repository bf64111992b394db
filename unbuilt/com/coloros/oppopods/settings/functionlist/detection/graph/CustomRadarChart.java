/*
 * Radar chart whose d() first runs the base setup and then replaces the renderer field r with a
 * RoundedRadarChartRenderer built from this chart and fields u and t. setCornerRadius forwards to
 * that renderer.
 */
package com.coloros.oppopods.settings.functionlist.detection.graph;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.RadarChart;

public class CustomRadarChart extends RadarChart {
    public CustomRadarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomRadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRadarChart(Context context) {
        super(context);
    }

    @Override
    public void d() {
        super.d();
        // Replace the default renderer with one that draws rounded corners
        r = new RoundedRadarChartRenderer(this, u, t);
    }

    /**
     * The cast works only after d() has installed the rounded renderer. Otherwise it throws
     * ClassCastException.
     */
    public void setCornerRadius(float cornerRadius) {
        ((RoundedRadarChartRenderer) r).setCornerRadius(cornerRadius);
    }
}
