/*
 * Routes a dialog dismissal to one of seven branches chosen by the type given at construction,
 * casting target to the class each branch expects. Type 0 applies a multi-select dialog's pending
 * changes unless a button already did. Other types finish an activity, clear a stored dialog or
 * editing state, or update a view model. Any type outside 0 to 5 takes the default branch.
 */
package multiselect;

import android.content.DialogInterface;

import app.detail.DetailMainFragment;
import app.earphone.CustomEqFragment;

import com.oplus.melody.ui.component.detail.DetailMainActivity;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;
import com.oplus.melody.ui.component.fitdetection.FitDetectionActivity;

import finddevice.FindDeviceFragment;

public final class DismissListener implements DialogInterface.OnDismissListener {

    public final int type;
    public final Object target;

    public DismissListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (type) {
            case 0 -> {
                BaseMultiSelectDialog dialog2 = (BaseMultiSelectDialog) target;
                // handled is true only when the negative button already applied changes; resetting
                // it lets the next dismissal apply them again.
                if (!dialog2.handled) {
                    dialog2.applyChanges();
                }
                dialog2.handled = false;
            }
            case 1 -> {
                ((DetailMainActivity) target).finish();
            }
            case 2 -> {
                ((DetailMainFragment) target).viewModel.updateDialogState(4, 0);
            }
            case 3 -> {
                AutoFirmwareUpdateItem.onUpdateDialogDismiss((AutoFirmwareUpdateItem) target, dialog);
            }
            case 4 -> {
                CustomEqFragment customEqFragment = (CustomEqFragment) target;
                // Both the editing flag and the EQ being edited are dropped once the dialog
                // closes.
                customEqFragment.isEditingName = false;
                customEqFragment.currentEq = null;
            }
            case 5 -> {
                ((FindDeviceFragment) target).dialog = null;
            }
            default -> {
                ((FitDetectionActivity) target).finish();
            }
        }
    }

}
