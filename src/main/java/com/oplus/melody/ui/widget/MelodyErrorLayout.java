package com.oplus.melody.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Area shown instead of a page's content when its data could not be loaded; a tap on it retries
 * through the listener the page sets (setOnClickListener).
 */
public class MelodyErrorLayout extends FrameLayout {
    public MelodyErrorLayout(Context context) {
        super(context);
        setClickable(true);
    }

    public MelodyErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
