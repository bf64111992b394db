// Stands in for the vendor UI library's COUIPageIndicator: a row of dots, one per page, with the current
// page's dot highlighted; follows a pager through the onPage* calls and reports dot clicks.
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import coui.support.appcompat.R;

public class COUIPageIndicator extends View {
    /** Told which dot was tapped. */
    public interface OnIndicatorDotClickListener {
        void onClick(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float dotSpacing;
    private int dotsCount;
    private int currentPosition;
    private float offset;
    private OnIndicatorDotClickListener dotClickListener;

    public COUIPageIndicator(Context context) {
        this(context, null);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotSize = 6 * density;
        dotSpacing = 8 * density;
    }

    public void setDotsCount(int count) {
        dotsCount = Math.max(0, count);
        if (currentPosition >= dotsCount) {
            currentPosition = Math.max(0, dotsCount - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getDotsCount() {
        return dotsCount;
    }

    public void setCurrentPosition(int position) {
        currentPosition = Math.max(0, Math.min(position, dotsCount - 1));
        offset = 0f;
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnDotClickListener(OnIndicatorDotClickListener listener) {
        this.dotClickListener = listener;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        offset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        setCurrentPosition(position);
    }

    public void onPageScrollStateChanged(int state) {
        if (state == 0) {
            offset = 0f;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (dotsCount * dotSize + Math.max(0, dotsCount - 1) * dotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float dotCenterX(int index) {
        float total = dotsCount * dotSize + Math.max(0, dotsCount - 1) * dotSpacing;
        float start = (getWidth() - total) / 2f;
        return start + index * (dotSize + dotSpacing) + dotSize / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = dotSize / 2f;
        paint.setColor(getContext().getColor(R.color.coui_page_indicator_dot_color));
        for (int i = 0; i < dotsCount; i++) {
            canvas.drawCircle(dotCenterX(i), cy, r, paint);
        }
        if (dotsCount > 0) {
            float x = dotCenterX(currentPosition);
            if (offset > 0f && currentPosition + 1 < dotsCount) {
                x += (dotCenterX(currentPosition + 1) - x) * offset;
            }
            paint.setColor(getContext().getColor(R.color.coui_page_indicator_dot_selected_color));
            canvas.drawCircle(x, cy, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dotClickListener == null || dotsCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            for (int i = 0; i < dotsCount; i++) {
                if (Math.abs(event.getX() - dotCenterX(i)) <= dotSize / 2f + touchSlop) {
                    dotClickListener.onClick(i);
                    performClick();
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
