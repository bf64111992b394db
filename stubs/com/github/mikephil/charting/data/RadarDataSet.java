// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * The polygon of one curve: outline colour and width, optional fill colour and alpha.
 */
public class RadarDataSet extends DataSet<RadarEntry> {
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private float mLineWidth = 2.5f;
    private boolean mDrawFilled;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        super(entries, label);
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    /**
     * Width in dp, kept between 0.2 and 10 like the original.
     */
    public void setLineWidth(float width) {
        mLineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }
}
