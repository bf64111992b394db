/*
 * Keeps two selections: pendingValues, shown by the adapter, and confirmedValues, the last
 * accepted set. resetSelection loads both from one set. getSelectedValues copies pending into
 * confirmed after trimming it. applyChanges rolls pending back to confirmed and asks the owner to
 * close.
 */
package multiselect;

import android.content.Context;

import androidx.preference.Preference;

import java.util.HashSet;
import java.util.Set;

public class MultiSelectDialog extends BaseMultiSelectDialog {
    public static final int DEFAULT_MODE = 0;
    public MultiSelectAdapter adapter;
    public DismissCallback dismissCallback;
    public int chooseMode = 1;
    public Set<String> confirmedValues = new HashSet();
    /**
     * setChooseMode sets this to 2 for mode 2 and to 4 for every other mode.
     */
    public int maxSelectCount = 4;
    public int minimumChooseCount = 1;
    public Set<String> pendingValues = new HashSet();

    public interface DismissCallback {
        void onCancel();
    }

    public MultiSelectDialog(Context context, Preference preference) {
        super(context, preference);
    }

    @Override // multiselect.BaseMultiSelectDialog
    public void applyChanges() {
        setSummary(this.summaryText);
        Set<String> set = this.confirmedValues;
        // An empty confirmed set leaves pendingValues as they are instead of clearing them.
        if (set != null && set.size() > 0) {
            this.pendingValues.clear();
            this.pendingValues.addAll(this.confirmedValues);
        }
        setAdapterValues(this.pendingValues);
        DismissCallback dismissCallback2 = this.dismissCallback;
        if (dismissCallback2 != null) {
            dismissCallback2.onCancel();
        }
    }

    public Set<String> getSelectedValues() {
        this.confirmedValues.clear();
        Set<String> set = this.pendingValues;
        // At most one value is removed: with maxSelectCount 4 and five pending, the adapter's
        // preferred value is dropped, leaving four. The returned set is confirmedValues itself,
        // which the next call clears and refills.
        if (set != null && set.size() > this.maxSelectCount) {
            CharSequence preferredValue = this.adapter.getPreferredValue();
            if (preferredValue != null) {
                this.pendingValues.remove(preferredValue.toString());
            }
        }
        this.confirmedValues.addAll(this.pendingValues);
        return this.confirmedValues;
    }

    public void setAdapterValues(Set<String> values) {
        MultiSelectAdapter multiSelectAdapter = this.adapter;
        // Before show() creates the adapter this does nothing; show() then builds the adapter from
        // pendingValues.
        if (multiSelectAdapter != null) {
            multiSelectAdapter.checkedValues = values;
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setChooseMode(int mode) {
        this.chooseMode = mode;
        if (mode == 2) {
            this.maxSelectCount = 2;
        } else {
            this.maxSelectCount = 4;
        }
    }

    public void resetSelection(Set<String> pendingValues) {
        // Both sets receive their own copies of the argument, so later edits to pendingValues
        // change neither confirmedValues nor the caller's set.
        this.confirmedValues.clear();
        this.confirmedValues.addAll(pendingValues);
        this.pendingValues.clear();
        this.pendingValues.addAll(pendingValues);
        setAdapterValues(this.pendingValues);
    }
}
