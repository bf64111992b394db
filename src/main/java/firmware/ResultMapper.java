/*
 * Provides shared Function constants, one per kind, that convert or handle results of asynchronous
 * requests. Some kinds parse strings with JsonUtils into entities, commands, configs or scenes, or
 * read the "value" string from a Bundle first. Others parse ints and booleans or copy a product
 * control item into a view object. The remaining kinds log a Throwable and return a fallback of
 * null, Boolean.FALSE, or the item SpatialSoundItem builds from the error. apply reads no field
 * but kind, so one instance can serve every caller.
 */
package firmware;

import android.os.Bundle;

import app.zaldario.ServerWhitelistRepository;
import app.briromex.ControlConstants;
import app.briromex.HearingEnhancementDetectingFragment;
import app.listener.ZaldaRioVO;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.briromex.HearingEnhancementRepositoryClientImpl;
import com.oplus.melody.model.repository.zenmode.RemoteZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import triangle.TriangleMyDeviceRepositoryImpl;
import com.oplus.melody.ui.component.detail.spatial.SpatialSoundItem;
import com.oplus.melody.ui.widget.MelodyVideoAnimationView;
import btsdk.util.BtsdkUtils;
import diagnosis.DiagnosisConfig;
import diagnosis.ProductConfig;
import scene.SceneInfo;
import util.JsonUtils;
import util.Logger2;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public final class ResultMapper implements Function {
    /**
     * The 22 constants cover kinds 0 to 21; kind 21, like any value outside 0 to 20, is handled by
     * the default branch.
     */
    public static final ResultMapper bundleToNull = new ResultMapper(0);
    public static final ResultMapper stringToEntity = new ResultMapper(1);
    public static final ResultMapper stringToSetCommand = new ResultMapper(2);
    public static final ResultMapper stringToSetCommandRetry = new ResultMapper(3);
    public static final ResultMapper checkDressString = new ResultMapper(4);
    public static final ResultMapper logSetDefaultToneError = new ResultMapper(5);
    public static final ResultMapper stringToDiagnosisConfig = new ResultMapper(6);
    public static final ResultMapper bundleToSceneList = new ResultMapper(7);
    public static final ResultMapper bundleToSceneInfo = new ResultMapper(8);
    public static final ResultMapper logZenModeServerError = new ResultMapper(9);
    public static final ResultMapper parseIntValue = new ResultMapper(10);
    public static final ResultMapper parseBooleanValue = new ResultMapper(11);
    public static final ResultMapper logSyncError = new ResultMapper(12);
    public static final ResultMapper toControlItem = new ResultMapper(13);
    public static final ResultMapper toOptionalResource = new ResultMapper(14);
    public static final ResultMapper logCurrentDressError = new ResultMapper(15);
    public static final ResultMapper logApplyDressError = new ResultMapper(16);
    public static final ResultMapper logCreateDressError = new ResultMapper(17);
    public static final ResultMapper mapSpatialError = new ResultMapper(18);
    public static final ResultMapper logEarScanError = new ResultMapper(19);
    public static final ResultMapper logDetectingError = new ResultMapper(20);
    public static final ResultMapper logVideoPrepareError = new ResultMapper(21);
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Function
    public final Object apply(Object input) {
        int mode = this.kind;
        Object result = null;
        switch (mode) {
            // Yields null for every bundle, so the mapped result carries only completion and no
            // data.
            case 0:
                Bundle bundle = (Bundle) input;
                int resultSuccess = FirmwareServiceClient.RESULT_SUCCESS;
                return result;
            case 1:
                String entityJson = (String) input;
                int entityFlag = HearingEnhancementRepositoryClientImpl.DEFAULT_FLAG;
                return JsonUtils.fromJson(entityJson, HearingEnhancementEntity.class);
            case 2:
                String commandJson = (String) input;
                int commandFlag = HearingEnhancementRepositoryClientImpl.DEFAULT_FLAG;
                return JsonUtils.fromJson(commandJson, SetCommandDTO.class);
            // Kind 3 parses exactly as kind 2, into a SetCommandDTO.
            case 3:
                String retryCommandJson = (String) input;
                int retryCommandFlag = HearingEnhancementRepositoryClientImpl.DEFAULT_FLAG;
                return JsonUtils.fromJson(retryCommandJson, SetCommandDTO.class);
            case 4:
                String dressValue = (String) input;
                // The string must be non-null, checked under the name "it"; it is returned
                // unchanged.
                BtsdkUtils.requireNonNullArg(dressValue, "it");
                return dressValue;
            case 5:
                Throwable defaultToneError = (Throwable) input;
                Logger2.log(6, "ObtaTixRepository", "setDefaultTone", defaultToneError);
                // Logs the failure and converts it to a null result rather than rethrowing.
                return result;
            case 6:
                String configJson = (String) input;
                int whitelistState = ServerWhitelistRepository.DEFAULT_STATE;
                return JsonUtils.fromJson(configJson, DiagnosisConfig.class);
            case 7:
                Bundle sceneListBundle = (Bundle) input;
                int sceneListFlag = RemoteZenModeRepository.DEFAULT_FLAG;
                // Reads the "value" string and parses it as the list type
                // ZenModeRepository.LIST_TYPE; a null bundle throws NullPointerException here.
                return (List) JsonUtils.parseJson(sceneListBundle.getString("value"), ZenModeRepository.LIST_TYPE);
            case 8:
                Bundle sceneBundle = (Bundle) input;
                int sceneFlag = RemoteZenModeRepository.DEFAULT_FLAG;
                // Same "value" key as kind 7, but parsed as a single SceneInfo.
                return JsonUtils.fromJson(sceneBundle.getString("value"), SceneInfo.class);
            case 9:
                Throwable zenModeError = (Throwable) input;
                Logger2.log(6, "ZenModeRepository", "getZenModeServerInformationList or database operation", zenModeError);
                return result;
            case 10:
                String intValue = (String) input;
                int intCode = TriangleMyDeviceRepositoryImpl.STATE;
                BtsdkUtils.requireNonNullArg(intValue, "it");
                // Integer.parseInt turns "12" into 12 and throws NumberFormatException for text
                // such as "abc" or an empty string.
                return Integer.parseInt(intValue);
            case 11:
                String booleanValue = (String) input;
                int booleanCode = TriangleMyDeviceRepositoryImpl.STATE;
                BtsdkUtils.requireNonNullArg(booleanValue, "it");
                // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or
                // "1" yield false.
                return Boolean.parseBoolean(booleanValue);
            case 12:
                Logger2.log(6, "SyncExecutor", "syncHostTriangleVersionInfo", (Throwable) input);
                return result;
            case 13:
                ProductConfig.ControlItem controlConfig = (ProductConfig.ControlItem) input;
                // Copies five settings from the product config item into a new ControlInfo; any
                // other ControlInfo fields keep their defaults.
                ZaldaRioVO.ControlInfo controlItem = new ZaldaRioVO.ControlInfo();
                controlItem.setAction(controlConfig.getAction());
                controlItem.setSupport(controlConfig.getSupport());
                controlItem.setEar(controlConfig.getEar());
                controlItem.setShowEar(controlConfig.getShowEar());
                controlItem.setMinSelectCount(controlConfig.getMinSelectCount());
                return controlItem;
            case 14:
                // A null resource becomes Optional.empty(), so callers get an Optional instead of
                // null.
                return Optional.ofNullable((ResourceInfo) input);
            case 15:
                Logger2.log(6, "CustomDressViewModel", "getCurrentDress", (Throwable) input);
                return result;
            case 16:
                Logger2.log(6, "CustomDressViewModel", "applyDress", (Throwable) input);
                // Kinds 16 and 17 return Boolean.FALSE rather than null, so a boolean result
                // reports failure after logging.
                return Boolean.FALSE;
            case 17:
                Logger2.log(6, "CustomDressViewModel", "createDress by bitmap", (Throwable) input);
                return Boolean.FALSE;
            case 18:
                // The error becomes whatever SpatialSoundItem.fromError builds from it.
                return SpatialSoundItem.fromError((Throwable) input);
            case 19:
                Throwable stopScanError = (Throwable) input;
                int scanState = ControlConstants.DEFAULT_STATE;
                // Logged at level 5, as in kind 19 of this branch set, while kinds 20 and 21 use
                // level 6; each still returns null.
                Logger2.log(5, "EarScanFragmentV2", "stopEarScan cancel or exception", stopScanError);
                return result;
            case 20:
                Throwable switchNodeError = (Throwable) input;
                int detectingValue = HearingEnhancementDetectingFragment.NO_VALUE;
                Logger2.log(6, "HearingEnhancementDetectingFragment", "switchCurrentNodeEnhancementInfo cancel or exception", switchNodeError);
                return result;
            default:
                Throwable prepareError = (Throwable) input;
                int videoFlag = MelodyVideoAnimationView.DEFAULT_FLAG;
                // Every unmatched kind lands here, logging under MelodyVideoAnimationView and
                // returning null.
                Logger2.log(6, "MelodyVideoAnimationView", "tryPrepare failure", prepareError);
                return result;
        }
    }
}
