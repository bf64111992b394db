/*
 * Extends the mark row so that its icon can be shown or hidden and can take taps. Each bind looks
 * up the icon view and stores it in iconView. It then applies iconVisibility and installs a click
 * handler that forwards taps to markClickListener. iconVisibility must be set before a bind to
 * show on screen, while markClickListener can change at any time.
 */
package com.oplus.melody.ui.component.control.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIMarkPreference;

/**
 * A mark row with an extra icon (for example an info "i") whose taps go to markClickListener.
 * iconVisibility (a View visibility) is applied to the icon on every bind.
 */
public class MelodyMarkPreference extends COUIMarkPreference {
    /**
     * A change reaches the screen only on the next bind. The GONE default keeps the icon hidden
     * until a caller sets another value.
     */
    public int iconVisibility = View.GONE;
    /** The row's icon view once bound; null before the first bind. */
    public ImageView iconView;
    public View.OnClickListener markClickListener;

    public MelodyMarkPreference(Context context) {
        super(context);
    }

    public MelodyMarkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelodyMarkPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View icon = holder.findViewById(android.R.id.icon);
        if (icon instanceof ImageView) {
            iconView = (ImageView) icon;
            iconView.setVisibility(iconVisibility);
            // The listener is read at tap time, so replacing or clearing it works without a
            // rebind. While it is null, taps on the icon do nothing.
            iconView.setOnClickListener(v -> {
                if (markClickListener != null) {
                    markClickListener.onClick(v);
                }
            });
        }
    }
}
