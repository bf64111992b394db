/*
 * Shared click handler for the fragment's dialogs. Type 0 dismisses alertDialog; any other type
 * dismisses editNameDialog when one exists and clears currentEq so no EQ stays held for editing.
 */
package app.earphone;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;

public final class EqDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final CustomEqFragment fragment;

    public EqDialogClickListener(CustomEqFragment customEqFragment, int type) {
        this.type = type;
        this.fragment = customEqFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                // Type 0 assumes alertDialog is set, as it is when EqDeleteMenuListener builds the
                // dialog that uses this listener.
                this.fragment.alertDialog.dismiss();
                return;
            default:
                CustomEqFragment customEqFragment = this.fragment;
                AppCompatDialog dialog = customEqFragment.editNameDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                customEqFragment.currentEq = null;
                return;
        }
    }
}
