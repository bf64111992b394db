/*
 * The jump listener is kept in a field and read only at tap time by handleClick, so it can be set
 * before or after the row is bound. handleClick chooses between that listener and the preference's
 * own performClick.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUISwitchWithDividerPreference;

import ge.JumpSwitchClickListener;

/**
 * A switch row whose text part opens a screen: the switch toggles the function, a tap elsewhere on
 * the row runs the jump listener (or the preference click when none is set).
 */
public class MelodyUiJumpSwitchPreference extends COUISwitchWithDividerPreference {
    private View.OnClickListener mJumpListener;

    public MelodyUiJumpSwitchPreference(Context context) {
        this(context, null);
    }

    public MelodyUiJumpSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The switch state is not written to stored preferences; the owner sets it.
        setPersistent(false);
    }

    public void setOnJumpClickListener(View.OnClickListener listener) {
        mJumpListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // This is set after super so it replaces any row listener installed during binding. It
        // runs on every bind, so recycled views get it again.
        holder.itemView.setOnClickListener(new JumpSwitchClickListener(this, 0));
    }

    /** The row (not the switch) was tapped. */
    public static void handleClick(MelodyUiJumpSwitchPreference preference, View view) {
        // A disabled row swallows row taps completely.
        if (!preference.isEnabled()) {
            return;
        }
        if (preference.mJumpListener != null) {
            preference.mJumpListener.onClick(view);
        } else {
            // Without a jump listener, the row falls back to the preference's regular click
            // handling.
            preference.performClick();
        }
    }
}
