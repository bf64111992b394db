/*
 * Ties the button's alpha to its enabled state: full when enabled and 0.3 when disabled, applied
 * at construction and on every setEnabled call.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's filled button. A disabled button is drawn dimmed, so a step that waits for
 * something (for example an earbud being worn) shows it cannot go on yet.
 */
public class MelodyCompatButton extends AppCompatButton {
    private static final float DISABLED_ALPHA = 0.3f;

    public MelodyCompatButton(Context context) {
        super(context);
        // Applied in each constructor, so a button that starts disabled, for example from its
        // layout, is dimmed before any setEnabled call.
        applyEnabledAlpha(isEnabled());
    }

    public MelodyCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyEnabledAlpha(isEnabled());
    }

    public MelodyCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyEnabledAlpha(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyEnabledAlpha(enabled);
    }

    private void applyEnabledAlpha(boolean enabled) {
        // Any alpha set elsewhere is overwritten on the next setEnabled call.
        setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
    }
}
