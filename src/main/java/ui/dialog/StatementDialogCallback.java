/*
 * Handles the two buttons of the privacy statement panel for a StatementDialogHelper, whose
 * dialog, listener and activity reference it reads. Accepting records consent, enables the
 * strengthen service only in the domestic build, dismisses the dialog and then schedules work on
 * the main handler. That work calls the listener's onAfterPermitted 200 ms later and posts the
 * privacy tracking task after 1000 ms. Exiting dismisses the dialog, increments a stored exit
 * counter, and then either accepts basic-functions-only mode and continues or finishes the
 * statement activity. In both exit cases it finally finishes the helper's activity if it is still
 * alive. The listener is assumed to be a StatementActivity.
 */
package ui.dialog;

import android.app.Dialog;
import android.os.Handler;

import com.oplus.melody.component.statement.StatementActivity;

import app.helper.MelodyPackageUtils;
import app.helper.MelodyPreferences;

import app.prefs.PreferencesRepository;

import app.tracking.TrackUtils;

import panel.PanelContentView;

import app.livedata.MelodyThreads;
import app.livedata.StartupTask;

import util.Logger2;

public class StatementDialogCallback implements PanelContentView.ButtonCallback {
    public final StatementDialogHelper dialogHelper;

    public StatementDialogCallback(StatementDialogHelper statementDialogHelper) {
        this.dialogHelper = statementDialogHelper;
    }

    @Override
    public void onBottomButtonClick() {
        Logger2.info("PrivacyStatementDialog", "onBottomButtonClick");
        // Consent is stored before any other step, so it is recorded even if a later step fails.
        MelodyPreferences.setStatementAccepted();
        if (MelodyPackageUtils.isDomesticMelody()) {
            Logger2.log(5, "MelodyPreferences", "setStrengthenSwitchValue isOpen = true");
            MelodyPreferences.setStrengthenService(true);
            MelodyPreferences.dispatchPendingTasks();
        } else {
            Logger2.log(5, "MelodyPreferences", "setStrengthenSwitchValue not domestic melody!");
        }
        // The dialog closes before the delayed callbacks run.
        Dialog dialog = this.dialogHelper.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        Handler handler = MelodyThreads.SerialExecutors.mainHandler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so a listener cleared within the
                // 200 ms delay is skipped.
                StatementView statementView = StatementDialogCallback.this.dialogHelper.listener;
                if (statementView != null) {
                    ((StatementActivity) statementView).onAfterPermitted();
                }
            }
        }, 200L);
        handler.postDelayed(StartupTask.TRACK_PRIVACY, 1000L);
    }

    @Override
    public void onExitButtonClick() {
        Dialog dialog = this.dialogHelper.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The counter defaults to 0; for example, a first exit reads 0 and stores 1 under the
        // "melody-model-privacy" editor.
        int exitTimes = MelodyPreferences.getPrivacyValue("statement_exit_times", 0).intValue();
        Logger2.info("PrivacyStatementDialog", "onExitButtonClick: recent exit times:" + exitTimes);
        PreferencesRepository.getInstance().getEditor("melody-model-privacy").putInt("statement_exit_times", exitTimes + 1).apply();
        // This branch lets the user continue with basic functions only instead of closing.
        if (TrackUtils.isOplusPackage()) {
            MelodyPreferences.setUseBasicFunctionsOnlyAccepted();
            StatementView statementView = this.dialogHelper.listener;
            if (statementView != null) {
                ((StatementActivity) statementView).onAfterPermitted();
            }
        } else {
            StatementView statementView = this.dialogHelper.listener;
            if (statementView != null) {
                ((StatementActivity) statementView).finish();
            }
        }
        // Runs after either branch, so the host activity is finished even when onAfterPermitted
        // was called.
        if (this.dialogHelper.activityRef.get() != null) {
            this.dialogHelper.activityRef.get().finish();
        }
    }
}
