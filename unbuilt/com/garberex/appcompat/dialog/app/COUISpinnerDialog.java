/*
 * Base for spinner and progress dialogs that stores the progress limit, the progress and the
 * message set before the views exist. It replays them in onCreate ahead of the alert dialog's own
 * onCreate, and it tracks whether the dialog is started.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class COUISpinnerDialog extends COUIAlertDialog {
    protected View spinnerView;

    protected TextView messageView;

    protected int maxProgress;

    protected int progressValue;

    protected CharSequence pendingMessage;

    /**
     * True from onStart to onStop.
     */
    protected boolean showing;

    public COUISpinnerDialog(Context context) {
        super(context);
    }

    public COUISpinnerDialog(Context context,
        int theme) {
        super(context, theme);
    }

    /**
     * Sets the maximum allowed progress value before set the custom progress dialog value.
     *
     */
    public void setMaxProgress(int max) {
    }

    /**
     * Sets the progress value before set the custom progress dialog value.
     *
     */
    public void setProgressValue(int progress) {
    }

    @Override
    public void setMessageText(CharSequence message) {
        // The message goes straight to messageView only once spinnerView is set; otherwise it
        // waits in pendingMessage.
        if (spinnerView != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero values are skipped because they match the unset field defaults. The calls dispatch
        // to subclass overrides, which are no-ops here.
        if (maxProgress > 0) {
            setMaxProgress(maxProgress);
        }
        if (progressValue > 0) {
            setProgressValue(progressValue);
        }
        if (pendingMessage != null) {
            setMessageText(pendingMessage);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        showing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        showing = false;
    }
}
