/*
 * Routes completion callbacks for several unrelated asynchronous operations through one BiConsumer
 * type. Each instance pairs an int kind with a payload object, and accept treats its first
 * argument as the result and its second as a Throwable, the shape of a CompletableFuture
 * whenComplete callback. The kind picks one switch branch. That branch casts the payload to the
 * object that owns the callback, then forwards to a static handler on it, logs, updates UI state,
 * records a tracking event or posts follow-up work to the main thread.
 */
package app.dispatch4;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;
import com.oplus.melody.BaseApplication;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.mydevices.devicecard.noisereduction.NoiseReductionCommand;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;
import com.oplus.melody.ui.component.detail.fitdetection.FitDetectionItem;
import com.oplus.melody.ui.component.detail.spatialaudio.SpatialAudioActivity;
import com.oplus.melody.ui.component.detail.spatialaudio.SpatialAudioItem;

import app.detail.DetailMainViewModel;
import app.ui.preference.DeferredActionRunnable;
import app.codec.SpatialDialogCallback;
import app.codec.HighAudioDetailFragment;
import app.listener.BaseZaldaRioFragment;
import app.livedata.MelodyThreads;
import app.livedata.HandlerExecutor;
import app.melody.MelodyResourceSet;
import app.melody.ZendeDexFragment;
import app.track.AppTrackHelper;
import solvoRia.SolvoRiaFragment;
import feature.EqFeature;
import util.JsonUtils;
import util.Logger2;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

/**
 * Kind and payload must match. The branch for a kind casts payload to one specific type, so a
 * mismatched pair fails with ClassCastException when accept runs, not at construction.
 */
public final class ResultConsumer implements BiConsumer {
    public final int kind;
    public final Object payload;

    public ResultConsumer(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void accept(Object head, Object tail) {
        boolean visible;
        // Kinds 0 to 10 have their own branches. Any other value, including negatives, falls to
        // the default branch, which expects a SolvoRiaFragment payload.
        switch (this.kind) {
            case 0:
                // Kinds 0, 6, 7 and 10 do no work here: they hand payload, result and error to a
                // static method of the payload's class.
                BaseApplication.onInitResult((BaseApplication) this.payload, (Void) head, (Throwable) tail);
                return;
            case 1: {
                DiscoveryDialogActivity.ReadyViewState viewState = (DiscoveryDialogActivity.ReadyViewState) this.payload;
                Integer colorProduct = (Integer) head;
                Throwable showProductLogo = (Throwable) tail;
                // Both arguments are ignored, so the dialog state becomes 2 whether the future
                // completed normally or with an error.
                viewState.activity.dialogState = 2;
                return;
            }
            case 2: {
                String fileVer = (String) this.payload;
                File file = (File) head;
                Throwable throwable = (Throwable) tail;
                // A null throwable means normal completion. The downloaded File itself is not
                // used; only the payload string goes into the log.
                if (throwable == null) {
                    Logger2.debug("DownloadRepository", "CompletableFutureValue done " + fileVer);
                    return;
                }
                Logger2.log(6, "DownloadRepository", "CompletableFutureValue error " + fileVer, throwable);
                return;
            }
            case 3: {
                Context context = (Context) this.payload;
                Void result = (Void) head;
                Throwable throwable = (Throwable) tail;
                CompletableFuture<Void> completableFuture = NoiseReductionCommand.noiseModeFuture;
                // Only failure has an effect. The Toast goes through runOnMainThread so it is
                // shown from the main thread whichever thread completed the future; success
                // returns silently.
                if (throwable != null) {
                    MelodyThreads.runOnMainThread(() -> android.widget.Toast.makeText(context, R.string.melody_ui_detail_main_set_noise_reduction_failed, 0).show());
                    Logger2.log(6, "NoiseReductionCommand", "set exception", throwable);
                    return;
                }
                return;
            }
            case 4: {
                BaseZaldaRioFragment baseZaldaRioFragment = (BaseZaldaRioFragment) this.payload;
                Void result = (Void) head;
                Throwable throwable = (Throwable) tail;
                // The preference is shown only after normal completion and hidden after any error.
                if (throwable == null) {
                    visible = true;
                } else {
                    visible = false;
                }
                baseZaldaRioFragment.welleVelPreference.setVisible(visible);
                return;
            }
            case 5: {
                DetailMainViewModel detailMainViewModel = (DetailMainViewModel) this.payload;
                String firmwareVersion = (String) head;
                Throwable throwable = (Throwable) tail;
                // The view model is checked before its address is read. The message is logged on
                // both outcomes, with a null throwable on success, and the address is masked
                // before it is logged.
                Objects.requireNonNull(detailMainViewModel);
                Logger2.log(5, "DetailMainViewModel", "setFirmwareVersionIgnored " + firmwareVersion + " mac=" + Logger2.maskSensitive(detailMainViewModel.address), throwable);
                return;
            }
            case 6:
                AutoFirmwareUpdateItem.onEarphoneResult((AutoFirmwareUpdateItem) this.payload, (EarphoneDTO) head, (Throwable) tail);
                return;
            case 7:
                FitDetectionItem.onEarphoneResult((FitDetectionItem) this.payload, (EarphoneDTO) head, (Throwable) tail);
                return;
            case 8: {
                SpatialDialogCallback callback = (SpatialDialogCallback) this.payload;
                // The result argument is not read; only the fragment's product id and MAC address
                // are used.
                Throwable throwable = (Throwable) tail;
                HighAudioDetailFragment fragment = callback.fragment;
                String productId = fragment.productId;
                String macAddress = fragment.macAddress;
                // Fails with NullPointerException if the fragment has no view model, before any
                // repository lookup or tracking call.
                Objects.requireNonNull(fragment.viewModel);
                EarphoneDTO earphoneByAddress = EarphoneRepository.getInstance().getEarphoneByAddress(macAddress);
                // The firmware version of the earphone registered under that address becomes the
                // tracking value sent with event 49 and value "1".
                String trackValue = EarCapabilityUtils.getFirmwareVersion(earphoneByAddress);
                EqFeature eqFeature = EqFeature.SPATIAL_HIRES_SWITCH_DIALOG;
                AppTrackHelper.trackFunClick(productId, macAddress, trackValue, 49, "1");
                return;
            }
            case 9: {
                SpatialAudioActivity zendeDexActivity = (SpatialAudioActivity) this.payload;
                MelodyResourceSet melodyResourceSet = (MelodyResourceSet) head;
                Throwable throwable = (Throwable) tail;
                // A non-null resource set shows content with view state 1. A null one shows view
                // state 3 instead.
                if (melodyResourceSet != null) {
                    zendeDexActivity.setViewState(1);
                    // An existing fragment with this tag is reused, and the fragment factory
                    // creates one only when none is found. Because replace uses the same tag, the
                    // next callback finds that fragment again rather than adding another copy.
                    Fragment contentFragment = zendeDexActivity.getSupportFragmentManager().findFragmentByTag("ZendeDexContentFragment");
                    if (contentFragment == null) {
                        contentFragment = zendeDexActivity.getSupportFragmentManager().getFragmentFactory().instantiate(zendeDexActivity.getClassLoader(), ZendeDexFragment.class.getName());
                    }
                    Bundle extras = zendeDexActivity.getIntent().getExtras();
                    // The resource set is serialized to JSON under the key resZipConfig and
                    // passed, together with the activity's own extras, as the fragment's
                    // arguments.
                    extras.putString("resZipConfig", JsonUtils.toJson(melodyResourceSet));
                    contentFragment.setArguments(extras);
                    FragmentManager fragmentManager = zendeDexActivity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.melody_ui_fragment_container, contentFragment, "ZendeDexContentFragment");
                    transaction.commit();
                } else {
                    zendeDexActivity.setViewState(3);
                }
                return;
            }
            case 10:
                SpatialAudioItem.onEarphoneResult((SpatialAudioItem) this.payload, (EarphoneDTO) head, (Throwable) tail);
                return;
            default: {
                SolvoRiaFragment solvoRiaFragment = (SolvoRiaFragment) this.payload;
                EarphoneDTO earphoneDTO = (EarphoneDTO) head;
                Throwable throwable = (Throwable) tail;
                int defaultValue = SolvoRiaFragment.DEFAULT_VALUE;
                Objects.requireNonNull(solvoRiaFragment);
                // A null earphone result is ignored. Otherwise the follow-up runnable is posted to
                // the handler behind the main serial executor, cast to HandlerExecutor to reach
                // it, so it runs later on that handler's thread rather than inside this callback.
                if (earphoneDTO != null) {
                    Executor executor = MelodyThreads.SerialExecutors.mainExecutor;
                    ((HandlerExecutor) executor).handler.post(new DeferredActionRunnable(solvoRiaFragment, earphoneDTO, 11));
                    return;
                }
                return;
            }
        }
    }
}
