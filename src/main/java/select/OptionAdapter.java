/*
 * Base list adapter over three parallel arrays: entries supplies the row count, values supplies
 * getItem, and summaries supplies optional extra text. Subclasses supply getView and wire rows to
 * the shared clickListener. A null entries array gives an empty list, a null values array makes
 * getItem return null, and every row reports id 0.
 */
package select;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import app.click.SwitchClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class OptionAdapter extends BaseAdapter {
    public Context context;
    public OnOptionSelectListener listener;

    public CharSequence[] entries;
    public CharSequence[] values;
    public CharSequence[] summaries;

    public List<String> selectedItems = new ArrayList<>();

    /**
     * One listener instance is shared by all rows; the row that was clicked is told apart by the
     * view passed to it.
     */
    public final View.OnClickListener clickListener = new SwitchClickListener(this, 6);

    public interface OnOptionSelectListener {
    }

    public OptionAdapter(Context context, CharSequence[] entries, CharSequence[] values, CharSequence[] summaries) {
        this.context = context;
        this.entries = entries;
        this.values = values;
        this.summaries = summaries;
    }

    @Override
    public int getCount() {
        CharSequence[] entries = this.entries;
        if (entries != null) {
            return entries.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        CharSequence[] values = this.values;
        if (values != null) {
            return values[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
