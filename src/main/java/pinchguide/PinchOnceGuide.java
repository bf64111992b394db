/*
 * Shows a preference click as an alert whose title comes from titleRes and whose message is the
 * clicked preference's current summary. The OK button has no listener, so it only closes the
 * dialog. CLICK_LISTENER is one shared instance; other titles need their own instance.
 */
package pinchguide;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.coloros.oppopods.R;

/**
 * Click on a pinch row of the ear-control page: a short guide naming the gesture (titleRes) and,
 * as the row's summary says, what it does. CLICK_LISTENER is the "pinch once" row;
 * gestureguide.PinchTwiceGuide holds the "pinch twice" one.
 */
public final class PinchOnceGuide implements Preference.OnPreferenceClickListener {
    public static final PinchOnceGuide CLICK_LISTENER = new PinchOnceGuide(R.string.melody_ui_function_guide_pinch_once_title);

    public final int titleRes;

    public PinchOnceGuide(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(preference.getContext())
                .setTitle(titleRes)
                .setMessage(preference.getSummary())
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // Returning true marks the click as handled.
        return true;
    }
}
