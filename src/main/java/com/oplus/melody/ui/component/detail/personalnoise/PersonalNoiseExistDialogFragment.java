/*
 * Dialog fragment that offers to measure again or keep the existing personal noise profile. The
 * creator fills in the address, the two callbacks and the view model before showing it; onCreate
 * replaces the view model with the activity-scoped DetailMainViewModel. Only the address survives
 * recreation, through the saved state. While the dialog lives, the ear check state of that address
 * drives bothInEar through refreshState, and onStart installs the positive button handler once the
 * dialog's buttons exist.
 */
package com.oplus.melody.ui.component.detail.personalnoise;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;

import app.click.SwitchClickListener;
import app.detail.DetailMainViewModel;
import app.event.MelodyEventObserver;
import app.wellevel.DialogActionListener;

/**
 * Asked when the earphone already holds a personal noise profile: measure again (positive
 * button, SwitchClickListener case 7: the item's retryCallback, or a new measurement once both
 * earphones are worn) or keep the existing profile (negative button, DialogActionListener case 5:
 * the item's callback, or the IntegerValue(2) event). bothInEar follows the earphone's wear state
 * (MelodyEventObserver case 26) while the dialog is open.
 */
public class PersonalNoiseExistDialogFragment extends AppCompatDialogFragment {
    private static final String KEY_ADDRESS = "key_address";

    /** Receives "measure again"; PersonalNoiseItem.ExistListener is the implementation. */
    public interface PersonalNoiseItemCallback {
    }

    /** Receives "keep the existing profile"; PersonalNoiseItem.ExistListener is the implementation. */
    public interface ExistCallback {
    }

    /**
     * Neither callback goes into the saved state, so after a recreation both are null.
     */
    public PersonalNoiseItemCallback retryCallback;
    public ExistCallback callback;
    public boolean bothInEar;
    public Toast toast;
    public String address;
    public DetailMainViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope yields the same instance as every other fragment of that activity.
        this.viewModel = new ViewModelProvider(requireActivity()).get(DetailMainViewModel.class);
        if (savedInstanceState != null) {
            // Restores the address set before showing; without saved state, the field keeps the
            // value the creator assigned.
            this.address = savedInstanceState.getString(KEY_ADDRESS);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.address != null) {
            // Observed with the fragment as owner; without an address, bothInEar is never updated
            // and keeps its default of false.
            this.viewModel.getEarCheckState(this.address).observe(this, new MelodyEventObserver(this, 26));
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
        builder.setTitle(R.string.melody_ui_detail_item_personal_noise_exist_title);
        builder.setMessage(R.string.melody_ui_detail_item_personal_noise_exist_message);
        // The positive button gets its own click handler in onStart, so it does not always close.
        builder.setPositiveButton(R.string.melody_ui_personalized_noise_reduction_ear_check_start, null);
        builder.setNegativeButton(R.string.melody_ui_detail_item_personal_noise_exist_keep, new DialogActionListener(this, 5));
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // super.onStart() has shown the dialog, so its buttons exist here; replacing the click
            // listener keeps a tap from closing the dialog automatically.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SwitchClickListener(this, 7));
        }
    }

    /** Context of the hosting activity (the toasts use its application context). */
    public Context getHostContext() {
        // Throws IllegalStateException when the fragment is not attached.
        return requireContext();
    }

    /**
     * Stores the wear state; the dialog closes unless keepShowing (after a new measurement was
     * asked for it is reset with (false, false)).
     */
    public void refreshState(boolean bothInEar, boolean keepShowing) {
        this.bothInEar = bothInEar;
        // isAdded avoids dismissing a fragment that is not attached; the state-loss variant also
        // works after the activity saved its state.
        if (!keepShowing && isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ADDRESS, this.address);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.toast != null) {
            // A toast still on screen is cancelled so it does not outlast the dialog.
            this.toast.cancel();
        }
    }
}
