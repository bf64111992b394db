/*
 * Handles a click on the detail fragment's account dialog, choosing the response by the action
 * code fixed at construction. Action 0 starts account binding on the owner and tracks a confirm.
 * Every other code dismisses the owner's account dialog and tracks a cancel.
 */
package app.detail;

import android.content.DialogInterface;

import tracking.DiscoveryAction2;

public final class DetailDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final DetailMainFragment owner;

    public DetailDialogClickListener(DetailMainFragment detailMainFragment, int action) {
        this.action = action;
        this.owner = detailMainFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The clicked button index is ignored, so each button needs its own listener instance
        // carrying its own action code.
        switch (this.action) {
            case 0:
                DetailMainFragment detailMainFragment = this.owner;
                int defaultFlag = DetailMainFragment.DEFAULT_FLAG;
                detailMainFragment.syncAccountBinding(true);
                detailMainFragment.trackAccountAction(true, DiscoveryAction2.ACTION_CONFIRM);
                return;
            default:
                DetailMainFragment detailMainFragment2 = this.owner;
                detailMainFragment2.accountDialog.dismiss();
                detailMainFragment2.trackAccountAction(false, DiscoveryAction2.ACTION_CANCEL);
                return;
        }
    }
}
