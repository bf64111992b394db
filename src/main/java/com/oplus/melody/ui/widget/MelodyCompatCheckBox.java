/*
 * Adds nothing to the base check box. Its three constructors only pass their arguments up, so it
 * can be created in code or inflated from layouts, with or without a default style.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.checkbox.COUICheckBox;

/**
 * The app's three-state check box (none / part / all selected), used as the select-all box and the
 * row boxes of multi-select lists.
 */
public class MelodyCompatCheckBox extends COUICheckBox {
    public MelodyCompatCheckBox(Context context) {
        super(context);
    }

    public MelodyCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelodyCompatCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
