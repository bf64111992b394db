/*
 * Drives the select-all checkbox of the custom EQ edit screen. It acts only when the fragment's
 * editMode is 2 and selectAllListening is set. State 2 checks every CustomEqPreference row in
 * availableEqLayout, puts a count in the toolbar title and enables the delete menu item. State 0
 * unchecks those rows, restores the plain select title and disables delete. Any other state leaves
 * everything as it is.
 */
package app.earphone;

import androidx.preference.CheckBoxPreference;

import com.coloros.oppopods.R;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.oplus.melody.ui.component.detail.equalizer.CustomEqPreference;
import com.oplus.melody.ui.widget.MelodyBassEngineSeekBarPreference;

/**
 * Holds the fragment whose edit-mode fields, layout, toolbar and menu item it reads and changes.
 */
public final class BassEngineCheckListener implements COUICheckBox.OnStateChangeListener, MelodyBassEngineSeekBarPreference.BassEngineSeekBarListener {
    public final CustomEqFragment fragment;

    public BassEngineCheckListener(CustomEqFragment customEqFragment) {
        this.fragment = customEqFragment;
    }

    @Override
    public void onStateChanged(COUICheckBox checkBox, int state) {
        CustomEqFragment customEqFragment = this.fragment;
        // Outside this edit mode, or while selectAllListening is off, a checkbox change does
        // nothing, so setting the box from code can be silenced.
        if (customEqFragment.editMode == 2 && customEqFragment.selectAllListening) {
            if (state == 2) {
                // Only CustomEqPreference rows are checked; other preferences in the layout are
                // skipped by the instanceof test.
                for (int index = 0; index < customEqFragment.availableEqLayout.getPreferenceCount(); index++) {
                    if (customEqFragment.availableEqLayout.getPreference(index) instanceof CustomEqPreference) {
                        ((CheckBoxPreference) customEqFragment.availableEqLayout.getPreference(index)).setChecked(true);
                    }
                }
                // An empty layout gets the plain select title instead of a count.
                if (customEqFragment.availableEqLayout.getPreferenceCount() == 0) {
                    customEqFragment.toolbarTitle.setText(customEqFragment.getString(R.string.melody_ui_equalizer_custom_edit_select_title));
                } else {
                    // The count is the layout size minus one. With four preferences the plural
                    // string is built with quantity 3 and shows 3.
                    int count = customEqFragment.availableEqLayout.getPreferenceCount() - 1;
                    customEqFragment.toolbarTitle.setText(customEqFragment.getResources().getQuantityString(R.plurals.melody_ui_hearing_enhancement_choose_item_num_new, count, Integer.valueOf(count)));
                }
                customEqFragment.deleteMenuItem.setEnabled(true);
                return;
            } else if (state == 0) {
                for (int index = 0; index < customEqFragment.availableEqLayout.getPreferenceCount(); index++) {
                    if (customEqFragment.availableEqLayout.getPreference(index) instanceof CustomEqPreference) {
                        ((CheckBoxPreference) customEqFragment.availableEqLayout.getPreference(index)).setChecked(false);
                    }
                }
                customEqFragment.toolbarTitle.setText(customEqFragment.getString(R.string.melody_ui_equalizer_custom_edit_select_title));
                customEqFragment.deleteMenuItem.setEnabled(false);
                return;
            } else {
                return;
            }
        }
        return;
    }
}
