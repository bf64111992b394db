/*
 * Button handler that closes one of the two dialogs held by ControlConstants and then notifies it.
 * Mode 0 works on firstDialog and firstButton, and any other mode on secondDialog and
 * secondButton. The dialog is dismissed and its field cleared only when it is showing and its
 * button exists and is enabled. onDialogDismissed is called afterwards in every case. The clicked
 * DialogInterface itself is ignored; the owner's fields decide what is closed.
 */
package app.briromex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import btsdk.util.BtsdkUtils;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ControlConstants owner;

    public DismissDialogClickListener(ControlConstants controlConstants, int mode) {
        this.mode = mode;
        this.owner = controlConstants;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                ControlConstants constants = this.owner;
                int requestCode = ControlConstants.REQUEST_CODE;
                // Throws on a null owner before any of its fields are read.
                BtsdkUtils.requireNonNullArg(constants, "this$0");
                Dialog dialog = constants.firstDialog;
                boolean canDismiss = false;
                // A hidden dialog, or a missing or disabled button, leaves the field set; the
                // notification at the end still runs.
                if (dialog != null && dialog.isShowing()) {
                    Button button = constants.firstButton;
                    if (button != null && button.isEnabled()) {
                        canDismiss = true;
                    }
                    if (canDismiss) {
                        androidx.appcompat.app.AppCompatDialog alertDialog = constants.firstDialog;
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        // Once the field is cleared, a later click finds null and goes straight to
                        // onDialogDismissed.
                        constants.firstDialog = null;
                    }
                }
                constants.onDialogDismissed();
                return;
            default:
                ControlConstants target = this.owner;
                int code = ControlConstants.REQUEST_CODE;
                BtsdkUtils.requireNonNullArg(target, "this$0");
                Dialog otherDialog = target.secondDialog;
                boolean canDismissOther = false;
                if (otherDialog != null && otherDialog.isShowing()) {
                    Button otherButton = target.secondButton;
                    if (otherButton != null && otherButton.isEnabled()) {
                        canDismissOther = true;
                    }
                    if (canDismissOther) {
                        androidx.appcompat.app.AppCompatDialog otherAlertDialog = target.secondDialog;
                        if (otherAlertDialog != null) {
                            otherAlertDialog.dismiss();
                        }
                        target.secondDialog = null;
                    }
                }
                // Same sequence as mode 0, applied to the second dialog and its button.
                target.onDialogDismissed();
                return;
        }
    }
}
