/*
 * Presents a plain preference row backed by a SingleSelectDialog. The row forwards entries, entry
 * values, summaries, the selected value, per-item image ids and labels, and the change and select
 * listeners to that dialog. Each of the three constructors creates the dialog through initDialog,
 * so setters may be called right after construction. Resource-id setters load a text array from
 * the stored context first. The row also keeps an opaque tag for callers, while title and summary
 * go to the row itself.
 */
package com.coloros.oppopods.settings.functionlist.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.coloros.oppopods.settings.functionlist.devicecontrol.SelectDialog;
import com.coloros.oppopods.settings.functionlist.devicecontrol.SingleSelectDialog;
import com.garberex.appcompat.preference.COUIPreference;

public class CustomSingleSelectPreference extends COUIPreference implements SelectablePreference {

    private Context mContext;
    private SingleSelectDialog mDialog;
    /**
     * Caller-supplied object returned as-is by getTag; null until setTagValue runs.
     */
    private Object mTag;

    public CustomSingleSelectPreference(Context context) {
        super(context);
        initDialog(context);
    }

    /**
     * Runs from every constructor before any setter can be called; calling it again would discard
     * everything configured on the previous dialog.
     */
    private void initDialog(Context context) {
        mContext = context;
        mDialog = new SingleSelectDialog(mContext, this);
    }

    public void showDialog() {
        // SelectDialog has no show(); it builds and shows its dialog from this preference's click
        // listener.
        performClick();
    }


    @Override
    public void setTagValue(Object object) {
        mTag = object;
    }

    @Override
    public void setTitleText(String texts) {
        super.a((CharSequence) texts);
    }

    @Override
    public void setSummaryText(String texts) {
        super.c(texts);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void e(int resId) {
        // Loads the array into the dialog's entry values, while a(int) loads its entries.
        CharSequence[] entries = mContext.getResources().getTextArray(resId);
        mDialog.setEntryValues(entries);
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public void setValue(Object value) {
        // Only String values select an item; anything else, null included, is ignored.
        if (null != value && value instanceof String) {
            mDialog.setSelectedValue((String) value);
        }
    }

    @Override
    public void b(CharSequence[] entries) {
        mDialog.setEntries(entries);
    }

    @Override
    public void c(CharSequence[] entryValues) {
        mDialog.setEntryValues(entryValues);
    }

    public CustomSingleSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDialog(context);
    }

    @Override
    public void a(int resId) {
        mDialog.setEntries(mContext.getResources().getTextArray(resId));
    }

    public void setSelectedIndexes(Integer[] indexes) {
        mDialog.setImageResIds(indexes);
    }

    @Override
    public void a(CharSequence[] selects) {
        mDialog.setSummaries(selects);
    }

    public void setSelectedStrings(String[] strings) {
        mDialog.setSecondaryLabels(strings);
    }

    public CustomSingleSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDialog(context);
    }

    public void setDefaultIndexes(Integer[] indexes) {
        mDialog.setIconResIds(indexes);
    }

    @Override
    public void b(int index) {
        mDialog.setTitleResId(index);
    }

    public void setDefaultStrings(String[] strings) {
        mDialog.setPrimaryLabels(strings);
    }

    @Override
    public void a(Preference.b_2 changeListener) {
        mDialog.setChangeListener(changeListener);
    }

    @Override
    public void setOnSelectListener(SelectDialog.SelectListener listener) {
        // The listener is only stored on the dialog; the row keeps no reference of its own.
        mDialog.setSelectListener(listener);
    }

}
