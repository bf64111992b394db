/*
 * A plain row that is never saved to preferences; its click handling and visibility are left to
 * the screen that holds it.
 */
package com.oplus.melody.ui.component.detail.equalizer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.coloros.oppopods.R;

/**
 * The "add custom EQ" row at the end of the custom EQ group (key key_equalizer_add_custom); the
 * equalizer screen opens the adjust dialog on its click and hides it when the custom EQs reach the
 * limit.
 */
public class AddCustomEqPreference extends Preference {
    public AddCustomEqPreference(Context context) {
        this(context, null);
    }

    public AddCustomEqPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);
        // A title set through XML attributes is kept; the default string is used only when no
        // title was given.
        if (getTitle() == null) {
            setTitle(R.string.melody_ui_equalizer_custom_add);
        }
    }
}
