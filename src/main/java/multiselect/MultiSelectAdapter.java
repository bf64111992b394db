/*
 * Renders each choice as a row with text, an optional summary, a checkbox and a divider, checking
 * rows whose entry text is in checkedValues. While rows are drawn, getView records checked
 * positions in selectedIndices. getPreferredValue picks one of those positions and returns its
 * entry value, which MultiSelectDialog drops when too many are chosen. The dialog replaces
 * checkedValues and calls notifyDataSetChanged, which redraws rows and so refreshes
 * selectedIndices.
 */
package multiselect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.oppopods.R;
import com.garberex.appcompat.checkbox.COUICheckBox;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MultiSelectAdapter extends ChoiceAdapter {
    public Set<String> checkedValues;
    /**
     * Filled only by getView, so positions of rows not yet drawn are absent.
     */
    public Set<Integer> selectedIndices = new HashSet();

    public MultiSelectAdapter(Context context, CharSequence[] entries, CharSequence[] entryValues, CharSequence[] entrySummaries, Set<String> checkedValues) {
        super(context, entries, entryValues, entrySummaries);
        this.checkedValues = checkedValues;
    }

    /**
     * Returns the entry value at the chosen index, or null when nothing is recorded. Example:
     * selectedValues empty and selectedIndices {1, 3} give entryValues[1], the smallest index.
     */
    public CharSequence getPreferredValue() {
        Integer defaultIndex = null;
        if (this.selectedIndices == null) {
            return null;
        }
        int selectedIndex = -1;
        List<String> list = this.selectedValues;
        if (list != null && list.size() > 1) {
            List<CharSequence> entryList = Arrays.asList(this.entries);
            if (entryList != null) {
                // Index 0 of selectedValues is skipped, and indexOf compares with the entry texts,
                // not the values.
                int i = 1;
                while (true) {
                    if (i >= this.selectedValues.size()) {
                        break;
                    }
                    selectedIndex = entryList.indexOf(this.selectedValues.get(i));
                    if (selectedIndex >= 0) {
                        break;
                    }
                    i++;
                }
            }
        }
        // A found position is avoided. With entries A, B, C, selectedValues [A, B] and
        // selectedIndices {0, 1}, B sits at 1, so the first index in HashSet iteration order that
        // differs from 1, here 0, is chosen.
        if (selectedIndex >= 0) {
            Iterator it = this.selectedIndices.iterator();
            // Starting at 0 means an empty set still yields entry 0; if every index equals
            // selectedIndex, the last one visited is kept.
            defaultIndex = 0;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                defaultIndex = (Integer) it.next();
                if (defaultIndex != null && defaultIndex.intValue() != selectedIndex) {
                    break;
                }
            }
        } else {
            // Without a position to avoid, the smallest recorded index wins.
            for (Integer num : this.selectedIndices) {
                if (defaultIndex == null || num.intValue() < defaultIndex.intValue()) {
                    defaultIndex = num;
                }
            }
        }
        if (defaultIndex != null) {
            return getEntryValue(defaultIndex.intValue());
        }
        return null;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.melody_ui_color_multi_select_item_layout, (ViewGroup) null);
            viewHolder.entryText = (TextView) convertView.findViewById(R.id.tv_entry);
            viewHolder.summaryText = (TextView) convertView.findViewById(R.id.tv_summary);
            viewHolder.checkBox = (COUICheckBox) convertView.findViewById(R.id.rb_button);
            viewHolder.divider = (ImageView) convertView.findViewById(R.id.item_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageView imageView = viewHolder.divider;
        if (imageView != null) {
            // The last row has no divider; a single row is also the last one.
            if (getCount() == 1 || position == getCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        }
        CharSequence[] entryValues = this.entryValues;
        // The row's entry value is stored under a separate tag key, beside the ViewHolder tag, for
        // the shared click listener to read.
        convertView.setTag(R.id.melody_ui_select_item_tag, entryValues == null ? null : entryValues[position]);
        convertView.setOnClickListener(this.itemClickListener);
        // The checkbox ignores touches so taps reach the row's listener.
        viewHolder.checkBox.setClickable(false);
        CharSequence entry = this.entries[position];
        viewHolder.entryText.setText(entry);
        CharSequence[] charSequenceArr = this.entrySummaries;
        int length = charSequenceArr == null ? 0 : charSequenceArr.length;
        CharSequence summary = null;
        // entrySummaries may be null or shorter than entries; positions beyond its end show no
        // summary.
        if (position >= 0 && position < length) {
            summary = charSequenceArr[position];
        }
        if (!TextUtils.isEmpty(summary)) {
            viewHolder.summaryText.setVisibility(View.VISIBLE);
            viewHolder.summaryText.setText(summary);
        } else {
            viewHolder.summaryText.setVisibility(View.GONE);
        }
        Set<String> set = this.checkedValues;
        // The displayed entry text, not the entry value, is compared against checkedValues. Each
        // redraw also adds or removes the position in selectedIndices, with state 2 for checked
        // rows and 0 for others.
        if (set == null || !set.contains(entry)) {
            viewHolder.checkBox.setState(0);
            this.selectedIndices.remove(Integer.valueOf(position));
        } else {
            viewHolder.checkBox.setState(2);
            this.selectedIndices.add(Integer.valueOf(position));
        }
        return convertView;
    }

    public static final class ViewHolder {
        public COUICheckBox checkBox;
        public ImageView divider;
        public TextView entryText;
        public TextView summaryText;

        public ViewHolder() {
        }
    }
}
