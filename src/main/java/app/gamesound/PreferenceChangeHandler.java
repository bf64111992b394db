/*
 * Dispatches a preference switch change to its owner according to type. Types 0 and 1 delegate to
 * static handlers on the game-mode and vocal-enhance items and return their result. Any other type
 * handles the multi-connection switch here. On a supported device the switch is updated at once;
 * otherwise a non-cancelable confirmation dialog is shown, carrying the requested value. That path
 * always returns true and records that the auto-switch-link dialog should not appear for the
 * device.
 */
package app.gamesound;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.oplus.melody.ui.component.detail.gamemode.GameModeItem;
import com.oplus.melody.ui.component.detail.vocalenhance.VocalEnhanceSwitchItem;

import app.detail.DetailMainViewModel;
import app.helper.MelodyPreferences;
import app.obveto.MultipleConnectionFragment;
import app.obveto.SwitchConfirmDialogFragment;
import app.obveto.SwitchConfirmListener;

// Shared preference change listener; the type selects which owner handles the change.
public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
    /**
     * Owner must match the type: 0 needs a GameModeItem, 1 an DetailMainViewModel, and any other
     * value a MultipleConnectionFragment. A mismatch throws ClassCastException on the first
     * change.
     */
    public final int type;

    /**
     * Stored as Object and cast on each change, so one listener class serves all three kinds of
     * owner.
     */
    public final Object owner;

    public PreferenceChangeHandler(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (this.type) {
            case 0:
                return GameModeItem.handlePreferenceChange((GameModeItem) this.owner, preference, newValue);
            case 1:
                return VocalEnhanceSwitchItem.handlePreferenceChange((DetailMainViewModel) this.owner, preference, newValue);
            default:
                MultipleConnectionFragment multipleConnectionFragment = (MultipleConnectionFragment) this.owner;
                // newValue must be a Boolean; null throws NullPointerException on unboxing, and
                // any other type throws ClassCastException, both before any UI change.
                boolean booleanValue = ((Boolean) newValue).booleanValue();
                if (multipleConnectionFragment.obveToSupported) {
                    multipleConnectionFragment.updateSwitch(booleanValue);
                } else {
                    // If the fragment is detached, getActivity returns null and no dialog appears,
                    // yet the preference below is still written and the change is still accepted.
                    FragmentActivity activity = (AppCompatActivity) multipleConnectionFragment.getActivity();
                    if (activity != null) {
                        FragmentManager manager = activity.getSupportFragmentManager();
                        // Only show the confirmation dialog if it is not already showing
                        if (((DialogFragment) manager.findFragmentByTag("mutli_connect_dialog_tag")) == null) {
                            SwitchConfirmDialogFragment switchConfirmDialogFragment = new SwitchConfirmDialogFragment();
                            switchConfirmDialogFragment.open = booleanValue;
                            switchConfirmDialogFragment.viewModel = new SwitchConfirmListener(multipleConnectionFragment, booleanValue);
                            switchConfirmDialogFragment.show(manager, "mutli_connect_dialog_tag");
                            // Not cancelable, so the back key and touches outside the dialog do
                            // not dismiss it.
                            switchConfirmDialogFragment.setCancelable(false);
                        }
                    }
                }
                // Runs on the supported path, on the dialog path and when no activity was found.
                MelodyPreferences.setShouldShowTurnAutoSwitchLinkOnDialog(multipleConnectionFragment.deviceMac, false);
                // Returning true lets the preference keep the new value at once, even before the
                // dialog is confirmed.
                return true;
        }
    }
}
