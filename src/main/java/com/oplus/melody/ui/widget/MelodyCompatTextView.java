/*
 * Adds no behaviour of its own. Each constructor forwards unchanged to AppCompatTextView, covering
 * creation in code, inflation from a layout, and inflation with a default style attribute.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view (guide pages, the discovery popup, retry links). It is the AppCompat text
 * view, so tinting and text appearance follow the app theme on every OS version.
 */
public class MelodyCompatTextView extends AppCompatTextView {
    public MelodyCompatTextView(Context context) {
        super(context);
    }

    public MelodyCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelodyCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
