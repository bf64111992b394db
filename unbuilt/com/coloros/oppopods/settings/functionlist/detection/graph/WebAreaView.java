package com.coloros.oppopods.settings.functionlist.detection.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a polar web: concentric circles plus evenly spaced spokes, sized from the measured width.
 */
public class WebAreaView extends View {
    private Paint paint;
    private int color = 0xFFF7F7F7;
    private float measuredSize;
    private int xAxisCount = 6;
    private float[] webRatios = {0.5f, 0.35f, 0.2f, 0.05f};

    public WebAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WebAreaView(Context context) {
        super(context);
        initPaint();
    }

    public WebAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Keeps the system force-dark mode from recoloring the web.
        setForceDarkAllowed(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The save and restore keep the translate and rotations from leaking into later drawing.
        canvas.save();
        canvas.translate(measuredSize / 2, measuredSize / 2);

        for (int webIndex = 0; webIndex < webRatios.length; webIndex++) {
            // The radius is the ratio times the width. For a width of 400 the radii are 200, 140,
            // 80 and 20, so the 0.5 ring touches the edges.
            canvas.drawCircle(0, 0, measuredSize * webRatios[webIndex], paint);
        }

        final float disparityAngle = 360f / xAxisCount;
        // The starting offset of 30 degrees puts six spokes at 30, 90, 150 and so on, each 60
        // degrees apart.
        canvas.rotate(30);
        for (int i = 0; i < xAxisCount; i++) {
            canvas.drawLine(0, 0, 0, measuredSize / 2, paint);
            canvas.rotate(disparityAngle);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is used, so a non-square view gets a web sized to its width.
        measuredSize = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * The new width shows on the next redraw, since no invalidate happens here.
     */
    public void setWebLineWidth(float lineWidth) {
        paint.setStrokeWidth(lineWidth);
    }

    /**
     * This also needs a later redraw. A count of 0 draws no spokes.
     */
    public void setXAxisCount(int xAxisCount) {
        this.xAxisCount = xAxisCount;
    }
}
