/*
 * Draws a row of rounded bars, centred horizontally at the top of the view. The first progress
 * bars use the theme's primary color and the rest use a second color from resources. Sizes come
 * from dimension resources read once in the constructor, and the width is captured in onMeasure.
 * setPointNum and setProgress redraw the view after each change.
 */
package com.oplus.melody.ui.component.control.guide.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.oppopods.R;

import theme.AttrColorUtils;

public class WelleVelIndicator extends View {
    public int pointNum = 0;
    public int progress;
    public float itemWidth;
    public float itemHeight;
    public float spaceWidth;
    public float cornerRadius;

    public Paint activePaint;
    public Paint inactivePaint;

    public int viewWidth;

    public WelleVelIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Opting out of force dark keeps both paint colors as chosen when dark mode is on.
        setForceDarkAllowed(false);
        activePaint = new Paint();
        activePaint.setAntiAlias(true);
        //noinspection ResourceType
        activePaint.setColor(AttrColorUtils.getAttrColor(getContext(), R.attr.couiColorPrimary));
        activePaint.setStyle(Paint.Style.FILL);
        inactivePaint = new Paint();
        inactivePaint.setAntiAlias(true);
        inactivePaint.setColor(getContext().getColor(R.color.melody_ui_hearing_enhancement_detecting_progress_bg));
        inactivePaint.setStyle(Paint.Style.FILL);

        cornerRadius = getContext().getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_progress_corner);
        itemWidth = getContext().getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_progress_item_width);
        itemHeight = getContext().getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_progress_item_height);
        spaceWidth = getContext().getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_progress_space_width);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the row: the bar widths plus the gaps between them are subtracted from the view
        // width, and the rest is halved. For width 300, bar 20, gap 10 and three bars, the start
        // is (300 - 60 - 20) / 2 = 110, giving bars at 110, 140 and 170.
        float startX = (viewWidth - itemWidth * pointNum - spaceWidth * (pointNum - 1)) / 2;
        for (int i = 0; i < pointNum; i++) {
            // 选中的点

            if (i < progress) {
                // A progress of 0 leaves every bar inactive. A progress equal to or above pointNum
                // fills them all.
                canvas.drawRoundRect(startX, 0, startX + itemWidth, itemHeight, cornerRadius, cornerRadius, activePaint);
            } else {
                // 画未选中的点
                canvas.drawRoundRect(startX, 0, startX + itemWidth, itemHeight, cornerRadius, cornerRadius, inactivePaint);
            }
            startX = startX + itemWidth + spaceWidth;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec size is kept, so the centring in onDraw follows the width given by the
        // parent. Before the first measure pass it is 0.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

}
