package com.oplus.melody.ui.component.control.preference;

import app.wellevel.TaskRunnable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.coloros.oppopods.R;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.garberex.appcompat.preference.COUIListPreference;

import earphone.control.TitleTarget;

/**
 * getTag returns selectedValue, not a view tag.
 */
public class ColorSingleSelectPreference extends COUIListPreference implements TitleTarget {
    public Object selectedValue;
    /** Null until set; set to FALSE, the next bind plays the selected-row animation once. */
    public Boolean checkedState = null;
    /** Optional second line under each choice of the choice dialog (by index of the entries). */
    public CharSequence[] entrySummaries;
    /** Optional note shown under the choices of the choice dialog. */
    public String tip;

    public ColorSingleSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.coui_preference);
        setIconSpaceReserved(false);
    }

    public ColorSingleSelectPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.coui_preference);
        setIconSpaceReserved(false);
    }

    @Override
    public Object getTag() {
        return selectedValue;
    }

    /** Title of the choice dialog (TitleTarget), as CustomMultiSelectPreference does for its dialog. */
    @Override
    public void setSubtitle(int resId) {
        setDialogTitle(resId);
    }

    /**
     * Notifies only on a real change, so setting an equal value does not rebind. TextUtils.equals
     * treats two nulls as equal.
     */
    public void updateValue(String value) {
        if (!TextUtils.equals(getValue(), value)) {
            setValue(value);
            notifyChanged();
        }
    }

    public void setSummaryFromObject(Object summary) {
        // Summaries that are not Strings, and null, are ignored.
        if (summary != null && summary instanceof String) {
            setSummary((String) summary);
        }
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    /**
     * With summaries or a tip, the choice dialog is built here: each choice shows its summary as
     * a second line and the tip sits under the list. Otherwise the list preference's own dialog.
     */
    @Override
    protected void onClick() {
        CharSequence[] entries = getEntries();
        CharSequence[] values = getEntryValues();
        if (entries == null || values == null || (entrySummaries == null && TextUtils.isEmpty(tip))) {
            super.onClick();
            return;
        }
        CharSequence[] items = new CharSequence[entries.length];
        for (int i = 0; i < entries.length; i++) {
            CharSequence summary = entrySummaries != null && i < entrySummaries.length ? entrySummaries[i] : null;
            items[i] = TextUtils.isEmpty(summary) ? entries[i] : TextUtils.concat(entries[i], "\n", summary);
        }
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle(getDialogTitle())
                .setSingleChoiceItems(items, findIndexOfValue(getValue()), (d, which) -> {
                    String value = values[which].toString();
                    if (callChangeListener(value)) {
                        setValue(value);
                    }
                    d.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        if (!TextUtils.isEmpty(tip) && dialog.getListView() != null) {
            android.widget.TextView tipView = new android.widget.TextView(getContext());
            int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
            tipView.setPadding(padding, padding / 2, padding, padding / 2);
            tipView.setText(tip);
            dialog.getListView().addFooterView(tipView, null, false);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // checkedState starts as null, so nothing runs until it is set to false. The two delayed tasks
        // run at 300 ms and 900 ms. Setting checkedState to true afterwards means the sequence runs
        // once per false setting. It runs only when the item view is a
        // COUICardListSelectedItemLayout.
        if (checkedState != null && !checkedState) {
            View view = holder.itemView;
            if (view instanceof COUICardListSelectedItemLayout) {
                COUICardListSelectedItemLayout itemLayout = (COUICardListSelectedItemLayout) view;
                itemLayout.postDelayed(itemLayout::startSelectedAnimation, 300L);
                itemLayout.postDelayed(new TaskRunnable(itemLayout, 1), 900L);
                checkedState = true;
            }
        }
    }
}
