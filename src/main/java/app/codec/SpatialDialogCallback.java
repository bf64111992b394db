/*
 * Receives the outcome of the close-spatial confirmation that ApplyClickListener starts when
 * hi-res and spatial audio are both on. onDialogConfirmed records a click through AppTrackHelper
 * with the product id, the MAC and the earphone's firmware version. disableSpatialAsync runs a
 * ConfigSupplier on the main serial executor and hands its result or failure to ResultConsumer.
 */
package app.codec;

import com.oplus.melody.component.discovery.ConfigSupplier;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.concurrent.CompletableFuture;

import app.dispatch4.ResultConsumer;
import app.livedata.MelodyThreads;
import app.melody.ConfirmDialogHelper;
import app.track.AppTrackHelper;
import feature.EqFeature;

public class SpatialDialogCallback implements ConfirmDialogHelper.ConfirmCallback {

    public final HighAudioDetailFragment fragment;

    public SpatialDialogCallback(HighAudioDetailFragment highAudioDetailFragment) {
        this.fragment = highAudioDetailFragment;
    }

    @Override
    public void onDialogConfirmed() {
        HighAudioDetailFragment highAudioDetailFragment = this.fragment;
        String str = highAudioDetailFragment.productId;
        String str2 = highAudioDetailFragment.macAddress;
        // The firmware version is read from the repository's current earphone object for this MAC.
        String str3 = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(str2));
        EqFeature feature = EqFeature.SPATIAL_HIRES_SWITCH_DIALOG;
        AppTrackHelper.trackFunClick(str, str2, str3, 49, "2");
    }

    @Override
    public void disableSpatialAsync() {
        CompletableFuture.supplyAsync(new ConfigSupplier(this, 2), MelodyThreads.SerialExecutors.mainExecutor).whenComplete(new ResultConsumer(this, 8));
    }

}
