// Stands in for the vendor UI library's COUIButtonBarLayout: the row of dialog/panel buttons
// (android.R.id.button1..3), with the vertical spacing setters the panels call.
package com.garberex.appcompat.buttonBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class COUIButtonBarLayout extends LinearLayout {
    private int verButDividerVerMargin;
    private int verButVerPadding;
    private int verPaddingBottom;
    private int verButPaddingOffset;

    public COUIButtonBarLayout(Context context) {
        this(context, null);
    }

    public COUIButtonBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIButtonBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /** Space above the button row (the divider's vertical margin). */
    public void setVerButDividerVerMargin(int margin) {
        verButDividerVerMargin = margin;
        applySpacing();
    }

    /** Vertical padding inside each button. */
    public void setVerButVerPadding(int padding) {
        verButVerPadding = padding;
        applySpacing();
    }

    /** Padding below the button row. */
    public void setVerPaddingBottom(int padding) {
        verPaddingBottom = padding;
        applySpacing();
    }

    /** Extra vertical offset added to each button's padding. */
    public void setVerButPaddingOffset(int offset) {
        verButPaddingOffset = offset;
        applySpacing();
    }

    private void applySpacing() {
        setPadding(getPaddingLeft(), verButDividerVerMargin, getPaddingRight(), verPaddingBottom);
        int vertical = verButVerPadding + verButPaddingOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPadding(child.getPaddingLeft(), vertical, child.getPaddingRight(), vertical);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof LayoutParams && ((LayoutParams) lp).weight == 0f) {
            ((LayoutParams) lp).weight = 1f;
            ((LayoutParams) lp).width = 0;
        }
    }
}
