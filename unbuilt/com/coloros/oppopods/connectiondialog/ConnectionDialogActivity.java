/*
 * An activity that shows a ConnectionDialogView2 in a bottom-anchored window and slides it in and
 * out along translationY. It closes on back, on the home key, on the toolbar home item and on some
 * outside touches. updateContentView builds one view per orientation, caches it, and sizes the
 * window for that orientation. Closing goes through dismissDialog, which delegates to the view
 * while the window is attached and otherwise calls finish. finish starts the exit animation, and
 * the dismissing flag stops a second exit from starting. shown tracks visibility and resets the
 * view's user-close state for some connect states.
 */
package com.coloros.oppopods.connectiondialog;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;

import b.h.a.d.b_2;

import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.util.LogUtils;
import com.coloros.oppopods.util.AppEnvironment;
import com.coloros.oppopods.util.ScreenUtils;
import com.coloros.oppopods.util.AccessibilityUtil;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.widgets.RuntimePermissionAlert;

import b.h.a.c.a.a_2;

import java.util.Arrays;

public class ConnectionDialogActivity extends BaseActivity implements ConnectionCallback {

    private static final String TAG = "ConnectionDialogActivity";
    /**
     * The view currently shown; it always points at landscapeView or portraitView.
     */
    private ConnectionDialogView2 connectionDialogView;
    /**
     * The per-orientation views are created lazily and cached, so rotating back reuses the same
     * instance.
     */
    private ConnectionDialogView2 landscapeView = null;
    private ConnectionDialogView2 portraitView = null;
    /**
     * A new receiver is created on each onResume and unregistered in onPause.
     */
    private HomeWatcherReceiver homeWatcherReceiver;
    private RuntimePermissionAlert runtimePermissionAlert;
    private boolean shown;

    /**
     * Set from outside; when true, setShown(false) clears the user-close state whatever the
     * connect state is.
     */
    private boolean closeRequested;
    /**
     * Set once an exit animation starts; while it is true, finish, onConnectionDialogFinish and
     * onCloseDialog start no further exit.
     */
    private boolean dismissing = false;
    /**
     * Translation distance in pixels for the enter and exit animations, taken from the window
     * height last applied.
     */
    private int dialogHeight;
    private View decorView;
    private Window window;
    private WindowManager.LayoutParams windowLayoutParams;
    private WindowManager windowManager;


    /**
     * Full-width window (-1 is the platform's match-parent value) whose height is the dialog
     * dimension plus the virtual key height. For example, 600 + 120 = 720 px, which also becomes
     * dialogHeight, so the enter animation starts fully below the screen.
     */
    private void updatePortraitWindow() {
        this.windowLayoutParams.gravity = Gravity.BOTTOM;
        this.windowLayoutParams.y = 0;
        this.windowLayoutParams.width = -1;
        int virtualKeyHeight = ScreenUtils.getVirtualKeyHeight(this);
        LogUtils.d(TAG, "updateProtraitWindow virtualKeyHeight = " + virtualKeyHeight);
        this.windowLayoutParams.height = ((int) getResources().getDimension(R.dimen.connection_dialog_height)) + virtualKeyHeight;
        this.window.setAttributes(this.windowLayoutParams);
        this.dialogHeight = this.windowLayoutParams.height;
        // Started after the attributes and dialogHeight are set, so the start offset matches the
        // new height.
        startEnterAnimation();
        // An a_2 thrown by the next call is only printed, so window setup still completes.
        try {
            b_2.a(this.window, false);
        } catch (a_2 e) {
            e.printStackTrace();
        }
    }

    /**
     * setContentView swaps in the cached view for the current orientation. The window is then
     * resized and animated, and any registered dialog callback is told about the new view with
     * false.
     */
    private void updateContentView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.landscapeView == null) {
                this.landscapeView = new ConnectionDialogView2(this, this, true);
            }
            this.connectionDialogView = this.landscapeView;
            setContentView(this.connectionDialogView);
            updateLandscapeWindow();
        } else {
            if (this.portraitView == null) {
                this.portraitView = new ConnectionDialogView2(this, this, false);
            }
            this.connectionDialogView = this.portraitView;
            setContentView(this.connectionDialogView);
            updatePortraitWindow();
        }
        if (AppDialogManager.getInstance().getDialogCallback() != null) {
            AppDialogManager.getInstance().getDialogCallback().onDialogViewChanged(this, this.connectionDialogView, false);
        }
    }

    private void onHomePressed() {
        LogUtils.d(TAG, "onHomePressed ---");
        dismissDialog(true);
    }

    /**
     * Only logs; the recent-apps press does not close the dialog.
     */
    private void onRecentPressed() {
        LogUtils.d(TAG, "onRecentPressed ---");
    }

    /**
     * Slides the decor view from dialogHeight up to 0 over 330 ms. It does nothing before
     * initDialog has set decorView.
     */
    private void startEnterAnimation() {
        View cacheView = this.decorView;
        if (cacheView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(cacheView, "translationY", new float[]{(float) this.dialogHeight, 0.0f});
            animator.setInterpolator(new PathInterpolator(0.35f, 0.6f, 0.05f, 1.0f));
            animator.setDuration(330L);
            animator.start();
        }
    }

    /**
     * The window fields must be set before updateContentView, which reads window, windowManager
     * and windowLayoutParams. Location permission is requested only when checks are enabled, the
     * helper says it is needed and it is not yet granted.
     */
    private void initDialog() {
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.window = getWindow();
        this.decorView = this.window.getDecorView();
        this.windowLayoutParams = this.window.getAttributes();
        updateContentView();
        if (!AppEnvironment.isPermissionCheckDisabled() && ScreenUtils.needLocationPermission(this)) {
            this.runtimePermissionAlert = new RuntimePermissionAlert(this, () -> {
                // Lambda method body intentionally left blank.
            });
            if (!ScreenUtils.hasLocationPermission()) {
                this.runtimePermissionAlert.requestPermissions();
            }
        }
        setShown(true);
    }

    /**
     * Width is 45% and height 8/9 of the display. For example, a 2340 x 1080 landscape display
     * gives 1053 x 960.
     */
    private void updateLandscapeWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(dm);
        int viewHeight = (int) (((float) dm.heightPixels) * 0.8888889f);
        int viewWidth = (int) (((float) dm.widthPixels) * 0.45f);
        this.windowLayoutParams.gravity = 81;
        this.windowLayoutParams.y = 0;
        this.windowLayoutParams.width = viewWidth;
        this.windowLayoutParams.height = viewHeight;
        this.window.setAttributes(this.windowLayoutParams);
        this.dialogHeight = viewHeight;
        startEnterAnimation();
        try {
            b_2.a(this.window, false);
        } catch (a_2 e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the view finishes; ignored while an exit is already running.
     */
    @Override
    public void onConnectionDialogFinish() {
        if (!this.dismissing) {
            finish();
            setShown(false);
        }
    }

    /**
     * Only starts the exit animation. super.finish is called here directly only through
     * startExitAnimation's path without a decor view.
     */
    @Override
    public void finish() {
        startExitAnimation(true);
        LogUtils.d(TAG, "finish ... ");
    }

    /**
     * The user-close state is set to true before setShown(false), which may reset it to false
     * depending on the connect state.
     */
    @Override
    public void onBackPressed() {
        dismissDialog(true);
        this.connectionDialogView.setUserCloseState(true);
        setShown(false);
    }

    /**
     * The old view's pair, connecting and closing flags are read before updateContentView swaps in
     * the other orientation's instance and are then copied onto it; without this, the new view
     * would keep its own earlier flags. With no old view, all three default to false.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPairScene = false;
        boolean z = false;
        boolean isClosing = false;
        if (this.connectionDialogView != null) {
            isPairScene = this.connectionDialogView.isPairScene();
            z = this.connectionDialogView.isConnecting();
            isClosing = this.connectionDialogView.isCloseDialogTaskRunning();
        }
        updateContentView();
        this.connectionDialogView.setPairScene(isPairScene);
        this.connectionDialogView.setConnecting(z);
        this.connectionDialogView.setCloseDialogTaskRunning(isClosing);
        this.connectionDialogView.updateViews();
        LogUtils.d(TAG, "onConfigurationChanged, newConfig = " + newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "addNewEquipment:onCreate ... ");
        // The dialog is set up before the activity is registered with AppDialogManager.
        initDialog();
        AppDialogManager.getInstance().setDialogActivity(this);
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "on connection dialog destroy");
        // The callback is told the view is gone (null, true) before the view's own destroy hook
        // runs.
        if (AppDialogManager.getInstance().getDialogCallback() != null) {
            AppDialogManager.getInstance().getDialogCallback().onDialogViewChanged(this, null, true);
        }
        if (this.connectionDialogView != null) {
            this.connectionDialogView.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            dismissDialog(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume, so the receiver is active only while the activity
        // is resumed.
        unregisterHomeWatcher(this);
        if (this.connectionDialogView != null) {
            this.connectionDialogView.onActivityPause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d(TAG, "onActivityResult requestCode = " + requestCode + " permissions = " + Arrays.toString(permissions) + " grantResults= " + Arrays.toString(grantResults) + " mRuntimePermissionAlert = " + this.runtimePermissionAlert);
        // Only request code 1007 is handled, and only with an alert present and checks enabled. A
        // failed result stores the permission state as false and shows the fine-location tip.
        if (this.runtimePermissionAlert != null && !AppEnvironment.isPermissionCheckDisabled() && requestCode == 1007 && !this.runtimePermissionAlert.checkPermissionResult(permissions, grantResults)) {
            ScreenUtils.setLocationPermissionState(this, false);
            this.runtimePermissionAlert.showPermissionTip("android.permission.ACCESS_FINE_LOCATION", false);
        }
    }

    @Override
    protected void onRestart() {
        // On restart, the view is notified, the dialog is marked shown again and the user-close
        // state is cleared.
        if (this.connectionDialogView != null) {
            this.connectionDialogView.onActivityRestart();
        }
        setShown(true);
        if (this.connectionDialogView != null) {
            this.connectionDialogView.setUserCloseState(false);
        }
        super.onRestart();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the value written in onSaveInstanceState; getInt returns 0 when the key is absent.
        int connectState = savedInstanceState.getInt("ConnectionState");
        if (this.connectionDialogView != null) {
            this.connectionDialogView.setConnectState(connectState);
            this.connectionDialogView.updateViews();
        }
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "ConnectionDialogActivity onResume()");
        // The resume callback fires only when a callback exists and the app is not in the
        // background.
        if (!(AppDialogManager.getInstance().getDialogCallback() == null || ScreenUtils.isInBackground(OppoPodsApp.getAppContext()))) {
            AppDialogManager.getInstance().getDialogCallback().onDialogResumed();
        }
        if (this.connectionDialogView != null) {
            this.connectionDialogView.onActivityResume();
        }
        registerHomeWatcher(this);
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.connectionDialogView != null) {
            outState.putInt("ConnectionState", this.connectionDialogView.getConnectState());
        }
    }

    @Override
    protected void onStop() {
        setShown(false);
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press (action 0) above the window's top edge, where y is negative, closes the dialog
        // when accessibility is on, no view exists or the view allows outside-touch dismissal.
        if (event.getAction() == 0 && ((AccessibilityUtil.isAccessibilityEnabled() || this.connectionDialogView == null || this.connectionDialogView.isOutsideTouchDismissEnabled()) && (int) event.getY() < 0)) {
            if (this.connectionDialogView != null) {
                this.connectionDialogView.setUserCloseState(true);
            }
            dismissDialog(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.d(TAG, "addNewEquipment:onWindowFocusChanged = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    public ConnectionDialogView2 getConnectionDialogView() {
        LogUtils.d(TAG, "getConnectionDialogViewWrapper = " + this.connectionDialogView);
        return this.connectionDialogView;
    }

    public boolean isShowing() {
        LogUtils.d(TAG, "isShow = " + shown);
        return this.shown;
    }

    /**
     * Without a decor view, super.finish and the hide transition run only when requested, and
     * dismissing stays false. Otherwise the decor slides from 0 down to dialogHeight in 180 ms,
     * the listener is attached, and dismissing becomes true.
     */
    private void startExitAnimation(boolean needOverridePendingTransition) {
        if (!this.dismissing) {
            View cacheView = this.decorView;
            if (cacheView == null) {
                if (needOverridePendingTransition) {
                    super.finish();
                    overridePendingTransition(0, R.anim.dialog_hide);
                }
                this.dismissing = false;
                return;
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(cacheView, "translationY", new float[]{0.0f, (float) this.dialogHeight});
            animator.setInterpolator(new PathInterpolator(0.38f, 0.0f, 0.95f, 1.0f));
            animator.setDuration(180L);
            animator.start();
            animator.addListener(new ExitAnimationListener(this));
            this.dismissing = true;
        }
    }

    /**
     * If the decor view is missing or detached, finish is called directly; otherwise the view runs
     * its own dismissal with the given flag.
     */
    void dismissDialog(boolean startExitAnimation) {
        LogUtils.d(TAG, "dismissDialog  ");
        View cacheView = this.decorView;
        if (cacheView == null || !cacheView.isAttachedToWindow()) {
            finish();
        } else if (this.connectionDialogView != null) {
            this.connectionDialogView.dismiss(startExitAnimation);
        }
    }

    public void setCloseRequested(boolean z) {
        this.closeRequested = z;
    }

    /**
     * When hiding, the view's user-close state is reset for connect states 20 and 2, or when a
     * close was requested.
     */
    public void setShown(boolean z) {
        LogUtils.d(TAG, "setShow = " + z);
        this.shown = z;
        if (!z && this.connectionDialogView != null) {
            int connectState = this.connectionDialogView.getConnectState();
            if (connectState == 20 || connectState == 2 || this.closeRequested) {
                this.connectionDialogView.setUserCloseState(false);
            }
        }
    }

    private void unregisterHomeWatcher(Context context) {
        if (this.homeWatcherReceiver != null) {
            context.unregisterReceiver(this.homeWatcherReceiver);
        }
    }

    /**
     * Ignored while dismissing. With startExitAnimation, dismissDialog is called with
     * finishWithoutAnimation as its argument; otherwise finish runs unless the view blocks it.
     * shown becomes false in both cases.
     */
    @Override
    public void onCloseDialog(boolean startExitAnimation, boolean finishWithoutAnimation) {
        if (!this.dismissing) {
            if (startExitAnimation) {
                dismissDialog(finishWithoutAnimation);
            } else if (this.connectionDialogView == null || !this.connectionDialogView.isFinishBlocked()) {
                finish();
            }
            setShown(false);
        }
    }

    /**
     * Each call creates a fresh receiver filtered to CLOSE_SYSTEM_DIALOGS.
     */
    private void registerHomeWatcher(Context context) {
        this.homeWatcherReceiver = new HomeWatcherReceiver();
        IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        context.registerReceiver(this.homeWatcherReceiver, homeFilter);
    }

    /**
     * A homekey reason dismisses the dialog, a recentapps reason only logs, and any other reason
     * or action is ignored.
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {

        public HomeWatcherReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    ConnectionDialogActivity.this.onHomePressed();
                } else if ("recentapps".equals(reason)) {
                    ConnectionDialogActivity.this.onRecentPressed();
                }
            }
        }
    }
}
