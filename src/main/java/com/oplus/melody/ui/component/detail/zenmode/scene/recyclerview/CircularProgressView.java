/*
 * Draws a ring in two passes each frame: first the full circle in a translucent paint, then the
 * progress arc over it in the theme's primary color with round caps. setProgress stores a clamped
 * value and requests a redraw only when that value changes; onDraw derives the sweep angle from
 * it.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.oppopods.R;

import theme.DarkModeUtils;

/**
 * Download progress ring of a zen scene: a faint full track and an arc from 12 o'clock, clockwise,
 * covering progress percent (0..100) of the circle.
 */
public class CircularProgressView extends View {
    private static final int MAX_PROGRESS = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 3 dp converted to pixels, e.g. 9 px on a screen of density 3.
        float strokeWidth = 3 * getResources().getDisplayMetrics().density;
        int color = DarkModeUtils.getAttrColor(context, R.attr.couiColorPrimary);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(color);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(color);
        // The track uses the arc's color at alpha 0x33 (51 of 255, about 20%); setAlpha must come
        // after setColor, because setColor replaces the alpha.
        trackPaint.setAlpha(0x33);
    }

    public int getProgress() {
        return progress;
    }

    /** Values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        // E.g. 150 becomes 100 and -5 becomes 0.
        int clamped = Math.max(0, Math.min(MAX_PROGRESS, progress));
        // An unchanged value skips invalidate, so pushing the same progress repeatedly causes no
        // redraws.
        if (clamped != this.progress) {
            this.progress = clamped;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke width, because the stroke is centered on the oval's
        // edge and would otherwise be clipped at the padded bounds.
        float inset = progressPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // A start angle of -90 is 12 o'clock, and the sweep is 360 * progress / 100 in float; e.g.
        // 25 gives 90 degrees, ending at 3 o'clock.
        canvas.drawArc(bounds, -90, 360f * progress / MAX_PROGRESS, false, progressPaint);
    }
}
