/*
 * Swaps the library RadarChart's renderer for a RoundedRadarChartRenderer during init, so
 * setCornerRadius can reach that renderer's paints and the rounding applies to every later draw.
 * The radius passed in is in dp and is forwarded unchanged.
 */
package com.oplus.melody.ui.component.hearingenhance.graph;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.RadarChart;

/**
 * The radar chart of the hearing result page: polygons with rounded corners.
 */
public class CustomRadarChart extends RadarChart {
    /**
     * The library's chart constructors call init, so each constructor here ends up with the
     * rounded renderer.
     */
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
    protected void init() {
        // The superclass runs first, so the renderer set below is the one that stays.
        super.init();
        // Replace the default renderer with one that draws rounded corners
        mRenderer = new RoundedRadarChartRenderer(this);
    }

    /**
     * The cast relies on init() having installed a RoundedRadarChartRenderer.
     */
    public void setCornerRadius(float cornerRadius) {
        ((RoundedRadarChartRenderer) mRenderer).setCornerRadius(cornerRadius);
    }
}
