/*
 * Draws pageCount dots in a centred row, the one at currentPage in the highlight colour. The
 * forwarded pager callbacks update scrollState and currentPage through setCurrent, which clamps
 * the page into range and redraws only on a change. setDotsCount changes the count, pulls
 * currentPage back into range and requests a new measure, since the measured width depends on the
 * count.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a pager: one dot per page, the current one highlighted. The pager forwards
 * its callbacks (onPageScrollStateChanged / onPageScrolled / onPageSelected); while scrolling the
 * highlight follows the nearer page.
 */
public class MelodyPageIndicator extends View {
    private static final int DOT_COLOR = 0x4D000000;
    private static final int SELECTED_COLOR = 0xFF2D40E9;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    /**
     * Distance between dot centres; each dot takes one spacing of width.
     */
    private final float dotSpacing;
    private int pageCount;
    private int currentPage;
    /**
     * Last state passed from the pager; 0 means idle, and scroll offsets are ignored then.
     */
    private int scrollState;

    public MelodyPageIndicator(Context context) {
        this(context, null);
    }

    public MelodyPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        this.dotRadius = 3f * density;
        this.dotSpacing = 12f * density;
    }

    /** Number of dots; the current page is kept inside it. */
    public void setDotsCount(int count) {
        this.pageCount = Math.max(0, count);
        // Example: current page 4 with a new count of 3 becomes 2; a count of 0 sets it to 0.
        this.currentPage = Math.min(this.currentPage, Math.max(0, this.pageCount - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public void onPageScrollStateChanged(int state) {
        this.scrollState = state;
    }

    /** While dragging, the nearer page (offset past half way) is highlighted. */
    public void onPageScrolled(int position, float positionOffset) {
        if (this.scrollState != 0) {
            // Example: position 2 with offset 0.6 highlights page 3, while offset 0.4 keeps page
            // 2.
            setCurrent(positionOffset > 0.5f ? position + 1 : position);
        }
    }

    public void onPageSelected(int position) {
        setCurrent(position);
    }

    private void setCurrent(int page) {
        // Without pages the current page is 0.
        int clamped = this.pageCount > 0 ? Math.max(0, Math.min(page, this.pageCount - 1)) : 0;
        if (clamped != this.currentPage) {
            this.currentPage = clamped;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 pages at density 2 give 5 * 24 = 120 px plus padding wide and 6 * 4 = 24 px
        // plus padding tall; resolveSize respects an exact or smaller limit from the parent.
        int width = (int) (this.pageCount * this.dotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (this.dotRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = this.pageCount * this.dotSpacing;
        // Centres the row and starts in the middle of the first spacing cell; a 120 px row in a
        // 120 px view puts dots at 12, 36, 60, 84 and 108.
        float startX = (getWidth() - total) / 2f + this.dotSpacing / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < this.pageCount; i++) {
            this.paint.setColor(i == this.currentPage ? SELECTED_COLOR : DOT_COLOR);
            canvas.drawCircle(startX + i * this.dotSpacing, y, this.dotRadius, this.paint);
        }
    }
}
