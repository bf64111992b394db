/*
 * Shows an ear-check prompt with a title, a message, a Start button and a Cancel button, and back
 * presses and outside touches do not close it. As in the checking dialog, the activity-scoped
 * DetailMainViewModel comes from onCreate, the address is saved under "key_address", and after
 * recreation the dialog observes ear-check state and device state for that address, both bound to
 * the fragment lifecycle. Start is built with a null listener and routed to a ClickDispatcher in
 * onStart. onDestroy cancels any toast still held in the toast field.
 */
package com.oplus.melody.ui.component.detail.personalnoise;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import androidx.lifecycle.ViewModelProvider;

import app.event.MelodyEventObserver;

import app.detail.DetailMainViewModel;

import app.earphone.ui.ChangeDispatcher;

import app.wellevel.DialogActionListener;

import app.click.ClickDispatcher;

import com.garberex.appcompat.dialog.app.AlertDialogBuilder;

public class PersonalNoiseEarCheckDialog extends AppCompatDialogFragment {
    public static final int DEFAULT_STATE = 0;

    public boolean earChecked;
    public String address;
    public Toast toast;
    public DetailMainViewModel viewModel;
    public EarCheckCallback callback;
    /** Callback of the negative button (DialogActionListener kind 6); the item sets none, so Cancel only closes. */
    public EarCheckCallback checkingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = new ViewModelProvider(requireActivity()).get(DetailMainViewModel.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Observers are registered only on recreation; on first creation nothing here observes the
        // view model.
        if (savedInstanceState != null) {
            this.address = savedInstanceState.getString("key_address");
            this.viewModel.setAddress(this.address);
            this.viewModel.getEarCheckState(this.address).observe(this, new MelodyEventObserver(this, 27));
            this.viewModel.getDeviceState(this.address).observe(this, new ChangeDispatcher(this, 1));
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
        builder.setTitle(com.coloros.oppopods.R.string.melody_ui_personalized_noise_reduction_ear_check_title);
        builder.setMessage(com.coloros.oppopods.R.string.melody_ui_personalized_noise_reduction_ear_check_info_2);
        // The null listener is a placeholder; the real handler is attached once the button exists.
        builder.setPositiveButton(com.coloros.oppopods.R.string.melody_ui_personalized_noise_reduction_ear_check_start, null);
        builder.setNegativeButton(com.coloros.oppopods.R.string.melody_ui_personalized_noise_reduction_ear_check_cancel, new DialogActionListener(this, 6));
        // Applies to the dialog itself, so neither the back key nor an outside touch dismisses it.
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The positive button gets its own click handler instead of the default dismiss.
        AlertDialog dialog = (AlertDialog) getDialog();
        // Button -1 is DialogInterface.BUTTON_POSITIVE; getButton only returns it after the dialog
        // is shown, which super.onStart does, so this must stay after that call.
        dialog.getButton(-1).setOnClickListener(new ClickDispatcher(this, 9));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_address", this.address);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Copying the field to a local keeps the null check and the cancel call on the same
        // reference.
        Toast toast = this.toast;
        if (toast != null) {
            toast.cancel();
        }
    }

    public interface EarCheckCallback {
    }
}
