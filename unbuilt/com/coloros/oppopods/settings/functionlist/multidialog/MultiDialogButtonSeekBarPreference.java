/*
 * Preference row that holds a list view in its layout and, each time the row is bound, hands that
 * list to a binder if one is present.
 */
package com.coloros.oppopods.settings.functionlist.multidialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.coloros.oppopods.R;

public class MultiDialogButtonSeekBarPreference extends Preference {

    private ListView listView;

    public MultiDialogButtonSeekBarPreference(Context context, AttributeSet attributeSet,
                                              int i, int defStyleRes) {
        super(context, attributeSet, i, defStyleRes);
    }

    public MultiDialogButtonSeekBarPreference(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public MultiDialogButtonSeekBarPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MultiDialogButtonSeekBarPreference(Context context) {
        super(context);
    }

    /**
     * When null, binding still stores the list view but passes it to nobody.
     */
    private ListViewBinder binder;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row is made non-clickable and non-focusable, so taps and focus go to the list inside
        // instead of selecting the whole preference.
        holder.itemView.setClickable(false);
        holder.itemView.setFocusable(false);
        listView = (ListView) holder.findViewById(R.id.multiple_dialog_listView);
        if (binder != null) {
            binder.bindListView(listView);
        }
    }
}
