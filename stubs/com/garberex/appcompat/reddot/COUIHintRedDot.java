// Stands in for the vendor UI library's COUIHintRedDot: a small red dot, or a red pill with a number or
// short text inside.
package com.garberex.appcompat.reddot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import coui.support.appcompat.R;

public class COUIHintRedDot extends View {
    public static final int POINT_ONLY_MODE = 0;
    public static final int POINT_WITH_NUM_MODE = 1;
    public static final int POINT_WITH_TEXT_MODE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int pointMode = POINT_ONLY_MODE;
    private int pointNumber;
    private String pointText;

    public COUIHintRedDot(Context context) {
        this(context, null);
    }

    public COUIHintRedDot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIHintRedDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPointMode(int mode) {
        this.pointMode = mode;
        requestLayout();
        invalidate();
    }

    public int getPointMode() {
        return pointMode;
    }

    public void setPointNumber(int number) {
        this.pointNumber = number;
        requestLayout();
        invalidate();
    }

    public void setPointText(String text) {
        this.pointText = text;
        requestLayout();
        invalidate();
    }

    private String label() {
        if (pointMode == POINT_WITH_NUM_MODE) {
            return pointNumber > 99 ? "99+" : String.valueOf(pointNumber);
        }
        if (pointMode == POINT_WITH_TEXT_MODE && !TextUtils.isEmpty(pointText)) {
            return pointText;
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        String label = label();
        int height = (int) ((label == null ? 6 : 16) * density);
        int width = label == null ? height : Math.max(height, (int) (paint.measureText(label) + 10 * density));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(getContext().getColor(R.color.coui_hint_red_dot_color));
        canvas.drawRoundRect(rect, radius, radius, paint);
        String label = label();
        if (label != null) {
            paint.setColor(0xFFFFFFFF);
            float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(label, getWidth() / 2f, y, paint);
        }
    }
}
