/*
 * Builds a preference-style row in code: a horizontal layout holding a vertical column of title
 * and summary, which takes all spare width, and a small arrow icon at the right end. Summary and
 * arrow start hidden; setSummary shows the summary only for non-empty text and setShowNext toggles
 * the arrow. setEnabled forwards the state to both texts and dims the whole row.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row shaped like a jump preference for views built outside a preference screen (for example the
 * noise-reduction sub list): title, optional summary and a "next" arrow. Clicks go to the listener
 * set with setOnClickListener.
 */
public class MelodyJumpPreference extends LinearLayout {
    protected final LinearLayout mTextContainer;
    protected final TextView mTitleView;
    protected final TextView mSummaryView;
    private final ImageView mNextView;

    public MelodyJumpPreference(Context context) {
        this(context, null);
    }

    public MelodyJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, reused as the horizontal padding, half of it as vertical padding, three
        // times it as the minimum height and as the arrow's side; at density 3 that is 48 px, 24
        // px top and bottom, a 144 px minimum and a 48x48 arrow.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        setMinimumHeight(padding * 3);
        mTextContainer = new LinearLayout(context);
        mTextContainer.setOrientation(VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mSummaryView = new TextView(context);
        mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSummaryView.setVisibility(GONE);
        mTextContainer.addView(mTitleView);
        mTextContainer.addView(mSummaryView);
        // Width 0 with weight 1 gives the text column all the width the arrow leaves.
        addView(mTextContainer, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mNextView = new ImageView(context);
        mNextView.setImageResource(android.R.drawable.ic_media_play);
        mNextView.setVisibility(GONE);
        addView(mNextView, new LayoutParams(padding, padding));
        // Clickable even before a listener is set, so the whole row reacts to touches.
        setClickable(true);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setSummary(int resId) {
        // Goes through the CharSequence overload so the empty-text rule also applies to resources.
        setSummary(getContext().getText(resId));
    }

    /** An empty summary hides the summary line. */
    public void setSummary(CharSequence summary) {
        mSummaryView.setText(summary);
        mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    public CharSequence getSummary() {
        return mSummaryView.getText();
    }

    public void setSummaryColor(int color) {
        mSummaryView.setTextColor(color);
    }

    /** Shows or hides the arrow that says the row opens another screen. */
    public void setShowNext(boolean show) {
        mNextView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Child views do not follow their parent's enabled state, so title and summary are set one
        // by one; the arrow is only dimmed through the row's alpha.
        mTitleView.setEnabled(enabled);
        mSummaryView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.3f);
    }
}
