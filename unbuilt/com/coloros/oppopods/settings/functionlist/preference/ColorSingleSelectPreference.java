/*
 * Wraps a single-choice list preference behind SelectablePreference. Title, summary and String
 * values go to the inherited list preference, and a caller-supplied tag is kept for getTag to hand
 * back unchanged. Listener registration and item count do nothing.
 */
package com.coloros.oppopods.settings.functionlist.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.coloros.oppopods.settings.functionlist.devicecontrol.SelectDialog;
import com.garberex.appcompat.preference.COUIListPreference;

public class ColorSingleSelectPreference extends COUIListPreference implements
    SelectablePreference {

    private Context mContext;
    /**
     * Opaque caller object; stays null until setTagValue is called.
     */
    private Object mTag;

    public ColorSingleSelectPreference(Context context) {
        super(context);
        mContext = context;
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
        super.f((CharSequence) texts);
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public void setValue(Object value) {
        // Only a String selects an entry; null or any other type leaves the current choice
        // untouched.
        if (null != value && value instanceof String) {
            super.h((String) value);
        }
    }

    public ColorSingleSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void setOnSelectListener(SelectDialog.SelectListener listener) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

}
