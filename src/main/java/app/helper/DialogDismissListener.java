/*
 * Dismiss listener that resets dialog state for one of several screens, picked by the type given
 * to the constructor. Type 0 exits via LowStorageHelper, types 1 and 2 reset a detail view model's
 * dialog state, and type 3 clears the find-device fragment's dialog. Any other type clears the
 * hearing-enhancement wear dialog fields.
 */
package app.helper;

import android.content.Context;
import android.content.DialogInterface;

import app.detail.DetailMainFragment;
import app.detail.DetailMainViewModel;
import app.briromex.HearingEnhancementDetectingFragment2;

import finddevice.FindDeviceFragment;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    public final Object target;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.type) {
            default: {
                ((HearingEnhancementDetectingFragment2)this.target).wearInterruptDialog = null;
                ((HearingEnhancementDetectingFragment2)this.target).wearInterruptButton = null;
                return;
            }
            case 3: {
                ((FindDeviceFragment)this.target).dialog = null;
                return;
            }
            case 2: {
                DetailMainViewModel viewModel = (DetailMainViewModel)this.target;
                viewModel.updateDialogState(2, 0);
                return;
            }
            case 1: {
                ((DetailMainFragment)this.target).viewModel.updateDialogState(8, 0);
                return;
            }
            case 0: 
        }
        Context context = (Context)this.target;
        LowStorageHelper.INSTANCE.safelyExit(context);
    }

    /**
     * The target must be of the class its type expects, or onDismiss fails on the cast.
     */
    public DialogDismissListener(Object object, int n) {
        this.type = n;
        this.target = object;
    }
}
