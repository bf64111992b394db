/*
 * Lets a jump-style preference row be used wherever a SelectablePreference is expected. Only
 * title, summary and an opaque tag are stored. Every list-related call (entries, values,
 * summaries, listeners) has an empty body and getItemCount reports zero, so configuring choices on
 * this row has no effect.
 */
package com.coloros.oppopods.settings.functionlist.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.coloros.oppopods.settings.functionlist.devicecontrol.SelectDialog;
import com.garberex.appcompat.preference.COUIJumpPreference;

public class MergeJumpSelectPreference extends COUIJumpPreference implements
    SelectablePreference {

    /**
     * Set only by setTagValue and returned by getTag; null until then.
     */
    private Object mTag;

    public MergeJumpSelectPreference(Context context) {
        super(context);
    }

    @Override
    public void setOnSelectListener(SelectDialog.SelectListener listener) {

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
    public Object getTag() {
        return mTag;
    }

    @Override
    public void a(int resId) {

    }

    @Override
    public void b(CharSequence[] texts) {

    }

    @Override
    public void b(int resId) {

    }

    @Override
    public void c(CharSequence[] texts) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void e(int resId) {

    }

    /**
     * Values are discarded, so this row keeps no selection state.
     */
    @Override
    public void setValue(Object value) {

    }

    @Override
    public void a(CharSequence[] texts) {

    }

    public MergeJumpSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
