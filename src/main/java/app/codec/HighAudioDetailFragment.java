/*
 * Detail page for the hi-res audio of one earphone, opened with its MAC, name and product id as
 * intent extras. onCreate reads those extras and gets HighAudioViewModel, which onViewCreated
 * needs. onViewCreated then builds the apply dialog, wires the apply button to ApplyClickListener
 * and observes codec and earphone live data tied to the view lifecycle. refreshHiResState pushes
 * the current codec and hi-res flag to the earphone through EarphoneRepository, cancelling any
 * earlier request it started.
 */
package app.codec;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.wellevel.DialogActionListener;
import app.earphone2.ConsumerDispatcher;
import app.event.MelodyEventObserver;
import app.headset.ChangeObserver;
import btsdk.util.BtsdkUtils;
import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.ConversionFunction;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.widget.MelodyCompatButton;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import ui.base.BaseBluetoothFragment;
import util.Logger2;
import androidx.lifecycle.ViewModelProvider;
import multiselect.ButtonClickListener;

import java.util.concurrent.CompletableFuture;

public class HighAudioDetailFragment extends BaseBluetoothFragment {
    public static final int DEFAULT_INT = 0;
    public Context context;
    public AlertDialog applyDialog;
    public String macAddress;
    public MelodyCompatButton applyButton;
    public HighAudioViewModel viewModel;
    public String deviceName;
    public String productId;
    public boolean spatialSupported;
    /** Set once a hi-res change was applied that takes effect only after the earphone reboots. */
    public boolean rebootPending;
    /**
     * Last request issued by refreshHiResState, kept so that the next call can cancel it.
     */
    public CompletableFuture<SetCommandDTO> pendingRequest;

    /**
     * Sends the status held in the view model. For example, codec 3 with hi-res on becomes
     * setDeviceFourParams(address, 3, 1, 0), while codec 5 with hi-res on becomes (address, 5, 0,
     * 0). The reply goes to ConsumerDispatcher with that same status, and a failure goes to
     * ConversionFunction.logHighAudioError.
     */
    public final void refreshHiResState() {
        CompletableFuture<SetCommandDTO> completableFuture = this.pendingRequest;
        // A new call supersedes the previous one, so the earlier future is cancelled before the
        // new request replaces it.
        if (completableFuture != null) {
            completableFuture.cancel(true);
        }
        CodecStatus status = this.viewModel.codecStatus;
        String str = this.macAddress;

        int codec = status.codec;
        int hiResOpened = status.hiResOpened ? 1 : 0;
        // the hi-res flag is only sent with codecs 3 and 8
        int codec2 = (codec == 3 || codec == 8) ? hiResOpened : 0;
        BtsdkUtils.checkNotNull(str, "address");
        this.pendingRequest = EarphoneRepository.getInstance()
                .setDeviceFourParams(str, codec, codec2, 0);
        this.pendingRequest
                .thenAccept(new ConsumerDispatcher(this, status, 4))
                .exceptionally(ConversionFunction.logHighAudioError);
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger2.info("HighAudioDetailFragment", "enter high audio page");
        setHasOptionsMenu(true);
        super.onCreate(bundle);
        Intent intent = getActivity().getIntent();
        // Without an intent there is nothing to show, so the host activity is closed.
        if (intent == null) {
            Logger2.log(6, "HighAudioDetailFragment", "onCreate intent is null");
            getActivity().finish();
            return;
        }
        this.context = getContext();
        this.macAddress = intent.getStringExtra("device_mac_info");
        this.deviceName = intent.getStringExtra("device_name");
        this.productId = intent.getStringExtra("product_id");

        // MAC and device name are both required; if either is empty, the activity finishes and
        // viewModel stays null. The product id is not checked here.
        if (TextUtils.isEmpty(this.macAddress)) {
            Logger2.log(6, "HighAudioDetailFragment", "onCreate mAddress is empty");
            getActivity().finish();
        } else if (TextUtils.isEmpty(this.deviceName)) {
            Logger2.log(6, "HighAudioDetailFragment", "onCreate mDeviceName is empty");
            getActivity().finish();
        } else {
            // The view model is scoped to this fragment rather than to the activity.
            this.viewModel = new ViewModelProvider(this).get(HighAudioViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_high_audio_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // applyDialog is built in onViewCreated, which may not have run.
        if (this.applyDialog != null && this.applyDialog.isShowing()) {
            this.applyDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 16908332 is android.R.id.home
        if (item != null && item.getItemId() == 16908332) {
            Logger2.debug("HighAudioDetailFragment", "onOptionsItemSelected home");
            getActivity().finish();
        }
        // False is returned even after finishing, which lets other handlers also see the item.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.debug("HighAudioDetailFragment", "ConfigurationChanged, newConfig: " + newConfig);
    }


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Without a host activity nothing below runs, leaving applyDialog, applyButton and the
        // observers unset.
        if ((AppCompatActivity) getActivity() == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(R.string.melody_common_high_audio_apply_dialog_title);
        builder.setMessage(R.string.melody_common_high_audio_apply_dialog_content_new);
        builder.setPositiveButton(R.string.melody_common_apply, new ButtonClickListener(this, 5));
        builder.setNegativeButton(R.string.melody_ui_common_cancel, new DialogActionListener(this, 4));
        // The dialog is created before the click listener is attached, so ApplyClickListener
        // always finds applyDialog set.
        this.applyDialog = builder.create();
        this.applyButton = view.findViewById(R.id.button_apply);
        this.applyButton.setOnClickListener(new ApplyClickListener(this));
        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed
        // even while the fragment itself lives on.
        this.viewModel.codecLiveData.observe(getViewLifecycleOwner(), new ChangeObserver(this, 24));
        this.viewModel.getEarphoneLiveData(this.macAddress).observe(getViewLifecycleOwner(), new MelodyEventObserver(this, 22));
    }
}
