/*
 * Click listener that hands every click to MelodyUiJumpSwitchPreference.handleClick, together with
 * the preference it was built with.
 */
package ge;

import android.view.View;

import com.oplus.melody.ui.widget.MelodyUiJumpSwitchPreference;

public final class JumpSwitchClickListener implements View.OnClickListener {

    public final int mode;
    public final MelodyUiJumpSwitchPreference preference;

    public JumpSwitchClickListener(MelodyUiJumpSwitchPreference preference, int mode) {
        this.mode = mode;
        this.preference = preference;
    }

    @Override
    public final void onClick(View rootView) {
        // The switch has only a default branch, so mode never changes what a click does.
        switch (mode) {
            default:
                MelodyUiJumpSwitchPreference.handleClick(preference, rootView);
                return;
        }

    }

}
