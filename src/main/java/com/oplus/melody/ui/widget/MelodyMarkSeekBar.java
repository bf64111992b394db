/*
 * Adds three things to the COUI seek bar. It draws a dot at every step position, beneath the bar
 * itself. It keeps a content description of progress plus mRangeOffset, refreshed on each
 * setProgress and offset change. With a damping other than 1 it also turns drags into progress
 * counted from the touch-down point, scaled by the damping, while down, up and cancel still go to
 * the base class.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garberex.appcompat.seekbar.COUISeekBar;

/**
 * Seek bar with a mark at every step (for small ranges such as the bass engine level). The bar
 * runs from 0 to max; rangeOffset is the value of step 0, so the content description shows the real
 * level. moveDamping slows a drag down (1 = follows the finger).
 */
public class MelodyMarkSeekBar extends COUISeekBar {
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRangeOffset;
    private float mMoveDamping = 1.0f;
    private float mDownX;
    private int mDownProgress;

    public MelodyMarkSeekBar(Context context) {
        this(context, null);
    }

    public MelodyMarkSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setColor(0x4D000000);
    }

    public void setRangeOffset(int rangeOffset) {
        mRangeOffset = rangeOffset;
        updateDescription();
    }

    public int getRangeOffset() {
        return mRangeOffset;
    }

    public void setMoveDamping(float moveDamping) {
        // Zero or negative values fall back to 1, which turns the damped drag off and keeps the
        // division in onTouchEvent away from zero.
        mMoveDamping = moveDamping <= 0 ? 1.0f : moveDamping;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        updateDescription();
    }

    private void updateDescription() {
        // Example: progress 3 with offset -5 reads "-2".
        setContentDescription(String.valueOf(getProgress() + mRangeOffset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Damping 1 or an empty range leaves touch handling entirely to the base class.
        if (mMoveDamping == 1.0f || getMax() <= 0) {
            return super.onTouchEvent(event);
        }
        // Only the track between the paddings counts as drag distance.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownProgress = getProgress();
                break;
            case MotionEvent.ACTION_MOVE:
                if (width > 0) {
                    float delta = (event.getX() - mDownX) / mMoveDamping;
                    // Example: max 10, a 500 px track, damping 2 and a 100 px drag give delta 50,
                    // then 50 * 10 / 500 = 1 step above the progress at touch down; the result is
                    // clamped to 0..max.
                    int progress = mDownProgress + Math.round(delta * getMax() / width);
                    setProgress(Math.max(0, Math.min(getMax(), progress)));
                }
                // Moves are consumed here so the base class does not also move the thumb to the
                // finger.
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int max = getMax();
        if (max > 0) {
            float left = getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float centerY = getHeight() / 2.0f;
            float radius = getResources().getDisplayMetrics().density * 2;
            // Draws max + 1 dots from the left end to the right end of the track; for max 4 they
            // sit at 0, 1/4, 1/2, 3/4 and the full width.
            for (int i = 0; i <= max; i++) {
                canvas.drawCircle(left + width * i / max, centerY, radius, mMarkPaint);
            }
        }
        // Called after the marks so the bar and thumb are drawn over them.
        super.onDraw(canvas);
    }
}
