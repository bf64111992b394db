/*
 * Handles the list fragment's multi-select mode. The bottom menu item asks for confirmation before
 * deleting the selected records. Each selection change refreshes the count text, the select-all
 * state and whether the delete item is enabled. Both paths read the adapter's selectMode,
 * selectedEntities, selectedEntity and items, so those must be current when the callbacks fire.
 */
package app.briromex;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.MenuItem;

import com.coloros.oppopods.R;
import com.oplus.melody.model.db.HearingEnhancementEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import multiselect.ButtonClickListener;
import navigation.NavigationMenu;

public final class MenuItemHandler implements NavigationMenu.OnItemSelectedListener, BriroMexListAdapter.OnSelectionChangedListener {
    public final HearingEnhancementListFragment fragment;

    public MenuItemHandler(HearingEnhancementListFragment hearingEnhancementListFragment) {
        this.fragment = hearingEnhancementListFragment;
    }

    @Override // navigation.NavigationMenu.OnItemSelectedListener
    public boolean onItemSelected(MenuItem menuItem) {
        int count;
        HearingEnhancementListFragment hearingEnhancementListFragment = this.fragment;
        // Only select mode 2 opens the dialog; in other modes the tap is consumed without effect.
        if (hearingEnhancementListFragment.mAdapter.selectMode == 2) {
            Dialog dialog = hearingEnhancementListFragment.mDialog;
            // Because the shown dialog is stored in mDialog below, repeated taps while it is
            // showing do nothing and do not stack dialogs.
            if (dialog == null || !dialog.isShowing()) {
                Set<HearingEnhancementEntity> set = hearingEnhancementListFragment.mAdapter.selectedEntities;
                if (set == null) {
                    count = 0;
                } else {
                    count = set.size();
                }
                // With nothing selected no dialog appears; the plural title uses the count, so 3
                // selected records give the quantity string for 3.
                if (count != 0) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hearingEnhancementListFragment.getContext(), R.style.COUIAlertDialog_Bottom);
                    alertDialogBuilder.setTitle(hearingEnhancementListFragment.getResources().getQuantityString(R.plurals.melody_common_is_confirm_delete_record, count, Integer.valueOf(count)));
                    // The delete button goes to BriroMexDialogListener mode 1 and cancel to
                    // ButtonClickListener mode 11.
                    alertDialogBuilder.setPositiveButton(R.string.melody_common_delete, new BriroMexDialogListener(hearingEnhancementListFragment, 1));
                    alertDialogBuilder.setNegativeButton(R.string.melody_ui_common_cancel, new ButtonClickListener(hearingEnhancementListFragment, 11));
                    hearingEnhancementListFragment.mDialog = alertDialogBuilder.show();
                }
            }
        }
        // Returns true whether or not a dialog was shown, so the item selection is always reported
        // as handled.
        return true;
    }

    @Override // app.briromex.BriroMexListAdapter.OnSelectionChangedListener
    public void onSelectionChanged(Set set) {
        boolean allSelected = false;
        HearingEnhancementListFragment hearingEnhancementListFragment = this.fragment;
        hearingEnhancementListFragment.mChooseNumView.setText(hearingEnhancementListFragment.getSelectedCountText());
        if (set == null || set.isEmpty()) {
            hearingEnhancementListFragment.setSelectAllState(0);
        } else {
            BriroMexListAdapter briroMexListAdapter = hearingEnhancementListFragment.mAdapter;
            List<Object> list = briroMexListAdapter.items;
            // All selected when every entity is either selected or is the entity in use.
            if (list != null) {
                allSelected = true;
                Iterator<Object> it = list.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    // Non-entity items are skipped and do not affect the result.
                    if (next instanceof HearingEnhancementEntity) {
                        HearingEnhancementEntity hearingEnhancementEntity = (HearingEnhancementEntity) next;
                        if (!briroMexListAdapter.selectedEntities.contains(hearingEnhancementEntity)) {
                            HearingEnhancementEntity hearingEnhancementEntity2 = briroMexListAdapter.selectedEntity;
                            // Example: items A, B and C, with A and B selected and selectedEntity
                            // carrying C's uid, count as all selected.
                            if (hearingEnhancementEntity2 == null || !TextUtils.equals(hearingEnhancementEntity2.getUid(), hearingEnhancementEntity.getUid())) {
                                allSelected = false;
                                break;
                            }
                        } else {
                            continue;
                        }
                    }
                }
            }
            // If items was null, allSelected is still false here, so a non-empty selection gives
            // state 1.
            if (allSelected) {
                hearingEnhancementListFragment.setSelectAllState(2);
            } else {
                hearingEnhancementListFragment.setSelectAllState(1);
            }
        }
        // Uses the adapter's selectedEntities, not the passed set, to decide whether deletion is
        // enabled.
        hearingEnhancementListFragment.mDeleteMenuItem.setEnabled(!hearingEnhancementListFragment.mAdapter.selectedEntities.isEmpty());
    }
}
