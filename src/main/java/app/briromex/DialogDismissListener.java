/*
 * Dismiss listener that drops the ear-scan fragment's references to an interrupt dialog and its
 * button once the dialog closes, so DialogButtonClickListener and later code see no open dialog.
 * Mode 0 clears the wear dialog pair and any other mode clears the audio pair.
 */
package app.briromex;

import android.content.DialogInterface;

import btsdk.util.BtsdkUtils;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final EarScanFragment fragment;

    public DialogDismissListener(EarScanFragment earScanFragment, int mode) {
        this.mode = mode;
        this.fragment = earScanFragment;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            // Here mode 0 maps to the wear dialog, the opposite of DialogButtonClickListener,
            // where mode 0 is the audio dialog.
            case 0: {
                EarScanFragment earScanFragment = this.fragment;
                int state = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.requireNonNullArg(earScanFragment, "this$0");
                earScanFragment.wearInterruptDialog = null;
                earScanFragment.wearInterruptButton = null;
                return;
            }
            default: {
                EarScanFragment earScanFragment = this.fragment;
                int state = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.requireNonNullArg(earScanFragment, "this$0");
                earScanFragment.audioInterruptDialog = null;
                earScanFragment.audioInterruptButton = null;
                return;
            }
        }
    }
}
