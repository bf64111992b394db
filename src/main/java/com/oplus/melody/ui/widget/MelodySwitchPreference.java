/*
 * Adds a SwitchCompat to a MelodyJumpPreference row and routes both row taps and switch taps
 * through the switch's own change listener. A single mNotify flag is shared between that listener
 * and setChecked. It lets code-driven state changes bypass the user listener while user changes
 * still reach it.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch row for views built outside a preference screen: title, summary and a switch. Tapping the
 * row toggles the switch; the listener hears every change made by the user.
 */
public class MelodySwitchPreference extends MelodyJumpPreference {
    private final SwitchCompat mSwitch;
    private CompoundButton.OnCheckedChangeListener mListener;
    /**
     * False only while setChecked runs. Everywhere else, switch changes reach mListener.
     */
    private boolean mNotify = true;

    public MelodySwitchPreference(Context context) {
        this(context, null);
    }

    public MelodySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwitch = new SwitchCompat(context);
        addView(mSwitch);
        // The flag is read when the switch reports a change. This works because CompoundButton
        // calls this listener synchronously inside setChecked, while mNotify is still false.
        mSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (mNotify && mListener != null) {
                mListener.onCheckedChanged(button, checked);
            }
        });
        setOnClickListener(v -> {
            // A disabled row ignores taps, and setEnabled disables the switch itself too.
            if (isEnabled()) {
                mSwitch.toggle();
            }
        });
    }

    public void setOnSwitchChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /** Sets the state without telling the listener (the state came from the device, not the user). */
    public void setChecked(boolean checked) {
        // If checked already equals the current state, CompoundButton reports no change, so the
        // listener would not be called anyway.
        mNotify = false;
        mSwitch.setChecked(checked);
        mNotify = true;
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setSwitchSoundEffectsEnabled(boolean enabled) {
        mSwitch.setSoundEffectsEnabled(enabled);
        // Both the row and the switch are changed so that a tap on either follows the same sound
        // setting.
        setSoundEffectsEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
    }

    public View getSwitchView() {
        return mSwitch;
    }
}
