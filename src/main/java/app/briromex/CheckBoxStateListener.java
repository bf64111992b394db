/*
 * Reacts to the select-all checkbox in the hearing enhancement list by rebuilding the adapter's
 * multi-selection. When the box settles in state 2 or 0 and the adapter is in select mode 2, it
 * clears the selection. If the box is checked, it refills the selection with every list entity
 * except the adapter's current entity. It then reports the new set to the selection listener and
 * redraws the list. If the only entity in the list is the current one, the selection stays empty
 * and a toast is shown instead.
 */
package app.briromex;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import btsdk.util.BtsdkUtils;
import com.coloros.oppopods.R;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import util.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Listens to both the checkbox and the adapter's state-change callback, working directly on the
 * owning fragment's checkbox and adapter fields.
 */
public final class CheckBoxStateListener implements COUICheckBox.OnStateChangeListener, BriroMexListAdapter.OnStateChangeListener {
    public final HearingEnhancementListFragment owner;

    public CheckBoxStateListener(HearingEnhancementListFragment listFragment) {
        owner = listFragment;
    }

    @Override
    public void onStateChanged(COUICheckBox cOUICheckBox, int i10) {
        HearingEnhancementListFragment listFragment = this.owner;
        int defaultFlag = HearingEnhancementListFragment.DEFAULT_FLAG;
        Objects.requireNonNull(listFragment);
        // Other states, such as a partial state, leave the selection untouched.
        if (i10 != 2 && i10 != 0) {
            return;
        }
        // The checkbox state is read again rather than taken from i10, so the checkbox's current
        // value decides between select-all and clear-all.
        boolean isSelectAll = listFragment.mSelectAllCheckBox.getState() == 2;
        BriroMexListAdapter adapter = listFragment.mAdapter;
        // Selection is only rebuilt in select mode 2; in any other mode nothing is cleared,
        // reported or redrawn.
        if (adapter != null && adapter.selectMode == 2) {
            adapter.selectedEntities.clear();
            List<Object> items = adapter.items;
            if (isSelectAll && items != null) {
                for (Object next : items) {
                    if (next instanceof HearingEnhancementEntity) {
                        HearingEnhancementEntity next2 = (HearingEnhancementEntity) next;
                        HearingEnhancementEntity selectedEntity = adapter.selectedEntity;
                        // The adapter's current entity is matched by uid and is never added to the
                        // multi-selection, so it cannot be picked through select-all.
                        if (selectedEntity == null || !TextUtils.equals(selectedEntity.getUid(), next2.getUid())) {
                            adapter.selectedEntities.add(next2);
                        }
                    }
                }
                // An empty result after a select-all means either the list had no entities or
                // every entity shares the current entity's uid.
                if (adapter.selectedEntities.isEmpty()) {
                    ArrayList arrayList = new ArrayList();
                    List<Object> list = adapter.items;
                    if (list != null) {
                        for (Object next3 : list) {
                            if (next3 instanceof HearingEnhancementEntity) {
                                arrayList.add((HearingEnhancementEntity)next3);
                            }
                        }
                    }
                    // The toast is only shown for the case of exactly one entity that is the
                    // current one; an empty list stays silent.
                    boolean z10 = arrayList.size() == 1 && adapter.selectedEntity != null && TextUtils.equals(adapter.selectedEntity.getUid(), ((HearingEnhancementEntity) arrayList.get(0)).getUid());
                    if (z10) {
                        BriroMexListAdapter.OnDataChangeListener onDataChangeListener = adapter.dataChangeListener;
                        if (onDataChangeListener != null) {
                            Fragment fragment = ((AdapterListenerHolder) onDataChangeListener).fragment;
                            BtsdkUtils.showToastText(AppContext.context, fragment.getString(R.string.melody_common_gold_hearing_delete_disable));
                        }
                    }
                }
            }
            // The listener gets the adapter's own set, so it sees the same object that later
            // selections will change.
            BriroMexListAdapter.OnSelectionChangedListener onSelectionChangedListener = adapter.selectionChangedListener;
            if (onSelectionChangedListener != null) {
                Set<HearingEnhancementEntity> set = adapter.selectedEntities;
                ((MenuItemHandler) onSelectionChangedListener).onSelectionChanged(set);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
