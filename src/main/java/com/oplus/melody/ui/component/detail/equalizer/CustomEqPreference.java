/*
 * A check box row with its own layout that adds a tag text and a trailing edit widget. Each bind
 * caches the two views and reapplies the divider, the tag and the widget visibility, because the
 * row's views can be rebound at any time. The setters either change the cached views directly
 * (refreshEditState, updateTagView) or call notifyChanged to force a new bind. The widget is
 * visible only while edit mode, showClickableWidget and a listener all hold together.
 */
package com.oplus.melody.ui.component.detail.equalizer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.coloros.oppopods.R;

/**
 * One equalizer entry of the equalizer screen (a built-in mode or a custom EQ): a check box row with
 * an optional tag text after the title ("exclusive") and, for custom EQs in normal mode, an edit
 * widget at the row end whose click goes to the widget listener with this preference as the view
 * tag. In multi-select mode (edit mode off) the widget is hidden and the check box marks the row
 * for deletion. eqData holds the custom EQ (app.melody.eq.EqData) of the row.
 */
public class CustomEqPreference extends CheckBoxPreference {
    public Object eqData;
    /**
     * Empty by default, so updateTagView hides the tag view until a text is assigned.
     */
    public String tag = "";
    /** Whether the edit widget is shown (normal mode of a custom EQ row). */
    public boolean showClickableWidget = true;
    public boolean editMode = true;
    /**
     * Only stored here; nothing in this class reads it back.
     */
    public boolean selectedFlag;
    public boolean lastItem;
    private View.OnClickListener widgetClickListener;
    /**
     * Both views are null until the first bind and are replaced on every bind, so the refresh
     * methods do nothing before then.
     */
    private TextView tagView;
    private View widgetView;

    public CustomEqPreference(Context context) {
        this(context, null);
    }

    public CustomEqPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.melody_ui_preference_custom_eq);
        setPersistent(false);
    }

    /** True: normal mode (select one EQ); false: multi-select mode of the custom EQs. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Applies at once if the row is bound; otherwise onBindViewHolder applies it later.
        refreshEditState();
    }

    public void setWidgetClickListener(View.OnClickListener listener) {
        this.widgetClickListener = listener;
        // The listener is attached only in onBindViewHolder, so a rebind is needed for it to reach
        // the widget.
        notifyChanged();
    }

    /** The stored selection of the custom EQ (restored when multi-select mode ends). */
    public void setSelectedFlag(boolean selected) {
        this.selectedFlag = selected;
    }

    public void refreshEditState() {
        if (widgetView != null) {
            // Example: edit mode on and showClickableWidget true, but no listener yet, gives GONE;
            // the same with a listener gives VISIBLE.
            widgetView.setVisibility(editMode && showClickableWidget && widgetClickListener != null ? View.VISIBLE : View.GONE);
        }
    }

    /** The last custom EQ of the list draws no divider below it. */
    public void showAsLastItem() {
        lastItem = true;
        notifyChanged();
    }

    public void updateTagView() {
        if (tagView != null) {
            tagView.setText(tag);
            // Empty or null text removes the tag from the layout instead of leaving a blank gap.
            tagView.setVisibility(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // lastItem is only ever set to true, so a row stays without a divider once showAsLastItem
        // has run.
        holder.setDividerAllowedBelow(!lastItem);
        tagView = (TextView) holder.findViewById(R.id.melody_ui_eq_tag);
        widgetView = holder.findViewById(R.id.melody_ui_eq_widget);
        if (widgetView != null) {
            // One shared listener can tell which row was clicked by reading this preference back
            // from the view tag.
            widgetView.setTag(this);
            widgetView.setOnClickListener(widgetClickListener);
        }
        // Runs after the views are cached so that values set before the bind take effect.
        updateTagView();
        refreshEditState();
    }
}
