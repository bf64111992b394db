// Stands in for the vendor UI library's COUIPreference (a plain androidx Preference with the vendor row look):
// an optional value text on the right ("assignment"), a round or rounded icon, and a switchable press effect.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class COUIPreference extends Preference {
    /** Icon drawn as it is. */
    public static final int ICON_STYLE_DEFAULT = 0;
    /** Icon clipped round (or to rounded corners with a custom icon radius). */
    public static final int ICON_STYLE_ROUND = 1;
    private static final float CUSTOM_ICON_RADIUS_DP = 8f;
    /** Marks the value text views this class adds, so a recycled row drops another row's text. */
    private static final Object ASSIGNMENT_TAG = new Object();

    private CharSequence assignment;
    private boolean backgroundAnimationEnabled = true;
    private int iconStyle = ICON_STYLE_DEFAULT;
    private boolean customIconRadius;
    private TextView assignmentView;

    public COUIPreference(Context context) {
        super(context);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** The value text shown at the end of the row; null or empty hides it. */
    public void setAssignment(CharSequence assignment) {
        if (!TextUtils.equals(this.assignment, assignment)) {
            this.assignment = assignment;
            notifyChanged();
        }
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    /** Off: the row shows no press (ripple) effect. */
    public void setBackgroundAnimationEnabled(boolean enabled) {
        if (backgroundAnimationEnabled != enabled) {
            backgroundAnimationEnabled = enabled;
            notifyChanged();
        }
    }

    /** {@link #ICON_STYLE_DEFAULT} or {@link #ICON_STYLE_ROUND}. */
    public void setIconStyle(int style) {
        if (iconStyle != style) {
            iconStyle = style;
            notifyChanged();
        }
    }

    /** With a round icon style: rounded corners of a fixed radius instead of a full circle. */
    public void setIsCustomIconRadius(boolean custom) {
        if (customIconRadius != custom) {
            customIconRadius = custom;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (!backgroundAnimationEnabled) {
            holder.itemView.setBackground(null);
        }
        View icon = holder.findViewById(android.R.id.icon);
        if (icon != null) {
            applyIconStyle(icon);
        }
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup) {
            bindAssignment((ViewGroup) frame);
        }
    }

    private void applyIconStyle(View icon) {
        if (iconStyle != ICON_STYLE_ROUND) {
            icon.setClipToOutline(false);
            icon.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            return;
        }
        final float radius = customIconRadius
                ? CUSTOM_ICON_RADIUS_DP * icon.getResources().getDisplayMetrics().density : -1f;
        icon.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (radius < 0f) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                } else {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            }
        });
        icon.setClipToOutline(true);
    }

    private void bindAssignment(ViewGroup frame) {
        if (assignmentView != null && assignmentView.getParent() != null) {
            ((ViewGroup) assignmentView.getParent()).removeView(assignmentView);
        }
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (frame.getChildAt(i).getTag() == ASSIGNMENT_TAG) {
                frame.removeViewAt(i);
            }
        }
        if (TextUtils.isEmpty(assignment)) {
            return;
        }
        if (assignmentView == null || assignmentView.getContext() != frame.getContext()) {
            assignmentView = new TextView(frame.getContext());
            assignmentView.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
            assignmentView.setAlpha(0.55f);
            assignmentView.setTag(ASSIGNMENT_TAG);
        }
        assignmentView.setText(assignment);
        frame.addView(assignmentView, 0);
        frame.setVisibility(View.VISIBLE);
    }
}
