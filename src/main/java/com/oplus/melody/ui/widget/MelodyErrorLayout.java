/*
 * Overlays a page with either a centred spinner or a centred failure text, never both, and both
 * start hidden. startLoading and finishLoading flip the two and swap the tap listener, while the
 * layout stays clickable throughout so taps do not reach the views beneath it.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coloros.oppopods.R;

/**
 * Area shown instead of a page's content while its data loads (startLoading: a spinner) and when
 * it could not be loaded (finishLoading: a "loading failed" text; a tap on it runs the retry
 * listener the page passes).
 */
public class MelodyErrorLayout extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView errorText;

    public MelodyErrorLayout(Context context) {
        this(context, null);
    }

    public MelodyErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable from the start, so the layout swallows touches even before a retry listener
        // exists.
        setClickable(true);
        this.progressBar = new ProgressBar(context);
        this.errorText = new TextView(context);
        this.errorText.setText(R.string.melody_ui_base_load_failed);
        this.errorText.setGravity(Gravity.CENTER);
        addView(this.progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(this.errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.errorText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
    }

    /** Shows the spinner; taps do nothing while loading. */
    public void startLoading() {
        // Clears any retry listener so a tap during loading does nothing.
        setOnClickListener(null);
        this.errorText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /** Loading failed: shows the failure text; a tap calls retry (null = no retry). */
    public void finishLoading(View.OnClickListener retry) {
        this.progressBar.setVisibility(View.GONE);
        this.errorText.setVisibility(View.VISIBLE);
        setOnClickListener(retry);
        // A null listener does not make a view clickable, so this keeps the layout swallowing taps
        // when no retry is given.
        setClickable(true);
    }
}
