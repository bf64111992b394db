/*
 * Base list adapter over three parallel arrays: entries give the row count, entryValues give each
 * row's item, and entrySummaries give optional secondary text. A null entries array yields an
 * empty list, and a null entryValues array yields null items.
 */
package multiselect;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import app.click.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ChoiceAdapter extends BaseAdapter {
    public static final int DEFAULT_INDEX = 0;
    public CharSequence[] entries;
    public CharSequence[] entrySummaries;
    /**
     * Indexed by the same position as entries without a bounds check, so when non-null it must be
     * at least as long as entries.
     */
    public CharSequence[] entryValues;
    public List<String> selectedValues = new ArrayList();
    /**
     * One listener instance shared by every row that a subclass attaches it to.
     */
    public final View.OnClickListener itemClickListener = new ViewClickListener(this, 2);
    public long lastId;
    /**
     * Set by BaseMultiSelectDialog.show() to the dialog that created this adapter.
     */
    public ChoiceOwner owner;
    public Context context;

    public ChoiceAdapter(Context context, CharSequence[] entries, CharSequence[] entryValues, CharSequence[] entrySummaries) {
        this.context = context;
        this.entries = entries;
        this.entryValues = entryValues;
        this.entrySummaries = entrySummaries;
    }

    public CharSequence getEntryValue(int position) {
        CharSequence[] entryValueArr = this.entryValues;
        if (entryValueArr == null) {
            return null;
        }
        return entryValueArr[position];
    }

    public int getCount() {
        CharSequence[] entryArr = this.entries;
        if (entryArr == null) {
            return 0;
        }
        return entryArr.length;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        CharSequence[] entryValueArr = this.entryValues;
        if (entryValueArr == null) {
            return null;
        }
        return entryValueArr[position];
    }

    public long getItemId(int position) {
        return 0;
    }

    public interface ChoiceOwner {
    }
}
