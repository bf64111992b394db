/*
 * Adapts a multi-select list preference to the SelectablePreference interface so callers can drive
 * it like the other selectable rows. Only title, summary and value reach the inherited preference;
 * tag, listener and item count do nothing.
 */
package com.coloros.oppopods.settings.functionlist.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.coloros.oppopods.settings.functionlist.devicecontrol.SelectDialog;
import com.garberex.appcompat.preference.COUIMultiSelectListPreference;

import java.util.Set;

public class ColorLimitMultiSelectPreference extends COUIMultiSelectListPreference implements SelectablePreference {

    private Context mContext;

    public ColorLimitMultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void setTagValue(Object object) {

    }

    @Override
    public void setTitleText(String texts) {
        super.a((CharSequence) texts);
    }

    @Override
    public void setSummaryText(String texts) {
        super.f((CharSequence) texts);
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public void setValue(Object value) {
        // A value that is not a Set, null included, is ignored, so the current selection stays as
        // it was.
        if (null != value && value instanceof Set) {
            super.c((Set) value);
        }
    }

    @Override
    public void setOnSelectListener(SelectDialog.SelectListener listener) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
