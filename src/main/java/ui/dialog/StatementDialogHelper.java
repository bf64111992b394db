/*
 * Shared state for the privacy statement dialog: a weak reference to the host activity, the shown
 * dialog and the StatementView listener, which the key and button callbacks read. The weak
 * reference keeps the helper from holding the activity alive, so each use checks get() for null
 * and does nothing once it is gone. The static methods open the system statement pages that the
 * links in the statement text point to.
 */
package ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import app.helper.MelodyPackageUtils;

import java.lang.ref.WeakReference;

import util.DeviceCheck;
import util.ReceiverRegistrar;
import util.AppContext;
import util.Logger2;

public class StatementDialogHelper {
    public final WeakReference<Activity> activityRef;
    public Dialog dialog;
    public StatementView listener;

    public StatementDialogHelper(Activity activity, StatementView statementView) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = statementView;
    }

    public static void openStatementPage(StatementDialogHelper statementDialogHelper) {
        Activity activity = statementDialogHelper.activityRef.get();
        if (activity != null) {
            try {
                // Uses the OP_LEGAL action when the device check passes, or when the OS version
                // check passes and the user-manual package is installed; otherwise the ColorOS
                // statement page action is used.
                Intent intent = (DeviceCheck.isOplusDevice(statementDialogHelper.activityRef.get()) || (DeviceCheck.isOplusOsVersion() && DeviceCheck.isPackageInstalled(AppContext.context, "com.oplus.opusermanual"))) ? new Intent("android.oem.intent.action.OP_LEGAL") : new Intent("com.coloros.bootreg.activity.statementpage");
                // Each action gets its own extra: legal notices type 5 for OP_LEGAL, or statement
                // flag 3 on ColorOS and 2 elsewhere.
                if (TextUtils.equals("android.oem.intent.action.OP_LEGAL", intent.getAction())) {
                    intent.putExtra("op_legal_notices_type", 5);
                } else {
                    intent.putExtra("statement_intent_flag", MelodyPackageUtils.isColorOs() ? 3 : 2);
                }
                ReceiverRegistrar.startActivitySafely(activity, intent);
            } catch (Exception e) {
                Logger2.log(6, "PrivacyStatementDialog", "onEntryStatementPage", e);
            }
        }
    }

    /** The "user instructions" link of the statement text. */
    public static void handleComplete(StatementDialogHelper statementDialogHelper) {
        openStatementPage(statementDialogHelper);
    }

    /** The "user experience programme" link: the system statement page (as the About page opens it). */
    public static void handleAction(StatementDialogHelper statementDialogHelper) {
        Activity activity = statementDialogHelper.activityRef.get();
        if (activity != null) {
            Intent intent = new Intent("com.oplus.bootreg.activity.statementpage");
            intent.putExtra("statement_intent_flag", 3);
            ReceiverRegistrar.startActivitySafely(activity, intent);
        }
    }
}
