/*
 * Shows a bottom-sheet statement when the activity is created and reports the outcome to the
 * caller through the activity result. onCreate builds the panel through a StatementDialogHelper,
 * which holds the activity reference, the dialog and a listener, and routes the panel button and
 * key events to that helper. onAfterPermitted, once called, gathers the permission types still to
 * request, starts the permission screen for them, finishes and starts product downloads. finish
 * sets the result and tears the helper down. A one-minute timeout posted in onCreate is cancelled
 * in onDestroy.
 */
package com.oplus.melody.component.statement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;


import app.inputcontent.CallbackAdapter;

import ui.base.MelodyBaseActivity;

import app.callbacks.MultiCallback;

import com.coloros.oppopods.R;
import com.oplus.melody.component.coveraction.DiscoveryActionManager;

import app.helper.MelodyPackageUtils;
import app.helper.MelodyPreferences;

import ui.dialog.BackKeyListener;
import ui.dialog.StatementDialogCallback;
import ui.dialog.StatementDialogHelper;
import ui.dialog.StatementView;

import app.livedata.MelodyThreads;

import download.DownloadRepository;

import app.startup.AppConfig;

import ge.ActivityLauncher;

import panel.PanelContentView;

import span.ApplierHost;

import app.task.SwitchRunnable;

import util.DeviceCheck;
import util.IntentUtils;
import util.Logger2;
import util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatementActivity extends MelodyBaseActivity implements StatementView {
    /**
     * Result code 0; finish itself only ever sets 1 or 2.
     */
    public static final int NO_RESULT = 0;

    /**
     * Posted on the main handler one minute after onCreate and removed in onDestroy, so it runs
     * only if the activity is not yet destroyed by then.
     */
    public final Runnable timeoutRunnable = new SwitchRunnable(this, 21);

    /**
     * Set only by onAfterPermitted; finish turns it into result code 1 when true and 2 otherwise.
     */
    public boolean permitted = false;
    /**
     * Copy of the launching intent, handed back as result data; stays null if getIntent returned
     * null.
     */
    public Intent originalIntent = null;
    /**
     * Value of the "route_from" extra; "DetailMainActivity" widens which permissions
     * onAfterPermitted asks for.
     */
    public String routeFrom = null;
    /**
     * Set to null by finish after its dialog is dismissed, so a repeated finish skips the
     * teardown.
     */
    public StatementDialogHelper statementPresenter;

    /**
     * Marks the statement as accepted, collects the permission types that still need asking,
     * launches the permission screen for them, then finishes and downloads resources for the
     * product named in the intent.
     */
    public void onAfterPermitted() {
        Logger2.d("StatementActivity", "onAfterPermitted: ");
        this.permitted = true;
        ArrayList<String> permissions = new ArrayList<>();
        List<String> permissionTypes = DeviceCheck.permissionTypes;
        // Notification and Bluetooth checks apply only under this package name; other packages can
        // at most get the location request below.
        if ("com.oplus.melody".equals(getPackageName())) {
            // Notifications are asked only when coming from DetailMainActivity, on the first
            // request per the preference, while the permission is missing and no rationale would
            // be shown.
            if ("DetailMainActivity".equals(this.routeFrom)
                    && MelodyPreferences.isFirstRequestNotificationPermission()) {
                if (!PermissionUtils.hasNotificationPermission()) {
                    if (!shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                        Logger2.d("StatementActivity", "onAfterPermitted add PERMISSIONS_TYPE_NOTIFICATIONS");
                        permissions.add("type_notifications");
                    }
                }
            }
            if (!PermissionUtils.hasBluetoothPermissions()) {
                // Bluetooth is asked while the stored check count is within its limit, or always
                // when coming from DetailMainActivity; each request raises that count by one, e.g.
                // 3 becomes 4.
                if (!MelodyPreferences.isBtPermissionCheckCountOverLimit()
                        || "DetailMainActivity".equals(this.routeFrom)) {
                    MelodyPreferences.setBtPermissionCheckCountFromBg(
                            MelodyPreferences.getPrivacyValue("bt_permission_checkcount_from_bg", 0).intValue() + 1);
                    permissions.add("type_bluetooth");
                }
            }
        }
        if ("DetailMainActivity".equals(this.routeFrom)) {
            // Location is added only for domestic builds, on the first request, when fine location
            // is not granted and no rationale would be shown.
            if (MelodyPackageUtils.isDomesticMelody()
                    && MelodyPreferences.getSettingsPreferences()
                            .getBoolean("is_first_request_permission", true)
                    && !PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")
                    && !shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                Logger2.d("StatementActivity", "onAfterPermitted add PERMISSIONS_TYPE_LOCATION");
                permissions.add("type_location");
            }
        }
        // An empty list launches nothing; otherwise request code 2001 carries the list under
        // "key_permissions".
        if (permissions.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("key_permissions", permissions);
            ActivityLauncher.launchForResult(this, bundle, 2001);
        }
        // finish reports result 1 here because permitted was set above; the rest of the method
        // still runs after it.
        finish();
        Intent intent = getIntent();
        String productId = IntentUtils.getStringExtra(intent, "product_id");
        String color = IntentUtils.getStringExtra(intent, "product_color");
        // Downloads start only when both extras are non-empty; the colour extra is parsed as a
        // decimal integer, e.g. "2" gives 2.
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(color)) {
            Logger2.d("StatementActivity", "onAfterPermitted: productId='" + productId + "' color=" + color);
            DownloadRepository.getInstance().downloadAll(productId, Integer.parseInt(color));
        }
    }

    @Override
    public void finish() {
        Logger2.d("StatementActivity", "finish: ");
        // Result 1 means the statement was accepted; 2 covers every other way of leaving.
        setResult(this.permitted ? 1 : 2, this.originalIntent);
        super.finish();
        // Drops the helper's listener and dismisses and clears its dialog before forgetting the
        // helper itself.
        StatementDialogHelper statementDialogHelper = statementPresenter;
        if (statementDialogHelper != null) {
            statementDialogHelper.listener = null;
            Dialog dialog = statementDialogHelper.dialog;
            if (dialog != null) {
                dialog.dismiss();
                statementDialogHelper.dialog = null;
            }
            statementPresenter = null;
        }
        // Swaps the exit animation for a fast fade-out, matching the fade-in set in onResume.
        overridePendingTransition(0, R.anim.coui_fade_out_fast);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raises a shared counter that onDestroy lowers again, so the two calls stay paired.
        Logger2.d("StatementActivity", "onCreate: count=" + DiscoveryActionManager.getInstance().incrementAndGet());
        Intent intent = getIntent();
        if (intent != null) {
            this.routeFrom = IntentUtils.getStringExtra(intent, "route_from");
            this.originalIntent = new Intent(intent);
        }
        // This activity is passed both as host and as the StatementView the helper reports to.
        StatementDialogHelper helper = new StatementDialogHelper(this, this);
        statementPresenter = helper;
        // A cleared activity reference skips the dialog entirely, though the timeout below is
        // still posted.
        Activity activity = helper.activityRef.get();
        if (activity != null) {
            // A dialog the helper already holds is shown again instead of building a new one, but
            // only while the activity is neither finishing nor destroyed.
            if (helper.dialog != null && !activity.isFinishing() && !activity.isDestroyed()) {
                helper.dialog.show();
            } else {
                PanelContentView contentView = new PanelContentView(activity);
                // Export-region devices that support the user-experience program get an
                // agree/refuse panel; all others get the user-instructions panel with an exit
                // button.
                boolean userExperience = AppConfig.getInstance().isExportRegion() && DeviceCheck.supportsUserExperience();
                SpannableStringBuilder builder = null;
                if (userExperience) {
                    contentView.setButtonText(activity.getString(R.string.melody_common_agree));
                    contentView.setExitButtonText(activity.getString(R.string.melody_common_refuse));
                    contentView.setTitleText(activity.getResources()
                            .getString(R.string.melody_common_user_experience_add_to_instructions));
                    TextView appStatement = contentView.getAppStatement();
                    Activity linkActivity = helper.activityRef.get();
                    if (linkActivity != null) {
                        String linkText = linkActivity.getString(R.string.melody_common_user_experience);
                        String content = linkActivity.getString(
                                R.string.melody_common_user_experience_permission_declare_content_v1, linkText);
                        // The span starts at the last occurrence of the link text and covers its
                        // length, e.g. content "Read X now" with linkText "X" gives start 5 and
                        // end 6.
                        int start = content.lastIndexOf(linkText);
                        int length = linkText.length();
                        // Makes the link text inside the statement clickable
                        ApplierHost span = new ApplierHost(linkActivity);
                        span.clickListener = new CallbackAdapter(helper, 3);
                        appStatement.setMovementMethod(LinkMovementMethod.getInstance());
                        builder = new SpannableStringBuilder(content);
                        builder.setSpan(span, start, length + start, 33);
                    }
                    // builder is still null here when the activity reference was cleared between
                    // the two get calls.
                    contentView.setAppStatement(builder);
                } else {
                    contentView.setExitButtonText(activity.getString(R.string.melody_ui_common_exit));
                    contentView.setTitleText(activity.getResources().getString(R.string.melody_app_user_instructions));
                    List<String> permissionTypes = DeviceCheck.permissionTypes;
                    // Template choice: the ops template for the com.oneplus.twspods package,
                    // otherwise the part or full template depending on usePartDeclareContent.
                    int contentRes = "com.oneplus.twspods".equals(activity.getPackageName())
                            ? R.string.melody_app_permission_guide_declare_content_ops
                            : MelodyPreferences.usePartDeclareContent()
                            ? R.string.melody_app_permission_guide_declare_content_part
                            : R.string.melody_app_permission_guide_declare_content;
                    int nameRes = DeviceCheck.getNameResId(activity);
                    // The link phrase follows the same package split as the template.
                    int linkRes = "com.oneplus.twspods".equals(activity.getPackageName())
                            ? R.string.melody_app_permission_user_agreement_link_content
                            : R.string.melody_app_permission_guide_declare_link_content;
                    TextView appStatement = contentView.getAppStatement();
                    Activity linkActivity = helper.activityRef.get();
                    if (linkActivity != null) {
                        String name = linkActivity.getString(nameRes);
                        String linkText = linkActivity.getString(linkRes);
                        String content = linkActivity.getString(contentRes, name, linkText);
                        // Unlike the user-experience branch, indexOf links the first occurrence of
                        // the link phrase.
                        int start = content.indexOf(linkText);
                        int length = linkText.length();
                        // Makes the link text inside the statement clickable
                        ApplierHost span = new ApplierHost(linkActivity);
                        span.clickListener = new MultiCallback(helper, 1);
                        appStatement.setMovementMethod(LinkMovementMethod.getInstance());
                        builder = new SpannableStringBuilder(content);
                        builder.setSpan(span, start, length + start, 33);
                    }
                    contentView.setAppStatement(builder);
                }
                com.garberex.appcompat.panel.COUIBottomSheetDialog dialog = new com.garberex.appcompat.panel.COUIBottomSheetDialog(activity,
                        R.style.DefaultBottomSheetDialog);
                // Cancel, outside touch and drag-to-hide are all turned off, so the sheet does not
                // close on its own; the button and key listeners set below handle the user's
                // exits.
                dialog.setCancelable(false);
                dialog.setContentView(contentView);
                dialog.getBehavior().setHideable(false);
                // Hides the drag handle of the bottom sheet
                dialog.getPanelContentLayout().getDragView().setVisibility(4);
                // The dialog is stored on the helper even when it is not shown, so finish can
                // still dismiss it.
                helper.dialog = dialog;
                dialog.setCanceledOnTouchOutside(false);
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    helper.dialog.show();
                }
                // Listeners are attached after show, and both wrap the helper rather than this
                // activity.
                contentView.setButtonListener(new StatementDialogCallback(helper));
                helper.dialog.setOnKeyListener(new BackKeyListener(helper));
            }
        }
        // Schedules timeoutRunnable 60000 ms after creation on the main handler.
        MelodyThreads.SerialExecutors.mainHandler.postDelayed(this.timeoutRunnable, TimeUnit.MINUTES.toMillis(1L));
    }

    @Override
    public void onDestroy() {
        // Cancels the pending timeout so it cannot run after the activity is destroyed.
        MelodyThreads.SerialExecutors.mainHandler.removeCallbacks(this.timeoutRunnable);
        Logger2.debug("StatementActivity", "onDestroy: count=" + DiscoveryActionManager.getInstance().decrementAndGet());
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.d("StatementActivity", "onResume: ");
        // Fade-in on entry pairs with the fade-out used in finish.
        overridePendingTransition(R.anim.coui_fade_in_fast, R.anim.coui_fade_out_fast);
    }
}
