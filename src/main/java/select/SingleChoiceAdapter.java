/*
 * Renders each option as a row with a title, an optional summary and a radio button, checking the
 * button whose entry equals selectedValue. Recycled rows keep their views in a ViewHolder stored
 * as the default tag, so findViewById runs only when a row is first inflated. Every bind refreshes
 * the sound setting, the value tag, the click listener, the texts and the check state.
 */
package select;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.coloros.oppopods.R;

public class SingleChoiceAdapter extends OptionAdapter {
    public boolean soundEffects = true;
    public String selectedValue;

    public SingleChoiceAdapter(Context context, CharSequence[] entries, CharSequence[] values, CharSequence[] summaries, String selectedValue) {
        super(context, entries, values, summaries);
        this.selectedValue = selectedValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView summaryView;
        TextView titleView;
        RadioButton radioButton;
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            // Inflated with a null parent, so layout parameters from the item root are not applied
            // against the list.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.melody_ui_single_select_item_layout, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_entry);
            holder.summaryView = (TextView) convertView.findViewById(R.id.tv_summary);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_button);
            summaryView = holder.summaryView;
            radioButton = holder.radioButton;
            titleView = holder.titleView;
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            titleView = holder.titleView;
            summaryView = holder.summaryView;
            radioButton = holder.radioButton;
        }
        convertView.setSoundEffectsEnabled(this.soundEffects);
        CharSequence[] values = this.values;
        // The value is stored under a keyed tag, separate from the default tag that holds the
        // ViewHolder, so both can be read from the same row.
        convertView.setTag(R.id.melody_ui_select_item_tag, values == null ? null : values[position]);
        convertView.setOnClickListener(this.clickListener);
        // Assumes entries is non-null here: getView is only called for positions below getCount,
        // which is 0 when entries is null.
        CharSequence entry = this.entries[position];
        titleView.setText(entry);
        CharSequence[] summaries = this.summaries;
        int length = summaries == null ? 0 : summaries.length;
        // A null or shorter summaries array hides the summary. Example: with 3 entries and 2
        // summaries, position 2 gets null, and its summary view is set to GONE.
        CharSequence text = (position < 0 || position >= length) ? null : summaries[position];
        if (!TextUtils.isEmpty(text)) {
            // 0 is View.VISIBLE and 8 is View.GONE, so an empty summary takes up no space.
            summaryView.setVisibility(0);
            summaryView.setText(text);
        } else {
            summaryView.setVisibility(8);
        }
        // The button does not take clicks itself, so touches reach the row and its clickListener.
        radioButton.setClickable(false);
        // Compares the displayed entry, not the value, with selectedValue, so selectedValue must
        // hold the entry text for the check to show.
        if (TextUtils.equals(entry, this.selectedValue)) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }
        return convertView;
    }

    public static final class ViewHolder {
        public RadioButton radioButton;
        public TextView summaryView;
        public TextView titleView;
    }
}
