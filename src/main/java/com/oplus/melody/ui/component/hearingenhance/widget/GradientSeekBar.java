/*
 * A custom-drawn horizontal slider. onMeasure sizes it to the thumb's diameter plus padding;
 * onDraw paints the track, a gradient fill up to the thumb and a shadowed white thumb;
 * onTouchEvent turns a touch x into a progress value. The track starts and ends thumbRadius inside
 * the padding, so the thumb stays inside the view at both ends. Every change, from code or touch,
 * goes through setProgressInternal, which clamps the value, redraws and notifies the one listener.
 */
package com.oplus.melody.ui.component.hearingenhance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The level slider of the golden hearing tone test: a rounded track filled with a gradient up to
 * the thumb. progress runs from 0 to maxProgress (a float, so a drag moves smoothly; the listener
 * maps it to its steps).
 */
public class GradientSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(GradientSeekBar seekBar, float progress, boolean fromUser);
    }

    private static final int START_COLOR = 0xFF8FC1FF;
    private static final int END_COLOR = 0xFF2E7DFF;
    private static final int TRACK_COLOR = 0x33000000;

    /**
     * Only setProgressAndMax keeps this at least 1, and onDraw divides progress by it.
     */
    public float maxProgress = 100f;
    private float progress;
    private OnProgressChangedListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float trackHeight;
    private final float thumbRadius;

    public GradientSeekBar(Context context) {
        this(context, null);
    }

    public GradientSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackHeight = 8f * density;
        thumbRadius = 12f * density;
        trackPaint.setColor(TRACK_COLOR);
        thumbPaint.setColor(0xFFFFFFFF);
        thumbPaint.setShadowLayer(2f * density, 0f, density, 0x40000000);
        // Hardware rendering has not always drawn shadow layers on shapes, so the view uses a
        // software layer for the thumb's shadow.
        setLayerType(LAYER_TYPE_SOFTWARE, thumbPaint);
    }

    public void setOnSeekBarChangeListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Sets the range first, then the position (kept inside 0..max); the listener hears it with
     * fromUser false.
     */
    public void setProgressAndMax(int progress, int max) {
        // A max of 0 or below becomes 1, and a progress above max is clamped: (150, 100) gives 100
        // of 100.
        this.maxProgress = Math.max(1, max);
        setProgressInternal(progress, false);
    }

    private void setProgressInternal(float value, boolean fromUser) {
        float clamped = Math.max(0f, Math.min(maxProgress, value));
        // An unchanged value set from code only redraws, so setProgressAndMax(0, max) on a new bar
        // notifies nothing. A drag always notifies, even at the same value, for example while the
        // thumb is held past the track end.
        if (clamped == progress && !fromUser) {
            invalidate();
            return;
        }
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // trackHeight is left out because the thumb is taller; at density 3 the height is 72 px
        // plus padding.
        int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = trackStart();
        float end = trackEnd();
        if (end <= start) {
            return;
        }
        float centerY = getHeight() / 2f;
        float radius = trackHeight / 2f;
        rect.set(start, centerY - radius, end, centerY + radius);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // With progress 25 of 100 on a track from 36 to 1044, the thumb sits at 36 + 1008 * 0.25 =
        // 288.
        float thumbX = start + (end - start) * (progress / maxProgress);
        rect.set(start, centerY - radius, thumbX, centerY + radius);
        // The gradient spans the whole track rather than just the fill, so the color at the fill's
        // end depends on where the thumb is; a new shader is built on every draw.
        progressPaint.setShader(new LinearGradient(start, 0f, end, 0f, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once it has started here.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float start = trackStart();
                float end = trackEnd();
                if (end > start) {
                    // A touch left of the track start gives a negative value and one past the end
                    // exceeds max; setProgressInternal clamps both.
                    setProgressInternal((event.getX() - start) / (end - start) * maxProgress, true);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
