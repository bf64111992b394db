/*
 * Exposes an inherited single-choice list preference through SelectablePreference, forwarding
 * title, summary and String values. It keeps no tag, so getTag always returns null, and listener
 * and item-count calls do nothing.
 */
package com.coloros.oppopods.settings.functionlist.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.coloros.oppopods.settings.functionlist.devicecontrol.SelectDialog;
import com.garberex.appcompat.preference.COUIListPreference;

public class SingleSelectPreference extends COUIListPreference implements SelectablePreference {

    public SingleSelectPreference(Context context) {
        super(context);
    }

    @Override
    public void setOnSelectListener(SelectDialog.SelectListener listener) {

    }

    @Override
    public void setTagValue(Object object) {

    }

    @Override
    public void setTitleText(String texts) {
        // The cast picks the CharSequence overload of the inherited method.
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
        // A null or non-String value is skipped, leaving the previous selection in place.
        if (null != value && value instanceof String) {
            super.h((String) value);
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public SingleSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
