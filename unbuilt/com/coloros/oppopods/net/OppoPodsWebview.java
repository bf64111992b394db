/*
 * A WebView that turns off the system's forced dark rendering in every constructor, so its pages
 * keep their own colours under a dark theme.
 */
package com.coloros.oppopods.net;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.coloros.oppopods.R;

public class OppoPodsWebview extends WebView {
    public OppoPodsWebview(Context context) {
        super(context);
        disableForceDark();
    }

    private void disableForceDark() {
        // setForceDarkAllowed exists from API 29. Older releases skip the call.
        if (Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    public OppoPodsWebview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        disableForceDark();
    }

    public OppoPodsWebview(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The defStyleAttr argument is not passed on; R.style.Base_Widget_WebView goes in its
        // place.
        super(context, attributeSet, R.style.Base_Widget_WebView);
        disableForceDark();
    }

    public OppoPodsWebview(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // The defStyleAttr argument is passed on here, while defStyleRes is replaced by
        // R.style.Base_Widget_WebView.
        super(context, attributeSet, defStyleAttr, R.style.Base_Widget_WebView);
        disableForceDark();
    }
}
