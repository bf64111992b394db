/*
 * Implements java.util.function.Function as a single class whose behaviour is chosen by an integer
 * type fixed at construction, with the constructor's target object supplying the context each
 * branch needs. Types 0 and 2 unwrap a Parcelable stored under "value" in a Bundle, type 1 builds
 * a MessengerClientLiveData request for an address, and type 3 either passes a result through or
 * raises a MelodyException. Types 4 and 5 resolve a scene to a future, reusing a cached file or
 * starting a download. Types 6 to 14 and the default take a Throwable from a failed step and log
 * it, reset UI or view-model state, or schedule follow-up work.
 */
package firmware;

import android.os.Bundle;

import app.detail.DetailMainFragment;
import app.briromex.EarScanFragment;
import app.briromex.BriroMexPrepareDetectFragment;
import app.briromex.HearingEnhancementDetectCompleteFragment;
import app.briromex.HearingEnhancementDetectingFragment2;
import app.listener.ZaldaRioViewModel;
import app.livedata.MelodyException;
import app.livedata.MelodyThreads;
import app.livedata.MessengerClientLiveData;
import app.ui.components.NoiseReductionTask;
import app.ui.firmware.FirmwareUpgradeFragment;
import app.ui.firmware.FirmwareUpgradeFragment.NoNewVersionTimeout;
import app.ui.firmware.FirmwareUpgradeFragment.RequestErrorTimeout;
import btsdk.util.BtsdkUtils;
import capsule.ActionRunnable;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.model.repository.briromex.HearingEnhancementRepositoryClientImpl;
import com.oplus.melody.model.repository.obtatix.DressSeriesDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.melody.ui.component.detail.opsreduction.buttonseekbar.NoiseReductionButtonSeekBarView;
import com.oplus.melody.ui.component.detail.zenmode.scene.TaskDispatchRunnable;
import telralor.TelraLorFragment;
import gamesound.RemoteGameSoundRepository;
import observer.ValueObserver;
import playtone.PlayToneStateMachine;
import scene.SceneInfo;
import util.Logger2;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;

/**
 * apply casts target and input to the classes its type expects, so pairing a type with a target of
 * another class raises ClassCastException on the first call.
 */
public final class CallbackHandler implements Function {
    /**
     * Selects the branch in apply; 0 to 14 have their own case, and any other value, negative ones
     * included, takes the default branch.
     */
    public final int type;
    /**
     * Captured context for the branch; its required class depends on type, for example
     * FirmwareServiceClient for 0 and a String address for 1.
     */
    public final Object target;

    public CallbackHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // java.util.function.Function
    public final Object apply(Object input) {
        int kind = this.type;
        Object result = null;
        switch (kind) {
            case 0:
                FirmwareServiceClient firmwareServiceClient = (FirmwareServiceClient) this.target;
                Bundle bundle = (Bundle) input;
                Objects.requireNonNull(firmwareServiceClient);
                // A null bundle leaves result null, so the function returns null instead of
                // throwing.
                if (bundle != null) {
                    // The class loader must be set before getParcelable so the bundle can
                    // unmarshal FirmwareDTO with this package's loader.
                    bundle.setClassLoader(FirmwareServiceClient.class.getClassLoader());
                    result = (FirmwareDTO) bundle.getParcelable("value");
                }
                return result;
            case 1:
                String address = (String) this.target;
                String value = (String) input;
                int gameSoundMode = RemoteGameSoundRepository.MODE_DEFAULT;
                Bundle request = new Bundle();
                request.putString("macAddress", address);
                // Wraps the address under "macAddress" in a fresh Bundle and returns a new
                // MessengerClientLiveData for request code 26003, converted by the mapper held in
                // ResultMapper's c field.
                return new MessengerClientLiveData<>(26003, request, com.oplus.melody.alive.component.health.module.ResultMapper.c);
            case 2:
                HearingEnhancementRepositoryClientImpl hearingEnhancementRepositoryClientImpl = (HearingEnhancementRepositoryClientImpl) this.target;
                Bundle hearingBundle = (Bundle) input;
                int hearingFlag = HearingEnhancementRepositoryClientImpl.DEFAULT_FLAG;
                Objects.requireNonNull(hearingEnhancementRepositoryClientImpl);
                if (hearingBundle != null) {
                    // As in type 0, the loader is set first so the HearingEnhancementEntity parcel
                    // can be rebuilt; a null bundle returns null.
                    hearingBundle.setClassLoader(HearingEnhancementRepositoryClientImpl.class.getClassLoader());
                    result = (HearingEnhancementEntity) hearingBundle.getParcelable("value");
                }
                return result;
            case 3:
                DressSeriesDTO dressSeriesDTO = (DressSeriesDTO) this.target;
                Throwable dressError = (Throwable) input;
                // A null DTO counts as failure: the input throwable becomes the cause of a
                // MelodyException with code 0; otherwise the DTO is returned unchanged.
                if (dressSeriesDTO == null) {
                    throw new MelodyException(0, "requestObtaTixSeries", dressError);
                }
                result = dressSeriesDTO;
                return result;
            case 4:
                ZenModeRepository zenModeRepository = (ZenModeRepository) this.target;
                List scenes = (List) input;
                Type listType = ZenModeRepository.LIST_TYPE;
                Objects.requireNonNull(zenModeRepository);
                // Both a null and an empty list raise a MelodyException with code 404, so an empty
                // scene list fails the chain.
                if (BtsdkUtils.isEmptyOrNull(scenes)) {
                    throw MelodyException.createWithCode("scenes is empty", 404);
                }
                // Only the first scene is resolved; any further entries in the list are not used.
                SceneInfo sceneInfo = (SceneInfo) scenes.get(0);
                // Both paths return a CompletableFuture: an already completed one when the cache
                // file exists, so no download starts, or the future from requestDownload
                // otherwise.
                if (zenModeRepository.getCacheFile(sceneInfo).exists()) {
                    return CompletableFuture.completedFuture(sceneInfo);
                }
                return zenModeRepository.requestDownload(sceneInfo, null);
            case 5:
                SceneInfo downloadedScene = (SceneInfo) this.target;
                File file = (File) input;
                // Maps the download's File result back to the scene captured as target.
                return downloadedScene;
            case 6:
                ZaldaRioViewModel zaldaRioViewModel = (ZaldaRioViewModel) this.target;
                Throwable controlError = (Throwable) input;
                // Clears the source live data to null so observers see no source after the
                // failure, then returns null.
                zaldaRioViewModel.sourceLiveData.setValue(null);
                Logger2.log(6, "ZaldaRioViewModel", "requestControlSource apply: ", controlError);
                return null;
            case 7:
                DetailMainFragment detailMainFragment = (DetailMainFragment) this.target;
                Throwable connectError = (Throwable) input;
                int detailFlag = DetailMainFragment.DEFAULT_FLAG;
                Objects.requireNonNull(detailMainFragment);
                Logger2.log(6, "DetailMainFragment", "onConnectStateChange", connectError);
                // The follow-up ActionRunnable (code 6) runs on the common ForkJoinPool, not on
                // the thread that delivered the error.
                ForkJoinPool.commonPool().execute(new ActionRunnable(detailMainFragment, 6));
                return null;
            case 8:
                FirmwareUpgradeFragment firmwareUpgradeFragment = (FirmwareUpgradeFragment) this.target;
                Throwable checkError = (Throwable) input;
                int upgradeFlag = FirmwareUpgradeFragment.NO_FLAG;
                BtsdkUtils.requireNonNullArg(firmwareUpgradeFragment, "this$0");
                Logger2.log(6, "FirmwareUpgradeFragment", "checkFirmware fail", checkError);
                // State 1 is set and the keep-screen-on flag cleared before the delayed timeout is
                // scheduled.
                firmwareUpgradeFragment.setCurrentState(1);
                firmwareUpgradeFragment.clearKeepScreenOnFlag();
                int errorCode = MelodyException.codeOf(checkError);
                // Codes 304 and 404 choose NoNewVersionTimeout; any other code, such as 500,
                // chooses RequestErrorTimeout. Both are passed to runAfterDelay with
                // checkStartTime and 1500 ms.
                if (errorCode == 304 || errorCode == 404) {
                    firmwareUpgradeFragment.runAfterDelay(firmwareUpgradeFragment.checkStartTime, 1500L, new NoNewVersionTimeout(firmwareUpgradeFragment));
                } else {
                    firmwareUpgradeFragment.runAfterDelay(firmwareUpgradeFragment.checkStartTime, 1500L, new RequestErrorTimeout(firmwareUpgradeFragment));
                }
                return null;
            case 9:
                NoiseReductionButtonSeekBarView noiseReductionButtonSeekBarView = (NoiseReductionButtonSeekBarView) this.target;
                Throwable seekBarError = (Throwable) input;
                // Posts NoiseReductionTask code 1 to the view's own handler, so it runs on that
                // handler's thread and not the caller's.
                noiseReductionButtonSeekBarView.handler.post(new NoiseReductionTask(noiseReductionButtonSeekBarView, 1));
                return null;
            case 10:
                PlayToneStateMachine.ExitFindModeState exitFindModeState = (PlayToneStateMachine.ExitFindModeState) this.target;
                Throwable findModeError = (Throwable) input;
                Objects.requireNonNull(exitFindModeState);
                // Logs the cause, not the throwable itself; if getCause() is null the instanceof
                // check below is false and failure is still reported.
                Logger2.log(5, "PlayToneStateMachine", "ExitFindModeState setFindMode", findModeError.getCause());
                // A cause of CancellationException skips handleExitFindModeResult(false); any
                // other cause reports the exit as failed.
                if (!(findModeError.getCause() instanceof CancellationException)) {
                    exitFindModeState.handleExitFindModeResult(false);
                }
                return null;
            case 11:
                ValueObserver telraLorObserver = (TelraLorFragment.TelraLorFragmentRef) this.target;
                Throwable fitError = (Throwable) input;
                Objects.requireNonNull(telraLorObserver);
                Logger2.log(5, "TelraLorFragment", "doTelraLor.onChanged cancel or exception, return detectionFail", fitError.getCause());
                // The follow-up TaskDispatchRunnable (code 2) is sent to the main thread rather
                // than run on the callback's thread.
                MelodyThreads.runOnMainThread(new TaskDispatchRunnable(telraLorObserver, 2));
                return null;
            case 12:
                EarScanFragment earScanFragment = (EarScanFragment) this.target;
                Throwable scanError = (Throwable) input;
                int scanState = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.requireNonNullArg(earScanFragment, "this$0");
                Logger2.log(5, "EarScanFragment", "startHearingEnhancementDetection cancel or exception", scanError);
                // Restores clickability after the failed detection start; the function itself
                // yields null.
                earScanFragment.setClickable(true);
                return null;
            case 13:
                HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment = (HearingEnhancementDetectCompleteFragment) this.target;
                Throwable processError = (Throwable) input;
                float[] frequencies = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Objects.requireNonNull(hearingEnhancementDetectCompleteFragment);
                Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "sendProcessHearingDetectionData cancel or exception", processError);
                // Dispatches TaskDispatchRunnable code 6 on the main thread after logging the
                // processing error.
                MelodyThreads.runOnMainThread(new TaskDispatchRunnable(hearingEnhancementDetectCompleteFragment, 6));
                return null;
            case 14:
                HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2 = (HearingEnhancementDetectingFragment2) this.target;
                Throwable pauseError = (Throwable) input;
                List<Integer> detectValues = HearingEnhancementDetectingFragment2.DETECT_VALUES;
                Objects.requireNonNull(hearingEnhancementDetectingFragment2);
                Logger2.log(6, "HearingEnhancementDetectingFragmentV2", "clickNext pauseCurrentNode cancel or exception", pauseError);
                // Sets buttonClickable back to true after the failed pause.
                hearingEnhancementDetectingFragment2.buttonClickable = true;
                return null;
            default:
                BriroMexPrepareDetectFragment briroMexPrepareDetectFragment = (BriroMexPrepareDetectFragment) this.target;
                Throwable earScanError = (Throwable) input;
                Objects.requireNonNull(briroMexPrepareDetectFragment);
                Logger2.log(5, "HearingEnhancementPrepareDetectFragment", "startEarScan cancel or exception", earScanError.getCause());
                // Logs only the throwable's cause and makes the fragment clickable again.
                briroMexPrepareDetectFragment.clickable = true;
                return null;
        }
    }
}
