/*
 * Draws a transparent rounded rectangle whose only visible part is an outline in a colour taken
 * from the theme.
 */
package drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;

import com.coloros.oppopods.R;

/**
 * Pill-shaped outline behind the "link again" text, in the theme's primary colour.
 */
public class LinkAgainBackground extends GradientDrawable {
    public LinkAgainBackground(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{R.attr.couiColorPrimary});
        // The literal is returned only when the theme does not define couiColorPrimary.
        int color = array.getColor(0, 0xFF2D7DF6);
        array.recycle();
        setShape(RECTANGLE);
        setCornerRadius(14 * density);
        // At density 2.75 the stroke is 2 px, and below density 1 it stays at 1 px so the outline
        // is always drawn.
        setStroke((int) Math.max(1, density), color);
        setColor(0x00000000);
    }
}
