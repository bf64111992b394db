/*
 * Draws a battery outline, its tip, a fill bar in proportion to the level and the level as text to
 * its right, all in density-scaled units. setPower clamps the level to 0–100 and requests a new
 * layout because the text width changes, while setIsCharging only redraws. The fill colour is
 * chosen on every draw, and charging takes priority over a low level.
 */
package com.oplus.iotui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.oppopods.R;

/**
 * Small battery symbol with the level filled in and the percentage beside it; green while
 * charging, red at 20 % or less.
 */
public class BatteryItemView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private int power;
    private boolean charging;

    public BatteryItemView(Context context) {
        this(context, null);
    }

    public BatteryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // The text size uses scaledDensity so it follows the user's font scale, while the shapes
        // use plain density.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPower(int power) {
        this.power = Math.max(0, Math.min(100, power));
        requestLayout();
        invalidate();
    }

    public int getPower() {
        return power;
    }

    public void setIsCharging(boolean charging) {
        this.charging = charging;
        invalidate();
    }

    public boolean isCharging() {
        return charging;
    }

    private String label() {
        return power + "%";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is 24 dp for the symbol, plus the measured text, plus a 4 dp margin; "100%" is
        // wider than "5%", which is why setPower requests a layout.
        int width = (int) (24 * density + paint.measureText(label()) + 4 * density);
        int height = (int) (16 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the 10 dp high body vertically in the view.
        float top = (getHeight() - 10 * density) / 2f;
        float bodyWidth = 18 * density;
        int color = charging ? getContext().getColor(R.color.melody_ui_iot_battery_charging)
                : power <= 20 ? getContext().getColor(R.color.melody_ui_iot_battery_low)
                : getContext().getColor(R.color.melody_ui_iot_battery_normal);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(getContext().getColor(R.color.melody_ui_iot_battery_normal));
        // The body outline runs from 1 dp to 18 dp and is stroked 1 dp wide, always in the normal
        // colour whatever the state.
        rect.set(density, top, bodyWidth, top + 10 * density);
        canvas.drawRoundRect(rect, 2 * density, 2 * density, paint);
        paint.setStyle(Paint.Style.FILL);
        // The tip is a bar 1.5 dp wide and 4 dp high, just to the right of the body.
        rect.set(bodyWidth + density, top + 3 * density, bodyWidth + 2.5f * density, top + 7 * density);
        canvas.drawRect(rect, paint);
        paint.setColor(color);
        // The fill spans the 15 dp inside the outline in proportion to power: at 40 % it is 6 dp
        // wide, from 2 dp to 8 dp.
        float fill = (bodyWidth - 3 * density) * power / 100f;
        rect.set(2 * density, top + density, 2 * density + fill, top + 9 * density);
        canvas.drawRect(rect, paint);
        paint.setColor(getContext().getColor(R.color.melody_ui_iot_text_color_gray));
        // Subtracting half of descent plus ascent centres the text's glyphs on the middle line of
        // the view.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(label(), 24 * density, y, paint);
    }
}
