/*
 * Jump row to the spatial audio page whose summary and enabled state follow the earphone. A
 * feature update for the page's own address starts a background lookup of the earphone, and the
 * result is posted back to the main thread. Both this path and onEarphoneChanged wrap the earphone
 * in a ZendeDexState. The connection state in that state decides enabling, and its spatial-sound
 * flag picks the on or off summary.
 */
package com.oplus.melody.ui.component.detail.spatialaudio;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import java.util.concurrent.CompletableFuture;

import app.detail.DetailMainViewModel;
import app.listener.PreferenceClickListener;
import app.livedata.MelodyThreads;
import app.ui.preference.DeferredActionRunnable;
import app.ui.zendedex.ZendeDexState;
import util.Logger2;

/** Opens the spatial audio screen; the status says whether spatial audio is on. */
public class SpatialAudioItem extends DetailJumpItem {
    public static final String ITEM_NAME = "SpatialAudioItem";
    private static final String TAG = "SpatialAudioItem";

    public SpatialAudioItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_spatial_audio, "/home/detail/spatial_audio");
        setOnPreferenceClickListener(new PreferenceClickListener(this, 6));
        // Without a lifecycle owner no feature updates are observed, and the row changes only
        // through onEarphoneChanged.
        if (lifecycleOwner != null) {
            viewModel.getFeatureLiveData().observe(lifecycleOwner, address -> {
                // Updates for other devices are ignored.
                if (DetailItemSupport.sameAddress(viewModel, address)) {
                    // supplyAsync without an executor runs the lookup on the common fork-join
                    // pool, off the main thread.
                    CompletableFuture.supplyAsync(() -> queryZendeDexState(this, address))
                            .whenComplete((earphone, error) -> onEarphoneResult(this, earphone, error));
                }
            });
        }
    }

    public static EarphoneDTO queryZendeDexState(SpatialAudioItem item, String address) {
        return item.mViewModel.getEarphone(address);
    }

    public static void onEarphoneResult(SpatialAudioItem item, EarphoneDTO earphone, Throwable error) {
        if (earphone == null) {
            // A failed lookup and an unknown address both end here; error is null in the second
            // case.
            Logger2.log(5, TAG, "onEarphoneResult: no earphone", error);
            return;
        }
        // The earphone is handed on through a runnable posted to the main thread, where views may
        // be changed.
        MelodyThreads.runOnMainThread(new DeferredActionRunnable(item, earphone, 10));
    }

    public static void handleEarphoneChanged(SpatialAudioItem item, EarphoneDTO earphone) {
        onZendeDexChanged(item, new ZendeDexState(earphone));
    }

    public static void onZendeDexChanged(SpatialAudioItem item, ZendeDexState state) {
        if (state == null) {
            return;
        }
        onStateChanged(item, state.getConnectionState());
        item.setSummary(state.isSpatialSoundOn() ? R.string.melody_ui_detail_item_status_on : R.string.melody_ui_detail_item_status_off);
    }

    /** The connection state of the earphone changed. */
    public static void onStateChanged(SpatialAudioItem item, Integer connectionState) {
        // Only STATE_CONNECTED enables the row; a null state disables it.
        item.setEnabled(connectionState != null && connectionState == DetailItemSupport.STATE_CONNECTED);
    }

    public static boolean handlePreferenceClick(SpatialAudioItem item, Preference preference) {
        onItemClick(item);
        // Returning true marks the click as handled.
        return true;
    }

    public static void onItemClick(SpatialAudioItem item) {
        item.onItemClicked();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        handleEarphoneChanged(this, earphone);
    }
}
