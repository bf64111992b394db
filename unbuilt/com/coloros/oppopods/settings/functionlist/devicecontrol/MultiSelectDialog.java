/*
 * Multi-choice variant of SelectDialog that keeps the chosen values as a set of strings.
 * onItemClick edits the live selected set under one of two modes. Confirm trims that set to
 * selectLimit and commits it through the preference change listener. Cancel, or any dismissal
 * without confirm, restores the set from pendingSelected, the last committed snapshot. After each
 * change notifySelection tells the MultiSelectAdapter to redraw. Limits come from an optional
 * SelectionLimits callback that loadLimits reads before each show.
 */
package com.coloros.oppopods.settings.functionlist.devicecontrol;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.preference.Preference;

import java.util.HashSet;
import java.util.Set;

public class MultiSelectDialog extends SelectDialog {

    private MultiSelectAdapter adapter;
    private SelectionLimits limits;
    private Set<String> selected = new HashSet<>();
    /**
     * Snapshot of the last confirmed or externally set values. applySelection copies it back into
     * selected only when it is non-empty.
     */
    private Set<String> pendingSelected = new HashSet<>();
    /**
     * Mode 2 holds at most two values and replaces one when a third is clicked. Any other mode
     * adds freely and removes only above maxCount.
     */
    private int selectMode = 1;
    private int maxCount = 1;
    private int selectLimit = 4;

    public MultiSelectDialog(Context context, Preference preference) {
        super(context, preference);
        initDialog();
    }

    private void initDialog() {
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        // Mode 2 caps the adapter at two selections; every other mode allows four.
        if (selectMode == 2) {
            this.selectLimit = 2;
        } else {
            this.selectLimit = 4;
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void bindCancelButton(int position) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(v -> {
            // confirmed is set before dismiss so the dismiss listener does not run applySelection
            // a second time.
            confirmed = true;
            applySelection();
            dialog.dismiss();
        });
    }

    public void bindConfirmButton(int position) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(v -> {
            confirmed = true;
            selectedValue = getDescription();
            pendingSelected.clear();
            // Only one value, the adapter's first selection, is dropped when over the limit. For
            // example, 6 values with a limit of 4 still commit 5.
            if (selected != null && selected.size() > selectLimit) {
                CharSequence selection = adapter.getFirstSelection();
                if (selection != null) {
                    selected.remove(selection.toString());
                }
            }
            // The trimmed set becomes the new snapshot before commitValue dismisses the dialog.
            pendingSelected.addAll(selected);
            commitValue(selected);
        });
    }

    public int getSelectedCount() {
        return selected == null ? 0 : selected.size();
    }

    @Override
    void applySelection() {
        updateDescription(selectedValue, false);
        // An empty snapshot means nothing has been committed yet, so the live set is kept rather
        // than cleared.
        if (pendingSelected != null && pendingSelected.size() > 0) {
            selected.clear();
            selected.addAll(pendingSelected);
        }
        notifySelection(selected);
    }

    @Override
    void loadLimits() {
        if (limits != null) {
            setSelectMode(limits.getSelectMode());
            setMaxCount(limits.getMaxCount());
        }
    }

    public void notifySelection(Set<String> values) {
        if (adapter != null) {
            adapter.updateSelection(values);
        }
    }

    @Override
    public boolean onItemClick(View view, String value) {
        if (selected == null) {
            selected = new HashSet<>();
        }
        boolean fire = true;
        // Below two values a click adds. At two, a new value replaces the adapter's first
        // selection, and clicking an already chosen value changes nothing.
        if (selectMode == 2) {
            if (selected.size() < 2) {
                selected.add(value);
            } else if (!selected.contains(value)) {
                CharSequence selection = adapter.getFirstSelection();
                if (selection != null) {
                    selected.remove(selection.toString());
                    selected.add(value);
                }
            }
        } else {
            // An unselected value is always added. A selected value is kept when the count is at
            // or below maxCount, and fire is false only when the count equals maxCount. Example:
            // maxCount 1 and {a}; clicking a leaves {a} and reports false.
            if (!selected.contains(value)) {
                selected.add(value);
            } else if (selected.size() > maxCount) {
                // a selected value is only removed while more than maxCount are selected
                selected.remove(value);
            } else if (selected.size() == maxCount) {
                fire = false;
            }
        }
        notifySelection(selected);
        if (selectListener != null) {
            selectListener.onSelected(value, fire);
        }

        // Returns false in every case, unlike SingleSelectDialog, which reports whether the value
        // changed.
        return false;
    }

    /**
     * Sets both the live set and the snapshot, so a later cancel restores these values.
     */
    public void setSelection(Set<String> values) {
        pendingSelected.clear();
        pendingSelected.addAll(values);
        selected.clear();
        selected.addAll(values);
        notifySelection(selected);
    }

    @Override
    BaseAdapter createAdapter() {
        // Built on the first show; before that adapter is null, which notifySelection tolerates.
        adapter = new MultiSelectAdapter(context, entries, entryValues, summaries, selected);
        adapter.setSelectLimit(selectLimit);
        adapter.setItemClickListener(this);
        return adapter;
    }

    public void setSelectionLimits(SelectionLimits listener) {
        this.limits = listener;
    }

    public interface SelectionLimits {

        int getSelectMode();

        int getMaxCount();
    }
}
