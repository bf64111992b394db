/*
 * Overlays a centered spinner and a centered failure message in one frame and shows at most one of
 * them, chosen by the stored loading state. setLoadingState stores the state and makes the view
 * visible for loading or error. applyState then sets both children from the stored value.
 */
package com.oplus.melody.ui.component.detail.about;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coloros.oppopods.R;

/**
 * Covers the privacy page while it loads: a spinner while loading, a message when the page failed.
 */
public class PrivacyLoadingView extends FrameLayout {
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_ERROR = 3;

    private final ProgressBar progressBar;
    private final TextView errorText;
    /**
     * Starts idle, so the constructor's applyState hides both children until a state is set.
     */
    private int loadingState = STATE_IDLE;

    public PrivacyLoadingView(Context context) {
        this(context, null);
    }

    public PrivacyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorText = new TextView(context);
        errorText.setText(R.string.melody_ui_privacy_page_load_failed);
        errorText.setGravity(Gravity.CENTER);
        addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs only after both children exist, because applyState dereferences them.
        applyState();
    }

    public int getLoadingState() {
        return loadingState;
    }

    /**
     * STATE_LOADING shows the spinner, STATE_ERROR the failure message; either makes the view
     * visible. Any other value hides both.
     */
    public void setLoadingState(int state) {
        loadingState = state;
        // The view itself is only ever made visible here; STATE_IDLE hides the children but leaves
        // the view's own visibility as it was.
        if (state == STATE_LOADING || state == STATE_ERROR) {
            setVisibility(View.VISIBLE);
        }
        applyState();
    }

    private void applyState() {
        // GONE rather than INVISIBLE, so a hidden child takes no layout space; both children share
        // the center, so only one shows at a time.
        progressBar.setVisibility(loadingState == STATE_LOADING ? View.VISIBLE : View.GONE);
        errorText.setVisibility(loadingState == STATE_ERROR ? View.VISIBLE : View.GONE);
    }
}
