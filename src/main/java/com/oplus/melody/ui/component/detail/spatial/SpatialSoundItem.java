/*
 * Switch row for the spatial sound feature. Its shown state comes from the earphone's spatial
 * sound status, and a toggle sends a device-mode command through EarphoneRepository. The switch
 * moves at once and is flipped back on the main thread when the command reports failure.
 */
package com.oplus.melody.ui.component.detail.spatial;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailSwitchItem;

import java.util.concurrent.CompletableFuture;

import app.detail.DetailMainViewModel;
import app.livedata.MelodyThreads;
import firmware.ResultMapper;
import melody.about.PreferenceListener;
import util.Logger2;

/** Spatial sound switch of products whose spatial effect is fixed in the earphone. */
public class SpatialSoundItem extends DetailSwitchItem {
    public static final String ITEM_NAME = "SpatialSoundItem";
    private static final String TAG = "SpatialSoundItem";

    public SpatialSoundItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_spatial_sound, 0, DetailItemSupport.FEATURE_SPATIAL_SOUND);
        setOnPreferenceChangeListener(new PreferenceListener(this, 2));
    }

    @Override
    protected int getFeatureStatus(EarphoneDTO earphone) {
        return earphone.getSpatialSoundStatus();
    }

    public static boolean handlePreferenceChange(SpatialSoundItem item, Preference preference, Object newValue) {
        // Anything other than Boolean.TRUE, including null, counts as switching off.
        boolean checked = Boolean.TRUE.equals(newValue);
        CompletableFuture<SetCommandDTO> future = EarphoneRepository.getInstance().setDeviceModeAsync(item.mViewModel.address, DetailItemSupport.FEATURE_SPATIAL_SOUND, checked);
        if (future == null) {
            // No command could be started, so the change is rejected and the switch keeps its old
            // position.
            return false;
        }
        future.thenAccept(result -> {
            // A missing result or any non-zero status counts as failure. For example, turning on
            // with status 1 sets the switch back to off.
            if (result == null || result.getSetCommandStatus() != 0) {
                // The completion can arrive on a worker thread, so the revert is posted to the
                // main thread.
                MelodyThreads.runOnMainThread(() -> item.setChecked(!checked));
            }
        }).exceptionally(new ResultMapper(18));
        // Accepting the change lets the switch move before the earphone answers.
        return true;
    }

    public static Void fromError(Throwable error) {
        Logger2.log(6, TAG, "set spatial sound", error);
        return null;
    }
}
