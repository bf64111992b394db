/*
 * Function shared by several unrelated call sites, choosing its behaviour by mode. Each mode casts
 * target and value to the types it expects, so a mismatched mode and argument pair fails with
 * ClassCastException. Mode 0 maps a fetched resource description to a download through the
 * repository. Modes 1 to 5 and the default mode receive a failure Throwable and log it. Depending
 * on the mode, they then move firmware status, return a fallback scene list, post UI updates to
 * the main thread or show content again. The two constructors differ only in parameter order.
 */
package download;

import app.briromex.DeferredActionRunnable;
import app.briromex.HearingEnhancementListFragment;

import android.os.Bundle;

import app.dispatch.DispatchRunnable;
import app.livedata.MelodyException;
import app.livedata.MelodyThreads;
import app.settings.VoiceAssistFragment;

import com.garberex.appcompat.couiswitch.COUISwitch;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import firmware.FirmwareRepository;
import firmware.FirmwareStatusHolder;

import btsdk.util.BtsdkUtils;

import noisereduction.NoiseReductionChildItem;
import noisereduction.NoiseReductionChildModeManager;

import resource.FetchResourceDTO;

import util.Logger2;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Pattern;

public final class ExceptionHandlingFunction implements Function {
    public final int mode;
    public final Object target;
    public final Object value;

    public ExceptionHandlingFunction(Object target, Object value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                DownloadRepository2 repository = (DownloadRepository2) this.target;
                String key = (String) this.value;
                FetchResourceDTO resource = (FetchResourceDTO) obj;
                Objects.requireNonNull(repository);
                // A null resource becomes a 404 failure, so the composed future fails instead of
                // starting a download.
                if (resource == null) {
                    throw MelodyException.createWithCode("NOT FOUND", 404);
                }
                // The future from downloadZenModeAudio is the result, which suits thenCompose; the
                // listener is null, so no progress is reported.
                return repository.downloadZenModeAudio(key, resource.getResourceUrl(), resource.getSha256(), null);
            }
            case 1: {
                String address = (String) this.value;
                FirmwareStatusHolder statusHolder = (FirmwareStatusHolder) this.target;
                Throwable throwable = (Throwable) obj;
                Pattern pattern = FirmwareRepository.filePattern;
                Logger2.log(6, "FirmwareRepository", "startAutoUpgradeInner exceptionally autoOTA " + Logger2.mask(address), throwable);
                // The status moves from 1 to 4 only if it is still 1; a status already changed
                // elsewhere is left as it is.
                statusHolder.compareAndSetStatus(1, 4);
                return null;
            }
            case 2: {
                String source = (String) this.value;
                List sceneList = (List) this.target;
                Throwable throwable = (Throwable) obj;
                Logger2.log(6, "ZenModeRepository", "getSceneListV2 REMOTE END " + source, throwable);
                // A non-empty scene list gathered before the failure becomes the result; an empty
                // list turns the failure into a new exception carrying the original's text.
                if (BtsdkUtils.isEmpty(sceneList)) {
                    throw MelodyException.create("getSceneListV2 " + throwable);
                }
                return sceneList;
            }
            case 3: {
                NoiseReductionChildModeManager manager = (NoiseReductionChildModeManager) this.target;
                NoiseReductionChildItem childItem = (NoiseReductionChildItem) this.value;
                Throwable throwable = (Throwable) obj;
                BtsdkUtils.checkNotNullParameter(manager, "this$0");
                BtsdkUtils.checkNotNullParameter(childItem, "$childItem");
                // The error and the child item are handed to the main thread, so this callback
                // itself does not touch the UI.
                MelodyThreads.runOnMainThread(new DispatchRunnable(manager, throwable, childItem, 7));
                return null;
            }
            case 4: {
                VoiceAssistFragment fragment = (VoiceAssistFragment) this.target;
                Boolean enabled = (Boolean) this.value;
                Throwable throwable = (Throwable) obj;
                int fragmentMode = VoiceAssistFragment.FEATURE_VOICE_COMMAND;
                Objects.requireNonNull(fragment);
                // On failure the switch is set back to the opposite of the value that was being
                // applied, on the main thread.
                MelodyThreads.runOnMainThread(() -> fragment.voiceCommandPref.setChecked(!enabled));
                Logger2.log(6, "VoiceAssistFragment", "set voice order", throwable);
                return null;
            }
            case 5: {
                HearingEnhancementActivity activity = (HearingEnhancementActivity) this.target;
                Bundle bundle = (Bundle) this.value;
                Throwable throwable = (Throwable) obj;
                Objects.requireNonNull(activity);
                Logger2.log(6, "HearingEnhancementActivity", "getUsageEnhanceEntityFuture cancel or exception", throwable);
                // Content is shown with the captured bundle even after a failure or cancellation.
                activity.showContent(bundle);
                return null;
            }
            default: {
                HearingEnhancementListFragment fragment = (HearingEnhancementListFragment) this.target;
                COUISwitch couiSwitch = (COUISwitch) this.value;
                Throwable throwable = (Throwable) obj;
                Objects.requireNonNull(fragment);
                Logger2.log(6, "HearingEnhancementListFragment", "sendProcessHearingDetectionData cancel or exception", throwable);
                // Work on the switch is deferred to the main thread after logging.
                MelodyThreads.runOnMainThread(new DeferredActionRunnable(fragment, couiSwitch, 0));
                return null;
            }
        }
    }

    /**
     * Sets the same fields as the other constructor; only the argument order differs, with value
     * first.
     */
    public ExceptionHandlingFunction(String value, Object target, int mode) {
        this.mode = mode;
        this.value = value;
        this.target = target;
    }
}
