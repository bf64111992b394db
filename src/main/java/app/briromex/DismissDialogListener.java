/*
 * Dismiss callback that forgets a closed ControlConstants dialog by nulling its dialog and button
 * fields. Mode 0 clears secondDialog and secondButton, and any other mode clears firstDialog and
 * firstButton. This pairing is the reverse of DismissDialogClickListener, where mode 0 handles the
 * first dialog.
 */
package app.briromex;

import android.content.DialogInterface;

import btsdk.util.BtsdkUtils;

public final class DismissDialogListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final ControlConstants owner;

    public DismissDialogListener(ControlConstants controlConstants, int mode) {
        this.mode = mode;
        this.owner = controlConstants;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                ControlConstants constants = this.owner;
                int requestCode = ControlConstants.REQUEST_CODE;
                // Throws on a null owner before its fields are touched.
                BtsdkUtils.requireNonNullArg(constants, "this$0");
                constants.secondDialog = null;
                constants.secondButton = null;
                return;
            default:
                ControlConstants target = this.owner;
                int code = ControlConstants.REQUEST_CODE;
                BtsdkUtils.requireNonNullArg(target, "this$0");
                target.firstDialog = null;
                target.firstButton = null;
                return;
        }
    }
}
