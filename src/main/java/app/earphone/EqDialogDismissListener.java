/*
 * Dismiss handler for the fragment's EQ dialogs. Both type branches do the same thing: clear
 * isDialogShowing, and drop currentEq unless name editing is under way. That keeps the EQ being
 * adjusted available for the name dialog and lets CustomEqDataObserver pick a new one later.
 */
package app.earphone;

import android.content.DialogInterface;

public final class EqDialogDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    public final CustomEqFragment fragment;

    public EqDialogDismissListener(CustomEqFragment customEqFragment, int type) {
        this.type = type;
        this.fragment = customEqFragment;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                CustomEqFragment customEqFragment = this.fragment;
                customEqFragment.isDialogShowing = false;
                // While the name is being edited, currentEq is kept because the name dialog still
                // needs it.
                if (!customEqFragment.isEditingName) {
                    customEqFragment.currentEq = null;
                    return;
                }
                return;
            default:
                CustomEqFragment customEqFragment2 = this.fragment;
                customEqFragment2.isDialogShowing = false;
                if (!customEqFragment2.isEditingName) {
                    customEqFragment2.currentEq = null;
                    return;
                }
                return;
        }
    }
}
