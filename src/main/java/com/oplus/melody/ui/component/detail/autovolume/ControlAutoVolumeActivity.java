/*
 * Shows one switch bound to an earphone's auto-volume state. onCreate reads the address, inflates
 * the switch disabled and observes the view model's snapshot. Each snapshot enables the switch by
 * connection and sets it through setSwitchChecked, which detaches the handler so a displayed state
 * is not sent back. User changes go to mCheckedChangeHandler, and onDestroy cancels any future
 * held in mAutoVolumeFuture.
 */
package com.oplus.melody.ui.component.detail.autovolume;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.coloros.oppopods.R;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.concurrent.CompletableFuture;

import app.earphone.state.EarphoneSnapshot;
import app.listener.CheckedChangeHandler;
import base.BaseActivity;
import util.Logger2;

/**
 * Auto volume page (route /control/auto/volume, opened from the lab page): one switch for the
 * earphone's auto-volume feature (feature switch 28). The switch follows the earphone's state and
 * can be changed only while it is connected; a change is sent by CheckedChangeHandler (its default
 * kind), whose AutoVolumeCallback sets the switch back when the earphone refuses it.
 */
public class ControlAutoVolumeActivity extends BaseActivity {
    private static final String TAG = "AutoVolumeActivity";
    /** CheckedChangeHandler kind of this page's switch (its default case). */
    private static final int CHECKED_KIND_AUTO_VOLUME = 1;

    /**
     * A pending command future; cancelled in onDestroy if still set.
     */
    public CompletableFuture<SetCommandDTO> mAutoVolumeFuture;
    public AutoVolumeViewModel mAutoVolumeVM;
    public String mAddress;
    public String mProductId;
    public COUISwitch mAutoVolumeSwitch;
    private final CheckedChangeHandler mCheckedChangeHandler = new CheckedChangeHandler(this, CHECKED_KIND_AUTO_VOLUME);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAddress = getIntent().getStringExtra("device_mac_info");
        this.mProductId = getIntent().getStringExtra("product_id");
        // Without an address nothing can be observed, so the page closes before any view is built.
        if (TextUtils.isEmpty(this.mAddress)) {
            Logger2.log(6, TAG, "onCreate address is empty");
            finish();
            return;
        }
        setTitle(getString(R.string.melody_ui_lab_auto_volume_title));
        ViewGroup container = findViewById(R.id.melody_ui_fragment_container);
        // The page's layout goes into the base activity's fragment container.
        getLayoutInflater().inflate(R.layout.melody_ui_activity_control_auto_volume, container, true);
        this.mAutoVolumeSwitch = findViewById(R.id.melody_ui_auto_volume_switch);
        // Stays disabled until the first snapshot reports the connection.
        this.mAutoVolumeSwitch.setEnabled(false);
        this.mAutoVolumeSwitch.setOnCheckedChangeListener(this.mCheckedChangeHandler);
        // ViewModelProvider keeps the view model across recreation, but each onCreate still builds
        // a new snapshot chain through getEarphoneSnapshot.
        this.mAutoVolumeVM = new ViewModelProvider(this).get(AutoVolumeViewModel.class);
        this.mAutoVolumeVM.getEarphoneSnapshot(this.mAddress).observe(this, this::onEarphoneChanged);
    }

    /** The earphone's state changed: the switch shows it and is usable only while connected. */
    public void onEarphoneChanged(EarphoneSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        this.mAutoVolumeSwitch.setEnabled(snapshot.isConnected());
        setSwitchChecked(snapshot.isAutoVolumeOn());
    }

    /** Shows a state without sending it to the earphone. */
    public void setSwitchChecked(boolean checked) {
        // Skipping an equal state avoids a needless detach and reattach.
        if (this.mAutoVolumeSwitch == null || this.mAutoVolumeSwitch.isChecked() == checked) {
            return;
        }
        // Detached so setChecked does not fire the handler and send the shown state to the
        // earphone as a user change.
        this.mAutoVolumeSwitch.setOnCheckedChangeListener(null);
        this.mAutoVolumeSwitch.setChecked(checked);
        this.mAutoVolumeSwitch.setOnCheckedChangeListener(this.mCheckedChangeHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CompletableFuture<SetCommandDTO> future = this.mAutoVolumeFuture;
        if (future != null) {
            // A command still pending is cancelled along with the page.
            future.cancel(true);
        }
    }
}
