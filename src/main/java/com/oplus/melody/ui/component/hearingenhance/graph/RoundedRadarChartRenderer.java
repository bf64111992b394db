/*
 * Rounds radar polygons by giving the library renderer's outline and fill paints one
 * CornerPathEffect built from a dp radius, then redraws the chart.
 */
package com.oplus.melody.ui.component.hearingenhance.graph;

import android.graphics.CornerPathEffect;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.renderer.RadarChartRenderer;

/**
 * Draws the radar polygons with rounded corners.
 */
public class RoundedRadarChartRenderer extends RadarChartRenderer {

    public RoundedRadarChartRenderer(RadarChart chart) {
        super(chart);
    }

    /**
     * Radius in dp; 0 gives sharp corners again.
     */
    public void setCornerRadius(float cornerRadius) {
        float radiusPx = cornerRadius * mChart.getResources().getDisplayMetrics().density;
        // At density 2.75, 4 dp becomes 11 px; a radius of 0 or below removes the effect.
        CornerPathEffect effect = radiusPx > 0f ? new CornerPathEffect(radiusPx) : null;
        mRenderPaint.setPathEffect(effect);
        mFillPaint.setPathEffect(effect);
        mChart.invalidate();
    }
}
