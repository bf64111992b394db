/*
 * Stops a single-choice row from being unchecked by a repeat tap and keeps its checked state out
 * of stored preferences.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.COUIMarkPreference;

/**
 * One choice of a single-choice list. A tap on a checked row keeps it checked; the change listener
 * of the owner unchecks the other rows.
 */
public class MelodyRadioPreference extends COUIMarkPreference {
    public MelodyRadioPreference(Context context) {
        this(context, null);
    }

    public MelodyRadioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The owner decides the checked state, so nothing is saved for this row.
        setPersistent(false);
    }

    @Override
    protected void onClick() {
        // Returning before super.onClick means a tap on the already checked row does nothing at
        // all.
        if (isChecked()) {
            return;
        }
        super.onClick();
    }
}
