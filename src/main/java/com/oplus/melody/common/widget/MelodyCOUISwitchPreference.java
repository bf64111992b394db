/*
 * A switch preference row that hands a tap on the whole row to clickListener. Each bind keeps the
 * row view in itemLayout and attaches the listener there, after the parent class has bound the
 * row.
 */
package com.oplus.melody.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUISwitchPreference;

/**
 * A switch row whose text part can open something of its own: when clickEnabled is set and a
 * clickListener is given, a tap on the row (outside the switch) goes to that listener.
 */
public class MelodyCOUISwitchPreference extends COUISwitchPreference {
    /** The row's layout once bound; null before the first bind. */
    public LinearLayout itemLayout;
    public View.OnClickListener clickListener;
    public boolean clickEnabled = true;

    public MelodyCOUISwitchPreference(Context context) {
        super(context);
    }

    public MelodyCOUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelodyCOUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Only a LinearLayout row is kept; for any other view, itemLayout keeps its earlier value.
        if (holder.itemView instanceof LinearLayout) {
            itemLayout = (LinearLayout) holder.itemView;
            // This is checked at each bind, so changes to clickEnabled or clickListener take
            // effect from the next bind on and do not remove a listener attached earlier.
            if (clickEnabled && clickListener != null) {
                itemLayout.setOnClickListener(clickListener);
            }
        }
    }
}
