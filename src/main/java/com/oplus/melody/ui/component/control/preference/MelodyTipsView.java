/*
 * Builds one vertical TextView row per tip so that a single listener can learn which row was
 * tapped. setTips rebuilds all rows from scratch. Each row's click handler is a TipsClickListener
 * that holds this view and the row's index. tipsClickListener can be set before or after the rows
 * exist.
 */
package com.oplus.melody.ui.component.control.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import earphone.control.TipsClickListener;

/**
 * A short list of tips under a setting; tapping tip n calls the tips listener with n.
 */
public class MelodyTipsView extends LinearLayout {
    /** Click on the tip at position. */
    public interface OnTipsClickListener {
        void onTipsClick(int position);
    }

    public OnTipsClickListener tipsClickListener;

    public MelodyTipsView(Context context) {
        this(context, null);
    }

    public MelodyTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnTipsClickListener(OnTipsClickListener listener) {
        this.tipsClickListener = listener;
    }

    /** Replaces the tips; each row reports its own position when tapped. */
    public void setTips(List<? extends CharSequence> tips) {
        // Old rows are dropped first, so a null or empty list leaves the view empty.
        removeAllViews();
        if (tips == null) {
            return;
        }
        for (int i = 0; i < tips.size(); i++) {
            TextView row = new TextView(getContext());
            row.setText(tips.get(i));
            // Index i is fixed when the row is made: with three tips, the rows carry 0, 1 and 2.
            row.setOnClickListener(new TipsClickListener(this, i));
            addView(row);
        }
    }
}
