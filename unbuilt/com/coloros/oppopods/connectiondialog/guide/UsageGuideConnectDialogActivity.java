/*
 * Shows a GuideDialogView as a full-width, bottom-anchored window of fixed height inside a
 * TouchEventManagerLayout that can drag or close it. Lifecycle calls are forwarded to the dialog
 * view: data comes from the intent at creation, pages refresh on resume, animation pauses on stop
 * and resources are released on destroy.
 */
package com.coloros.oppopods.connectiondialog.guide;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import b.h.a.d.b_2;

import com.coloros.oppopods.R;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.util.LogUtils;

public class UsageGuideConnectDialogActivity extends BaseActivity {

    private static final String TAG = "UsageGuideConnectDialogActivity";

    private GuideDialogView dialogView;

    private TouchEventManagerLayout touchLayout;

    private void initContentView() {
        configureWindow();

        touchLayout = (TouchEventManagerLayout) findViewById(R.id.touch_manager_layout);
        touchLayout.setActivity(this);
        // The entry transition slides the activity up from the bottom.
        this.overridePendingTransition(R.anim.sliding_in_from_bottom, R.anim.sliding_out_from_center);

        dialogView = new GuideDialogView(this);
        touchLayout.addView(dialogView);
    }

    /**
     * Pins the window to the bottom edge at full width (-1 is MATCH_PARENT) and the
     * dimension-defined dialog height; if the call after setAttributes fails, the error is logged
     * and creation continues.
     */
    private void configureWindow() {
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        int dialogHeight = (int) getResources().getDimension(R.dimen.theme_dialog_height);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = 0;
        layoutParams.width = -1;
        layoutParams.height = dialogHeight;
        window.setAttributes(layoutParams);
        try {
            b_2.a(window, true);
        } catch (b.h.a.c.a.a_2 e) {
            LogUtils.error(TAG, "error: " + e.getMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit slide replaces the default transition; 0 means no
        // enter animation for whatever is shown next.
        overridePendingTransition(0, R.anim.sliding_out_from_center);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_dialog_activity);
        // initContentView must follow setContentView because it looks up views in that layout, and
        // must precede setupData, which needs dialogView.
        initContentView();
        dialogView.setupData(getIntent(), null, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogView.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialogView.delayedPageRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dialogView.pauseAnimation();
    }
}
