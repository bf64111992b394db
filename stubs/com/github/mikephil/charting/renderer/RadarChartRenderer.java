// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.utils.Utils;

/**
 * Draws every visible data set of a radar chart as a closed polygon: spoke i of n points at
 * -90° + i·360°/n (clockwise from the top), at a distance proportional to the entry's value
 * within the Y axis range.
 */
public class RadarChartRenderer {
    protected final RadarChart mChart;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarChartRenderer(RadarChart chart) {
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The paint the outlines are drawn with (stroke cap and join may be changed).
     */
    public Paint getPaintRender() {
        return mRenderPaint;
    }

    public void drawData(Canvas canvas) {
        RadarData data = mChart.getData();
        if (data == null) {
            return;
        }
        int spokes = data.getMaxEntryCount();
        for (RadarDataSet set : data.getDataSets()) {
            if (set != null && set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(canvas, set, spokes);
            }
        }
    }

    protected void drawDataSet(Canvas canvas, RadarDataSet set, int spokes) {
        Path path = buildPath(set, spokes);
        if (path == null) {
            return;
        }
        if (set.isDrawFilledEnabled()) {
            mFillPaint.setColor(set.getFillColor());
            mFillPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(path, mFillPaint);
        }
        if (set.getLineWidth() > 0f) {
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(path, mRenderPaint);
        }
    }

    /**
     * The closed polygon of a set, or null when there is nothing to draw.
     */
    public Path buildPath(RadarDataSet set, int spokes) {
        if (spokes <= 0) {
            return null;
        }
        Path path = new Path();
        boolean first = true;
        for (int i = 0; i < set.getEntryCount(); i++) {
            RadarEntry entry = set.getEntryForIndex(i);
            if (entry == null) {
                continue;
            }
            PointF point = getPosition(entry.getY(), i, spokes);
            if (first) {
                path.moveTo(point.x, point.y);
                first = false;
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (first) {
            return null;
        }
        path.close();
        return path;
    }

    /**
     * Where value lands on spoke index of spokes.
     */
    public PointF getPosition(float value, int index, int spokes) {
        YAxis axis = mChart.getYAxis();
        float range = axis.mAxisRange <= 0f ? 1f : axis.mAxisRange;
        float distance = (value - axis.mAxisMinimum) / range * mChart.getRadius();
        double angle = Math.toRadians(-90.0 + index * 360.0 / spokes);
        PointF center = mChart.getCenterOffsets();
        return new PointF(center.x + (float) (distance * Math.cos(angle)),
                center.y + (float) (distance * Math.sin(angle)));
    }
}
