// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.renderer.RadarChartRenderer;

/**
 * A radar (spider) chart drawn from its RadarData: one polygon per visible data set, the web
 * (spokes and rings) when enabled, the X labels outside the polygon, and the no-data text when
 * there is no data.
 */
public class RadarChart extends View {
    private RadarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis();
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    protected RadarChartRenderer mRenderer;
    private final Paint mWebPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawWeb = true;
    private boolean mTouchEnabled = true;
    private String mNoDataText = "No chart data available.";

    public RadarChart(Context context) {
        super(context);
        init();
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor; subclasses may install another renderer after super.init().
     */
    protected void init() {
        mRenderer = new RadarChartRenderer(this);
        mWebPaint.setStyle(Paint.Style.STROKE);
        mWebPaint.setColor(0x7f7a7a7a);
        mWebPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public RadarData getData() {
        return mData;
    }

    /**
     * Takes the data, sets the Y range from it (unless the axis has custom bounds) and redraws.
     */
    public void setData(RadarData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
            mYAxis.calculate(mData.getYMin(), mData.getYMax());
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    /**
     * The legend is kept only as settings: this stub never draws it, unlike MPAndroidChart, whose
     * radar chart draws an enabled legend.
     */
    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public RadarChartRenderer getRenderer() {
        return mRenderer;
    }

    public void setDrawWeb(boolean enabled) {
        mDrawWeb = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public PointF getCenterOffsets() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        return new PointF(left + width / 2f, top + height / 2f);
    }

    /**
     * The outer radius: half the smaller content side, less the room of the X labels.
     */
    public float getRadius() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float labelRoom = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() && mXAxis.getValueFormatter() != null ? mXAxis.getTextSize() * 1.5f : 0f;
        return Math.max(0f, Math.min(width, height) / 2f - labelRoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSetCount() == 0) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                PointF center = getCenterOffsets();
                mTextPaint.setColor(mXAxis.getTextColor());
                mTextPaint.setTextSize(mXAxis.getTextSize());
                canvas.drawText(mNoDataText, center.x, center.y, mTextPaint);
            }
            return;
        }
        int spokes = mData.getMaxEntryCount();
        if (mDrawWeb) {
            drawWeb(canvas, spokes);
        }
        // Only the web, the polygons and the X labels are drawn here; MPAndroidChart's radar chart
        // also draws entry values, Y-axis labels, highlights and markers, which this stub never
        // does.
        mRenderer.drawData(canvas);
        drawXLabels(canvas, spokes);
        if (mDescription != null && mDescription.isEnabled() && !TextUtils.isEmpty(mDescription.getText())) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(mDescription.getTextSize());
            // Drawn centred near the bottom edge, unlike MPAndroidChart, which by default draws
            // the description right-aligned in the bottom-right corner.
            canvas.drawText(mDescription.getText(), getWidth() / 2f, getHeight() - getPaddingBottom() - mDescription.getTextSize(), mTextPaint);
        }
    }

    private void drawWeb(Canvas canvas, int spokes) {
        PointF center = getCenterOffsets();
        float top = mYAxis.mAxisMaximum;
        for (int i = 0; i < spokes; i++) {
            PointF outer = mRenderer.getPosition(top, i, spokes);
            canvas.drawLine(center.x, center.y, outer.x, outer.y, mWebPaint);
        }
        int rings = mYAxis.getLabelCount();
        for (int ring = 1; ring <= rings; ring++) {
            float value = mYAxis.mAxisMinimum + mYAxis.mAxisRange * ring / rings;
            for (int i = 0; i < spokes; i++) {
                PointF a = mRenderer.getPosition(value, i, spokes);
                PointF b = mRenderer.getPosition(value, (i + 1) % spokes, spokes);
                canvas.drawLine(a.x, a.y, b.x, b.y, mWebPaint);
            }
        }
    }

    private void drawXLabels(Canvas canvas, int spokes) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled() || mXAxis.getValueFormatter() == null) {
            return;
        }
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextSize(mXAxis.getTextSize());
        float labelValue = mYAxis.mAxisMaximum + mYAxis.mAxisRange * (mXAxis.getTextSize() / Math.max(1f, getRadius()));
        for (int i = 0; i < spokes; i++) {
            String label = mXAxis.getValueFormatter().getAxisLabel(i);
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            PointF point = mRenderer.getPosition(labelValue, i, spokes);
            canvas.drawText(label, point.x, point.y + mXAxis.getTextSize() / 2f, mTextPaint);
        }
    }
}
