/*
 * Shows a progress dialog with the personalized noise reduction "checking" text, built by
 * ProgressTipsController, that touches outside cannot close and whose key events go to
 * PersonalNoiseKeyListener. The activity-scoped DetailMainViewModel is fetched in onCreate, which
 * runs before onCreateDialog, so it is set when the restore branch uses it. The device address is
 * saved under "key_address" and, after recreation, read back to observe device state and the
 * earphone record for that address. On first creation no observers are registered here.
 */
package com.oplus.melody.ui.component.detail.personalnoise;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import androidx.lifecycle.ViewModelProvider;

import app.event.MelodyEventObserver;

import app.detail.DetailMainViewModel;

import app.earphone.ui.PersonalNoiseKeyListener;

import ge.ProgressTipsController;

import app.dispatch4.ObserverDispatcher;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.Objects;

public class PersonalNoiseCheckingDialog extends AppCompatDialogFragment {
    public static final int DEFAULT_STATE = 0;
    public CheckCallback callback;
    public String address;
    public DetailMainViewModel viewModel;

    public interface CheckCallback {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.address = savedInstanceState.getString("key_address");
            this.viewModel.setAddress(this.address);
            // This observer is bound to the fragment lifecycle, while the earphone observer below
            // is bound to the activity, so it can keep firing after the dialog is gone until the
            // activity is destroyed.
            this.viewModel.getDeviceState(this.address).observe(this, new MelodyEventObserver(this, 25));
            Objects.requireNonNull(this.viewModel);
            EarphoneRepository.getInstance().observeEarphoneByAddress(this.address).observe(requireActivity(), new ObserverDispatcher(this, 28));
        }
        AlertDialog dialog = new ProgressTipsController().createDialog(requireActivity(),
                requireActivity().getString(com.coloros.oppopods.R.string.melody_ui_personalized_noise_reduction_checking),
                null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new PersonalNoiseKeyListener(this, dialog));
        Window dialogWindow = dialog.getWindow();
        // If the window, decor view or tree observer is missing, the attach listener is skipped
        // with no error.
        if (dialogWindow != null) {
            View view = dialogWindow.getDecorView();
            if (view != null) {
                ViewTreeObserver observer = view.getViewTreeObserver();
                if (observer != null) {
                    observer.addOnWindowAttachListener(
                            new ProgressTipsController.AttachListener(dialog));
                }
            }
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to requireActivity means the dialog shares the same view model instance as the
        // detail screen.
        this.viewModel = new ViewModelProvider(requireActivity()).get(DetailMainViewModel.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The address may still be null here, in which case the restore branch reads back null.
        outState.putString("key_address", this.address);
    }
}
