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
    public Boolean animated = null;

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
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // animated starts as null, so nothing runs until it is set to false. The two delayed tasks
        // run at 300 ms and 900 ms. Setting animated to true afterwards means the sequence runs
        // once per false setting. It runs only when the item view is a
        // COUICardListSelectedItemLayout.
        if (animated != null && !animated) {
            View view = holder.itemView;
            if (view instanceof COUICardListSelectedItemLayout) {
                COUICardListSelectedItemLayout itemLayout = (COUICardListSelectedItemLayout) view;
                itemLayout.postDelayed(itemLayout::startSelectedAnimation, 300L);
                itemLayout.postDelayed(new TaskRunnable(itemLayout, 1), 900L);
                animated = true;
            }
        }
    }
}
