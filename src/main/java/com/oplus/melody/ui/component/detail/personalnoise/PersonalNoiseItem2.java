/*
 * Builds the failed-measurement alert when asked and keeps it in a field, so a second show call
 * does nothing while a copy is visible. When both a lifecycle owner and a device address are
 * available, the same call attaches observers to the view model's wear-check and device-state
 * streams for that address. Those observers are tied to the owner's lifecycle.
 */
package com.oplus.melody.ui.component.detail.personalnoise;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;

import app.detail.DetailMainViewModel;
import app.earphone.ui.ChangeDispatcher;
import app.headset.ChangeObserver;
import ui.dialog.DialogClickListener;

/**
 * The "measurement failed" dialog of personalized noise reduction. Retry applies the mode states
 * again through the listener (off, then on); the dialog closes when the earphone disconnects.
 */
public class PersonalNoiseItem2 {
    /** Receives the retry; PersonalNoiseItem.ModeChangeHandler is the one implementation. */
    public interface ModeChangeListener {
    }

    public final Context context;
    public final DetailMainViewModel viewModel;
    public ModeChangeListener modeListener;
    public boolean mBothInEar;
    /**
     * Holds the last dialog built by show. It is null until the first call and is not cleared when
     * the dialog closes.
     */
    public AppCompatDialog dialog;

    public PersonalNoiseItem2(Context context, DetailMainViewModel viewModel, ModeChangeListener modeListener) {
        this.context = context;
        this.viewModel = viewModel;
        this.modeListener = modeListener;
    }

    /** Shows the dialog and follows the wear and connection state of the earphone while it is open. */
    public void show(LifecycleOwner owner) {
        // A call made while the dialog is visible returns without building a new dialog or adding
        // observers.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.melody_ui_detail_item_personal_noise_failed);
        builder.setPositiveButton(R.string.melody_ui_detail_item_retry, new DialogClickListener(this, 8));
        // With a null listener the button still closes the dialog, because AlertDialog buttons
        // dismiss by default.
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.show();
        // Without an owner or an address the dialog still shows, but nothing follows the earphone.
        if (owner != null && viewModel.address != null) {
            viewModel.getEarCheckState(viewModel.address).observe(owner, new ChangeDispatcher(this, 0));
            viewModel.getDeviceState(viewModel.address).observe(owner, new ChangeObserver(this, 27));
        }
    }
}
