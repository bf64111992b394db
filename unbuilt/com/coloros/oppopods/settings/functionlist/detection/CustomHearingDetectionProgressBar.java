package com.coloros.oppopods.settings.functionlist.detection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.oppopods.R;

public class CustomHearingDetectionProgressBar extends View {
    private static final int STEP_COUNT = 12;
    private static final int GROUP_SIZE = 6;

    private Paint activePaint;

    private Paint inactivePaint;

    private float cornerRadius;
    private float dotWidth;
    private float dotHeight;
    private float dotSpacing;
    private float viewWidth;
    private float groupGap;

    private int progress;

    public CustomHearingDetectionProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CustomHearingDetectionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomHearingDetectionProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        setForceDarkAllowed(false);

        activePaint = new Paint();
        activePaint.setAntiAlias(true);
        activePaint.setColor(getContext().getColor(R.color.bar_active_color));
        activePaint.setStyle(Paint.Style.FILL);

        inactivePaint = new Paint();
        inactivePaint.setAntiAlias(true);
        inactivePaint.setColor(getContext().getColor(R.color.bar_inactive_color));
        inactivePaint.setStyle(Paint.Style.FILL);

        cornerRadius = getContext().getResources().getDimension(R.dimen.bar_corner_radius);
        dotWidth = getContext().getResources().getDimension(R.dimen.bar_dot_width);
        dotHeight = getContext().getResources().getDimension(R.dimen.bar_dot_height);
        dotSpacing = getContext().getResources().getDimension(R.dimen.bar_dot_spacing);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float currentLeft = 0;

        for (int i = 0; i < STEP_COUNT; i++) {
            if (i < progress) {
                canvas.drawRoundRect(currentLeft, 0, currentLeft + dotWidth, dotHeight, cornerRadius, cornerRadius, activePaint);
            } else {
                canvas.drawRoundRect(currentLeft, 0, currentLeft + dotWidth, dotHeight, cornerRadius, cornerRadius, inactivePaint);
            }

            currentLeft += dotWidth;
            if (i == GROUP_SIZE - 1) {
                currentLeft += groupGap;
            } else {
                currentLeft += dotSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The width left over after the bars and regular gaps separates the two groups
        groupGap = viewWidth - (dotWidth * STEP_COUNT) - (dotSpacing * (STEP_COUNT - 2));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
