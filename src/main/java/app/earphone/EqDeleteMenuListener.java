/*
 * Handles the delete menu item. It gathers the checked custom EQ rows and opens a bottom
 * confirmation dialog whose message carries their count. The positive button deletes them through
 * EqDeleteConfirmListener and the negative button closes the dialog. Nothing opens when the
 * activity is gone, the game-sound mutex dialog is showing, or the fragment's own alert dialog is
 * already up.
 */
package app.earphone;

import android.app.Dialog;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.TwoStatePreference;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.equalizer.CustomEqPreference;

import java.util.ArrayList;

import app.gamesound.GameSoundMutexHelper;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import util.Logger2;

public final class EqDeleteMenuListener implements MenuItem.OnMenuItemClickListener {
    public final CustomEqFragment fragment;

    public EqDeleteMenuListener(CustomEqFragment customEqFragment) {
        this.fragment = customEqFragment;
    }

    @Override  // android.view.MenuItem$OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        CustomEqFragment customEqFragment = this.fragment;
        int[] frequencies = CustomEqFragment.FREQUENCIES;
        FragmentActivity activity = customEqFragment.getActivity();
        // Returns true only when the confirmation dialog was shown; every early exit returns
        // false.
        boolean handled = false;
        if (activity == null) {
            Logger2.log(6, "CustomEqFragment", "onMenuItemClick getActivity null");
        } else {
            GameSoundMutexHelper helper = GameSoundMutexHelper.INSTANCE;
            Dialog mutexDialog = GameSoundMutexHelper.dialog;
            // A null mutex dialog counts as not showing, so the check passes.
            if (mutexDialog != null ? !mutexDialog.isShowing() : true) {
                Dialog dialog = customEqFragment.alertDialog;
                // Stops a second confirmation from stacking on one that is still open.
                if (dialog == null || !dialog.isShowing()) {
                    ArrayList list = new ArrayList<>();
                    for (int i = 0; i < customEqFragment.availableEqLayout.getPreferenceCount(); i++) {
                        if (customEqFragment.availableEqLayout.getPreference(i) instanceof CustomEqPreference) {
                            TwoStatePreference preference = (CustomEqPreference) customEqFragment.availableEqLayout.getPreference(i);
                            if (preference.isChecked()) {
                                list.add(preference);
                            }
                        }
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(customEqFragment.getActivity(), R.style.COUIAlertDialog_Bottom);
                    // The plural uses the number of checked rows, so an empty selection still
                    // shows a message with 0.
                    builder.setMessage(customEqFragment.getResources()
                            .getQuantityString(R.plurals.melody_common_eq_is_confirm_delete, list.size(),
                            Integer.valueOf(list.size())));
                    builder.setPositiveButton(R.string.melody_common_delete, new EqDeleteConfirmListener(customEqFragment, list));
                    builder.setNegativeButton(R.string.melody_ui_common_cancel, new EqDialogClickListener(customEqFragment, 0));
                    // Stored so that EqDialogClickListener type 0 can dismiss it and the check
                    // above can see that it is open.
                    customEqFragment.alertDialog = builder.show();
                    handled = true;
                }
            }
        }
        return handled;
    }
}
