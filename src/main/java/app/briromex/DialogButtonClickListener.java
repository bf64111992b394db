/*
 * Dialog click listener that restarts the ear scan after an interruption. Mode 0 works on the
 * audio interrupt dialog and any other mode on the wear interrupt dialog. If that dialog is
 * showing and its button is enabled, the dialog is dismissed and the fragment's field is cleared;
 * startScan is called afterwards in every case. DialogDismissListener clears the same fields
 * whenever the dialog is dismissed.
 */
package app.briromex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;

import btsdk.util.BtsdkUtils;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EarScanFragment fragment;

    public DialogButtonClickListener(EarScanFragment earScanFragment, int mode) {
        this.mode = mode;
        this.fragment = earScanFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0: {
                EarScanFragment earScanFragment = this.fragment;
                int state = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.requireNonNullArg(earScanFragment, "this$0");
                Dialog dialog = earScanFragment.audioInterruptDialog;
                // Nothing is dismissed when the dialog is already gone or hidden; scanning still
                // restarts below.
                if (((dialog == null || !dialog.isShowing()) ? 0 : 1) != 0) {
                    Button button = earScanFragment.audioInterruptButton;
                    // A disabled button leaves the dialog open, yet startScan still runs.
                    if (((button == null || !button.isEnabled()) ? 0 : 1) != 0) {
                        AppCompatDialog interruptDialog = earScanFragment.audioInterruptDialog;
                        if (interruptDialog != null) {
                            interruptDialog.dismiss();
                        }
                        // Clearing the field lets later checks, such as the one above, see that no
                        // audio dialog is open.
                        earScanFragment.audioInterruptDialog = null;
                    }
                }
                earScanFragment.startScan();
                return;
            }
            default: {
                EarScanFragment earScanFragment = this.fragment;
                int state = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.requireNonNullArg(earScanFragment, "this$0");
                Dialog dialog = earScanFragment.wearInterruptDialog;
                if (((dialog == null || !dialog.isShowing()) ? 0 : 1) != 0) {
                    Button button = earScanFragment.wearInterruptButton;
                    if (((button == null || !button.isEnabled()) ? 0 : 1) != 0) {
                        AppCompatDialog interruptDialog = earScanFragment.wearInterruptDialog;
                        if (interruptDialog != null) {
                            interruptDialog.dismiss();
                        }
                        earScanFragment.wearInterruptDialog = null;
                    }
                }
                earScanFragment.startScan();
                return;
            }
        }
    }
}
