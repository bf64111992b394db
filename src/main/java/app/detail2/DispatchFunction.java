/*
 * Collects several unrelated one-argument callbacks into one Function class; caseId selects the
 * callback and owner holds the object it works on. Most cases are error handlers that receive a
 * Throwable and log it against the owner. They then supply a fallback value, rethrow as
 * MelodyException or re-enable a UI control. The other cases convert an input such as JSON text, a
 * Bundle, a SceneInfo, an EqData name or a resource directory into the value the next step needs.
 * The owner's expected type depends on caseId, so a mismatched owner fails with ClassCastException
 * when apply runs.
 */
package app.detail2;

import app.wellevel.WelleVelViewModel;
import app.wellevel.EarDetectViewModel;
import app.earphone.CustomEqFragment;
import app.event.CaseDispatcher;
import app.helper.FileJsonReader;
import app.briromex.HearingEnhancementDetectingFragment2;
import app.briromex.HearingEnhancementDetectCompleteFragment;
import app.briromex.BriroMexPrepareDetectFragment;
import app.briromex.HearingResources;
import app.livedata.MelodyException;
import app.melody.eq.BassEngineState;
import app.melody.eq.EqData;
import app.track.AppTrackHelper;
import app.tracking.TrackUtils;
import app.ui.firmware.FirmwareUpgradeErrorTask;
import app.ui.firmware.FirmwareUpgradeFragment;
import zalledor.EarphoneStatus;
import app.util.ByteArrays;
import scene.SceneInfo;
import download.DownloadStatus;
import util.JsonUtils;
import util.Logger2;

import android.os.Bundle;

import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.model.repository.eq.EqRepositoryClientImpl;
import com.oplus.melody.model.repository.briromex.HearingEnhancementRepositoryClientImpl;
import com.oplus.melody.model.repository.obtatix.DressBySeriesDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeFilterPredicate;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.melody.ui.component.control.guide.GuideEarDetectActivity;
import com.oplus.melody.ui.component.detail.equalizer.EqualizerItem;

import java.io.File;
import java.math.BigInteger;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public final class DispatchFunction implements Function {
    /**
     * Selects the branch in apply. The values 0 to 13 each have their own case, and any other
     * value runs the default branch.
     */
    public final int caseId;
    /**
     * The captured object that each branch casts to its own type: a repository, a DTO, a view
     * model, a fragment, a view item or a name prefix string.
     */
    public final Object owner;

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        String json;
        // Each case holds the body of one captured lambda, chosen by caseId
        switch (this.caseId) {
            case 0:
                // Logs the download failure at level 6 and recovers by returning the captured
                // ResourceInfo, so the caller continues with what it already had.
                Logger2.log(6, "DetailRepository", "downloadDefaultSource", (Throwable) obj);
                return (ResourceInfo) this.owner;
            case 1:
                EqRepositoryClientImpl eqRepositoryClientImpl = (EqRepositoryClientImpl) this.owner;
                int version = EqRepositoryClientImpl.VERSION;
                Objects.requireNonNull(eqRepositoryClientImpl);
                // Any input that is not a String, including null, is passed to the parser as null
                // JSON.
                if (obj instanceof String) {
                    json = (String) obj;
                } else {
                    json = null;
                }
                return (BassEngineState) JsonUtils.fromJson(json, eqRepositoryClientImpl.gson);
            case 2:
                HearingEnhancementRepositoryClientImpl hearingEnhancementRepositoryClientImpl = (HearingEnhancementRepositoryClientImpl) this.owner;
                Bundle bundle = (Bundle) obj;
                int code = HearingEnhancementRepositoryClientImpl.CODE;
                Objects.requireNonNull(hearingEnhancementRepositoryClientImpl);
                if (bundle != null) {
                    // The class loader is set before reading so that the parcelable
                    // HearingEnhancementEntity can be rebuilt from the Bundle.
                    bundle.setClassLoader(HearingEnhancementRepositoryClientImpl.class.getClassLoader());
                    return (HearingEnhancementEntity) bundle.getParcelable("value");
                }
                return null;
            case 3:
                ObtaTixDTO obtaTixDTO = (ObtaTixDTO) this.owner;
                Throwable dressError = (Throwable) obj;
                // A DTO obtained earlier takes precedence over the error. Only when there is none
                // is the Throwable wrapped in a MelodyException with code 0; case 4 follows the
                // same rule.
                if (obtaTixDTO != null) {
                    return obtaTixDTO;
                }
                throw new MelodyException(0, "requestObtaTix", dressError);
            case 4:
                DressBySeriesDTO dressBySeriesDTO = (DressBySeriesDTO) this.owner;
                Throwable seriesError = (Throwable) obj;
                if (dressBySeriesDTO != null) {
                    return dressBySeriesDTO;
                }
                throw new MelodyException(0, "requestDressBySeries", seriesError);
            case 5:
                ZenModeRepository2 zenModeRepository2 = (ZenModeRepository2) this.owner;
                SceneInfo sceneInfo = (SceneInfo) obj;
                // Returns a lazy Stream: the cached resources are filtered and mapped for this
                // scene only when the caller consumes it.
                return zenModeRepository2.cachedResources.stream().filter(new ZenModeFilterPredicate(sceneInfo, 1)).map(new CaseDispatcher(sceneInfo, 9));
            case 6:
                WelleVelViewModel welleVelViewModel = (WelleVelViewModel) this.owner;
                Throwable guideError = (Throwable) obj;
                Objects.requireNonNull(welleVelViewModel);
                // Cases 6 to 8 only log the failure and return null, leaving any further handling
                // to the caller.
                Logger2.log(6, welleVelViewModel.getTag(), "loadWelleVelResource", guideError);
                return null;
            case 7:
                EarDetectViewModel earDetectViewModel = (EarDetectViewModel) this.owner;
                Throwable sourceError = (Throwable) obj;
                Objects.requireNonNull(earDetectViewModel);
                Logger2.log(6, earDetectViewModel.getTag(), "requestControlSource apply: ", sourceError);
                return null;
            case 8:
                GuideEarDetectActivity guideEarDetectActivity = (GuideEarDetectActivity) this.owner;
                Throwable enterError = (Throwable) obj;
                int route = GuideEarDetectActivity.ROUTE_DETAIL;
                Objects.requireNonNull(guideEarDetectActivity);
                Logger2.log(6, guideEarDetectActivity.tag, "enter control guide mode", enterError);
                return null;
            case 9:
                FirmwareUpgradeFragment firmwareUpgradeFragment = (FirmwareUpgradeFragment) this.owner;
                Throwable downloadError = (Throwable) obj;
                int noFlag = FirmwareUpgradeFragment.NO_FLAG;
                Objects.requireNonNull(firmwareUpgradeFragment);
                // Logs the cause rather than the Throwable itself, and masks the device address.
                Logger2.log(6, "FirmwareUpgradeFragment", "startDownloadFirmware fail, address =  " + Logger2.maskAddress(firmwareUpgradeFragment.getMacAddress()), downloadError.getCause());
                int codeOf = MelodyException.codeOf(downloadError);
                // Code 0 reports the failure to tracking. It sends a firmware OTA event when a
                // device is known, and an error message holding the product id, the current
                // version and the SHA-256 of the address in place of the raw address.
                if (codeOf == 0) {
                    EarphoneStatus earphoneStatus = firmwareUpgradeFragment.device;
                    if (earphoneStatus != null) {
                        String productId = earphoneStatus.getProductId();
                        String macAddress = earphoneStatus.getMacAddress();
                        String currentVersion = firmwareUpgradeFragment.getCurrentVersion(earphoneStatus);
                        DownloadStatus downloadStatus = DownloadStatus.DOWNLOAD_FAILED;
                        AppTrackHelper.trackFirmwareOta(productId, macAddress, currentVersion, 2, 4);
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("firmware manual download, product_id: ");
                    EarphoneStatus productDevice = firmwareUpgradeFragment.device;
                    sb.append(productDevice != null ? productDevice.getProductId() : null).append(", version: ").append(firmwareUpgradeFragment.getCurrentVersion(firmwareUpgradeFragment.device)).append(", addr_id: ");
                    EarphoneStatus addressDevice = firmwareUpgradeFragment.device;
                    AppTrackHelper.trackErrorMsg(0, sb.append(TrackUtils.sha256(addressDevice != null ? addressDevice.getMacAddress() : null)).append(", error: ").append(Logger2.safeString(downloadError.getMessage())).toString());
                }
                // Every code except 409 schedules FirmwareUpgradeErrorTask through runAfterDelay
                // with checkStartTime and 1500 ms. So 409 skips the error task, while code 0 gets
                // both the tracking and the task.
                if (codeOf != 409) {
                    firmwareUpgradeFragment.runAfterDelay(firmwareUpgradeFragment.checkStartTime, 1500L, new FirmwareUpgradeErrorTask(firmwareUpgradeFragment));
                }
                return null;
            case 10:
                String prefix = (String) this.owner;
                EqData eqData = (EqData) obj;
                int[] frequencies = CustomEqFragment.FREQUENCIES;
                // Parses the numeric suffix of an EQ name that follows the captured prefix; with
                // prefix "Custom" and name "Custom12" the result is 12. BigInteger accepts
                // suffixes too long for a long. An empty or non-numeric suffix throws
                // NumberFormatException, and a name shorter than the prefix throws
                // StringIndexOutOfBoundsException.
                return new BigInteger(eqData.getName().substring(prefix.length()));
            case 11:
                return EqualizerItem.onError((EqualizerItem) this.owner, (Throwable) obj);
            case 12:
                HearingEnhancementDetectCompleteFragment hearingEnhancementFragment = (HearingEnhancementDetectCompleteFragment) this.owner;
                File file = (File) obj;
                float[] frequencyArray = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Objects.requireNonNull(hearingEnhancementFragment);
                // Only an existing directory is accepted; null or a plain file fails before any
                // JSON is read.
                if (file == null || !file.isDirectory()) {
                    throw MelodyException.create("Unknown file $file");
                }
                HearingResources hearingResources = FileJsonReader.readJson(file, HearingResources.class);
                // Resolves the audition MP3 named in the resources JSON against that JSON's root
                // path.
                return ByteArrays.resolveFile(hearingEnhancementFragment.getContext(), hearingResources.getAuditionMp3(), hearingResources.getRootPath());
            case 13:
                HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2 = (HearingEnhancementDetectingFragment2) this.owner;
                Throwable pauseError = (Throwable) obj;
                List<Integer> list = HearingEnhancementDetectingFragment2.DETECT_VALUES;
                Objects.requireNonNull(hearingEnhancementDetectingFragment2);
                Logger2.log(6, "HearingEnhancementDetectingFragmentV2", "clickPrev pauseCurrentNode cancel or exception", pauseError);
                // Re-enables the button so the user can press it again after the pause was
                // cancelled or failed.
                hearingEnhancementDetectingFragment2.buttonClickable = true;
                return null;
            default:
                BriroMexPrepareDetectFragment briroMexPrepareDetectFragment = (BriroMexPrepareDetectFragment) this.owner;
                Throwable detectError = (Throwable) obj;
                Objects.requireNonNull(briroMexPrepareDetectFragment);
                // Logs at level 5, lower than the other cases, and logs only the cause; it then
                // makes the fragment clickable again.
                Logger2.log(5, "HearingEnhancementPrepareDetectFragment", "startHearingEnhancementDetection cancel or exception", detectError.getCause());
                briroMexPrepareDetectFragment.clickable = true;
                return null;
        }
    }

    public DispatchFunction(Object owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }
}
