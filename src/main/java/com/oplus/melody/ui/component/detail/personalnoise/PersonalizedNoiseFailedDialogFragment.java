/*
 * Shows the failed-measurement alert as a dialog fragment that shares the activity's
 * DetailMainViewModel with the detail page. The address survives recreation through the
 * saved-state bundle. While the fragment lives, the wear-check stream for that address keeps
 * mBothInEar current. The retry button's listener is swapped in after the dialog is shown, so
 * onStart must run after onCreateDialog for retry to bypass the default dismiss.
 */
package com.oplus.melody.ui.component.detail.personalnoise;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;

import app.click.ViewClickListener;
import app.detail.DetailMainViewModel;
import util.Logger2;

/**
 * "The ear measurement failed" dialog of personalized noise reduction. Its retry button
 * (ViewClickListener case 7) hands the retry to mOnClickListener (the item's RetryListener), or,
 * without one, starts a new measurement once both earphones are worn (mBothInEar, followed from the
 * earphone's wear state while the dialog is open) and closes.
 */
public class PersonalizedNoiseFailedDialogFragment extends AppCompatDialogFragment {
    private static final String TAG = "PersonalizedNoiseFailedDialogFragment";
    private static final String KEY_ADDRESS = "key_address";

    /** Receives the retry; PersonalNoiseItem.RetryListener is the implementation. */
    public interface OnRetryClickListener {
    }

    public OnRetryClickListener mOnClickListener;
    public boolean mBothInEar;
    public Toast toast;
    public String address;
    public DetailMainViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so the fragment reads the same streams as the
        // page that opened it.
        this.viewModel = new ViewModelProvider(requireActivity()).get(DetailMainViewModel.class);
        if (savedInstanceState != null) {
            // Only a recreated fragment reads the address here; on a first start the field must
            // already be set.
            this.address = savedInstanceState.getString(KEY_ADDRESS);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.address != null) {
            // The fragment itself is the lifecycle owner, so the observer goes away with the
            // fragment. With a null address mBothInEar stays false.
            this.viewModel.getEarCheckState(this.address).observe(this, earStatus -> {
                // A null status keeps the previous value.
                if (earStatus != null) {
                    this.mBothInEar = earStatus.bothInEar();
                    Logger2.debug(TAG, "mBothInEar: " + this.mBothInEar);
                }
            });
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
        builder.setTitle(R.string.melody_ui_detail_item_personal_noise_failed);
        builder.setMessage(R.string.melody_ui_personalized_noise_reduction_wear_check);
        // The retry button gets its own click handler in onStart, so it does not always close.
        builder.setPositiveButton(R.string.melody_ui_detail_item_retry, null);
        builder.setNegativeButton(R.string.melody_ui_personalized_noise_reduction_ear_check_cancel, null);
        // Back presses and outside taps cannot close the dialog; only the two buttons can.
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has already shown the dialog, so the positive button exists by now. Before
        // that, getButton would give null.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // Setting the button view's click listener replaces AlertDialog's own handler, so a
            // tap no longer dismisses the dialog by itself.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ViewClickListener(this, 7));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the address so onCreate can restore it and the wear observer is registered again
        // after recreation.
        outState.putString(KEY_ADDRESS, this.address);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.toast != null) {
            // Cancels the toast so it does not stay on screen after the fragment is gone.
            this.toast.cancel();
        }
    }
}
