/*
 * Adds no behaviour to the base rotate view. The three constructors only forward, covering
 * creation in code and inflation from layouts, with or without a default style attribute.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.rotateview.COUIRotateView;

/**
 * The app's expand/collapse arrow (filter and summary indicators).
 */
public class MelodyCompatRotateView extends COUIRotateView {
    public MelodyCompatRotateView(Context context) {
        super(context);
    }

    public MelodyCompatRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelodyCompatRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
