// Stands in for the vendor UI library's COUIToolbar (an androidx Toolbar that can centre its title).
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean titleCenterStyle;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** With {@code true} the title is drawn centred across the toolbar. */
    public void setIsTitleCenterStyle(boolean center) {
        this.titleCenterStyle = center;
        requestLayout();
    }

    public boolean getIsTitleCenterStyle() {
        return titleCenterStyle;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!titleCenterStyle) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText() != null
                    && ((TextView) child).getText().equals(getTitle())) {
                int width = child.getMeasuredWidth();
                int left = (getWidth() - width) / 2;
                child.layout(left, child.getTop(), left + width, child.getBottom());
                ((TextView) child).setGravity(Gravity.CENTER);
            }
        }
    }
}
