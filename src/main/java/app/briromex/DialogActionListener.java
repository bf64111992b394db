/*
 * Routes a dialog button click on a HearingEnhancementDetectingFragment2 by type. Type 0 dismisses
 * the voice warning dialog if one exists, 1 resumes detection and 2 dismisses all dialogs. Any
 * other type dismisses all dialogs only while the fragment's activity is set.
 */
package app.briromex;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int type;
    public final HearingEnhancementDetectingFragment2 fragment;

    public DialogActionListener(HearingEnhancementDetectingFragment2 fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0: {
                AppCompatDialog warningDialog = this.fragment.voiceWarningDialog;
                if (warningDialog != null) {
                    warningDialog.dismiss();
                }
                break;
            }
            case 1:
                this.fragment.resumeDetection();
                break;
            case 2:
                this.fragment.dismissAllDialogs();
                break;
            default:
                // Unlike type 2, this default path checks activity for null before dismissing.
                if (this.fragment.activity != null) {
                    this.fragment.dismissAllDialogs();
                }
                break;
        }
    }
}
