/*
 * Bottom-warning dialog asking the user to confirm turning the multi-device switch on or off. The
 * open field picks the title, message and confirm text, so it has to be set before the dialog is
 * built; its default of false gives the close texts. Cancel goes to DialogClickListener type 11
 * and confirm goes to ButtonClickListener type 12.
 */
package app.obveto;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.coloros.oppopods.R;

import ui.dialog.DialogClickListener;
import multiselect.ButtonClickListener;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;

public class SwitchConfirmDialogFragment extends DialogFragment {
    public boolean open;
    public ConfirmListener viewModel;

    /**
     * Declares no methods; SwitchConfirmListener implements it, and the viewModel field holds an
     * instance of it.
     */
    public interface ConfirmListener {
    }

    public SwitchConfirmDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleRes;
        int messageRes;
        int positiveRes;

        if (this.open) {
            titleRes = R.string.melody_ui_multi_devices_switch_confirm_open_dialog_title;
        } else {
            titleRes = R.string.melody_ui_multi_devices_switch_confirm_close_dialog_title;
        }

        if (this.open) {
            messageRes = R.string.melody_ui_multi_devices_switch_confirm_open_dialog_summary_v2;
        } else {
            messageRes = R.string.melody_ui_multi_devices_switch_confirm_close_dialog_summary;
        }

        if (this.open) {
            positiveRes = R.string.melody_ui_multi_devices_dialog_open;
        } else {
            positiveRes = R.string.melody_ui_multi_devices_dialog_close;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(requireActivity(), R.style.COUIAlertDialog_BottomWarning);
        dialogBuilder.setTitle(titleRes);
        dialogBuilder.setMessage(messageRes);
        dialogBuilder.setNegativeButton(R.string.melody_ui_common_cancel, new DialogClickListener(this, 11));
        dialogBuilder.setPositiveButton(positiveRes, new ButtonClickListener(this, 12));
        // Not cancelable, so back presses and outside taps don't dismiss it; only the two buttons
        // do.
        dialogBuilder.setCancelable(false);
        Dialog dialog = dialogBuilder.create();
        dialog.show();
        return dialog;
    }
}
