// Stands in for the vendor UI library's COUISwitchWithDividerPreference: a switch row whose text part
// is a separate click target (reported to OnMainLayoutClickListener) while the switch itself toggles.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

public class COUISwitchWithDividerPreference extends COUISwitchPreference {
    /** Called when the row outside the switch is clicked. */
    public interface OnMainLayoutClickListener {
        void onMainLayoutClick();
    }

    private OnMainLayoutClickListener mainLayoutListener;

    public COUISwitchWithDividerPreference(Context context) {
        super(context);
    }

    public COUISwitchWithDividerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitchWithDividerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMainLayoutListener(OnMainLayoutClickListener listener) {
        this.mainLayoutListener = listener;
    }

    /**
     * This stub adds no divider view between the text part of the row and the switch, unlike the
     * library's COUISwitchWithDividerPreference, whose row draws one there.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View switchView = holder.findViewById(androidx.preference.R.id.switchWidget);
        if (switchView != null) {
            switchView.setClickable(true);
            switchView.setOnClickListener(v -> {
                boolean newValue = !isChecked();
                if (callChangeListener(newValue)) {
                    setChecked(newValue);
                }
            });
        }
        holder.itemView.setOnClickListener(v -> {
            if (mainLayoutListener != null) {
                mainLayoutListener.onMainLayoutClick();
            } else {
                performClick();
            }
        });
    }
}
