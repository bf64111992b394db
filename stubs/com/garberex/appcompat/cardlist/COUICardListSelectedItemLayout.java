// Stands in for the vendor UI library's COUICardListSelectedItemLayout: a card row (vertical LinearLayout)
// that can briefly show its pressed/selected highlight.
package com.garberex.appcompat.cardlist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUICardListSelectedItemLayout extends LinearLayout {
    private static final long HIGHLIGHT_DURATION = 200L;
    private static final int HIGHLIGHT_ALPHA = 0x20;

    private ValueAnimator highlightAnimator;
    private int highlightAlpha;

    public COUICardListSelectedItemLayout(Context context) {
        this(context, null);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** Fades the selected highlight in. */
    public void startSelectedAnimation() {
        animateHighlight(HIGHLIGHT_ALPHA);
    }

    /** Fades the selected highlight out again. */
    public void endSelectedAnimation() {
        animateHighlight(0);
    }

    private void animateHighlight(int target) {
        if (highlightAnimator != null) {
            highlightAnimator.cancel();
        }
        highlightAnimator = ValueAnimator.ofInt(highlightAlpha, target);
        highlightAnimator.setDuration(HIGHLIGHT_DURATION);
        highlightAnimator.addUpdateListener(a -> {
            highlightAlpha = (int) a.getAnimatedValue();
            Drawable fg = getForeground();
            if (fg == null) {
                fg = new android.graphics.drawable.ColorDrawable(0xFF000000);
                fg.setAlpha(highlightAlpha);
                setForeground(fg);
            } else {
                fg.setAlpha(highlightAlpha);
            }
            invalidate();
        });
        highlightAnimator.start();
    }
}
