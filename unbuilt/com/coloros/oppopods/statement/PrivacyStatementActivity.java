/*
 * Runs the statement through a StatementHelper shown on the next main-loop pass after onCreate,
 * and holds the shared DialogState from the dialog manager. That state is suspended while the
 * statement detail is open and resumed in onResume and onDestroy. Agreeing starts the core and
 * assist services, records the acceptance and closes. Closing releases the helper at once, runs
 * the platform finish after 300 ms and posts the event after 500 ms, so the event follows the
 * close.
 */
package com.coloros.oppopods.statement;

import android.os.Bundle;

import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.connectiondialog.DialogState;
import com.coloros.oppopods.event.EarphoneInfo;
import com.coloros.oppopods.receiver.EventDispatcher;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.utils.ImageNameUtils;
import com.coloros.oppopods.utils.IntentUtils;
import com.coloros.oppopods.utils.ScreenUtils;

/**
 * Shows the privacy statement on its own screen and, after closing, posts an EarphoneInfo event
 * with the outcome unless the intent's need_post_event is false.
 */
public class PrivacyStatementActivity extends BaseActivity implements StatementHelper.Callback {

    /**
     * Stays false unless onStatementAgreed ran, so any other close reports not agreed.
     */
    private boolean statementAgreed;
    private boolean needPostEvent;
    private boolean forceShowDialog;
    /**
     * Set when the detail view opens so the next onResume skips the open transition; onResume
     * clears it again.
     */
    private boolean skipResumeAnimation;
    private StatementHelper statementHelper;
    private DialogState privacyDialog;

    @Override
    public void finish() {
        if (statementHelper != null) {
            statementHelper.release();
            statementHelper = null;
        }

        // The platform finish and its exit transition wait 300 ms on the main handler.
        MainHandler.getHandler().postDelayed(() -> {
            super.finish();
            overridePendingTransition(0, R.anim.activity_open_exit);
        }, 300);

        if (needPostEvent) {
            MainHandler.getHandler().postDelayed(() -> EventDispatcher.getInstance().post(new EarphoneInfo(statementAgreed, forceShowDialog)), 500);
        }
    }

    @Override
    public void onStatementAgreed() {
        ScreenUtils.startCoreService(OppoPodsApp.getAppContext());
        ScreenUtils.startAssistService(OppoPodsApp.getAppContext());
        ImageNameUtils.onPrivacyAccepted(OppoPodsApp.getAppContext());
        statementAgreed = true;
        finish();
    }

    @Override
    public void onStatementDetailOpened() {
        if (privacyDialog != null) {
            privacyDialog.setSuspended(true);
        }

        skipResumeAnimation = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // need_post_event defaults to true and is_force_show_dialog to false when the intent lacks
        // them.
        needPostEvent = IntentUtils.getBooleanExtra(getIntent(), "need_post_event", true);
        forceShowDialog = IntentUtils.getBooleanExtra(getIntent(), "is_force_show_dialog", false);

        if (statementHelper == null) {
            statementHelper = new StatementHelper(this, this);
        }

        // Posting moves show(false) past the end of onCreate; the null check covers a finish that
        // released the helper before the post ran.
        MainHandler.getHandler().post(() -> {
            if (statementHelper != null) {
                statementHelper.show(false);
            }
        });

        // Read before the posted show runs, so privacyDialog is already set when the detail
        // callback can first fire.
        privacyDialog = AppDialogManager.getInstance().getDialogState();
    }

    @Override
    protected void onDestroy() {
        if (privacyDialog != null) {
            privacyDialog.setSuspended(false);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The open transition plays on resume unless the activity is returning from the detail
        // view.
        if (privacyDialog != null) {
            if (!skipResumeAnimation) {
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }

            privacyDialog.setSuspended(false);
        }

        skipResumeAnimation = false;
    }

    /**
     * Back is swallowed, so the screen leaves only through finish.
     */
    @Override
    public void onBackPressed() {

    }
}
