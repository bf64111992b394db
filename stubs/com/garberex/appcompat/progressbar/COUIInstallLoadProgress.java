// Stands in for the vendor UI library's COUIInstallLoadProgress: a button-shaped progress bar with a text
// label ("Downloading 30%") drawn over it.
package com.garberex.appcompat.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import coui.support.appcompat.R;

public class COUIInstallLoadProgress extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;
    private int touchModeHeight = -1;
    private int touchModeWidth = -1;

    public COUIInstallLoadProgress(Context context) {
        this(context, null);
    }

    public COUIInstallLoadProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIInstallLoadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTextColor(getContext().getColor(R.color.coui_install_load_progress_text));
        setClickable(true);
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Height used for the touch area; -1 means the view's own height. */
    public void setTouchModeHeight(int height) {
        this.touchModeHeight = height;
        requestLayout();
    }

    /** Width used for the touch area; -1 means the view's own width. */
    public void setTouchModeWidth(int width) {
        this.touchModeWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = touchModeWidth > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                ? touchModeWidth : getMeasuredWidth();
        int height = touchModeHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                ? touchModeHeight : getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(getContext().getColor(R.color.coui_install_load_progress_track));
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.set(0, 0, getWidth() * (progress / (float) max), getHeight());
        paint.setColor(getContext().getColor(R.color.coui_install_load_progress_fill));
        canvas.drawRoundRect(rect, radius, radius, paint);
        super.onDraw(canvas);
    }
}
