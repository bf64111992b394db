/*
 * Implements one java.util.function.Function whose behaviour is picked by the integer caseIndex
 * fixed at construction, with target holding the object that the chosen branch casts and uses
 * alongside the argument. Branches 0 to 15 map a device's spine record, parse JSON strings into
 * typed values, lists or preference maps, build zen-mode entities and adapter items, sync zen-mode
 * resources through a DAO, or act as error handlers that log a Throwable and reset state on a
 * screen. Any other index reaches the default branch, which starts an asynchronous supplier for an
 * image view. Each branch casts target and argument without checks, so a mismatched pair throws
 * ClassCastException.
 */
package app.event;

import android.os.Bundle;
import android.text.TextUtils;

import app.detail2.DispatchFunction;
import app.zaldario.WhitelistConstants;
import app.briromex.ControlConstants;
import app.briromex.HearingEnhancementListFragment;
import app.briromex.BriroMexPrepareDetectV2Fragment;
import app.helper.FileJsonReader;
import app.livedata.MelodyThreads;
import app.zen.scene.SceneItem;
import app.zen.scene.ZenModeSceneFragmentV2;

import capsule.ActionRunnable;

import com.oplus.melody.btsdk.protocol.commands.SpineHistoryDataInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.common.helper.MelodyAlivePreferencesHelper;
import com.oplus.melody.model.db.BaseDao;
import com.oplus.melody.model.db.DeviceAddressCrypto;
import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.model.db.SpineHistoryData;
import com.oplus.melody.model.db.ZenModeResource;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;
import com.oplus.melody.model.repository.eq.EqRepositoryClientImpl;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.model.repository.briromex.HearingEnhancementRepositoryClientImpl;
import com.oplus.melody.model.repository.sharedpreferences.SharedPreferencesRepositoryClientImpl;
import com.oplus.melody.model.repository.zenmode.ZenModeFilterPredicate;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.melody.model.repository.zenmode.ZenModeState;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.melody.ui.widget.MelodyCompatImageView;

import diagnosis.DiagnosisConfig;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;



import scene.SceneInfo;

import util.DispatchSupplier;
import util.JsonUtils;
import util.Logger2;

// Shared Function implementation: caseIndex selects the behaviour, target is the captured value.
public final class CaseDispatcher implements Function {
    /**
     * Chooses the switch branch in apply; values outside 0 to 15 all select the default branch.
     */
    public final int caseIndex;
    /**
     * Context object for the selected branch; its expected type differs per case, from DeviceInfo
     * to a fragment or an image view.
     */
    public final Object target;

    /**
     * Takes target first and index second, the reverse of the field order.
     */
    public CaseDispatcher(Object target, int index) {
        this.caseIndex = index;
        this.target = target;
    }

    @Override
    public final Object apply(Object obj) {
        // Stays null when a JSON branch receives a non-String argument, so JsonUtils.fromJson is
        // then called with null.
        String json = null;
        switch (this.caseIndex) {
            case 0:
                DeviceInfo deviceInfo = (DeviceInfo) this.target;
                SpineHistoryDataInfo info = (SpineHistoryDataInfo) obj;
                SpineHistoryData spineHistoryData = new SpineHistoryData(info);
                // Address and device name both pass through DeviceAddressCrypto.encrypt, while the
                // product id is stored as plain decimal text, e.g. product id 4660 becomes "4660".
                spineHistoryData.setMacAddress(DeviceAddressCrypto.encrypt(deviceInfo.getDeviceAddress()));
                spineHistoryData.setProductId(String.valueOf(deviceInfo.getProductId()));
                spineHistoryData.setProductName(DeviceAddressCrypto.encrypt(deviceInfo.getDeviceName()));
                return spineHistoryData;
            case 1:
                Type type = (Type) this.target;
                // Only a String argument is parsed; anything else leaves json null.
                if (obj instanceof String) {
                    json = (String) obj;
                }
                return JsonUtils.fromJson(json, type);
            case 2:
                ResourceInfo resourceInfo = (ResourceInfo) this.target;
                Throwable downloadError = (Throwable) obj;
                // Logs the download failure at level 6 and returns the captured resourceInfo, so
                // the chain carries on with that resource instead of failing.
                Logger2.log(6, "DetailRepository", "downloadSource", downloadError);
                return resourceInfo;
            case 3:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = (EarphoneRepositoryServerImpl) this.target;
                String str = (String) obj;
                return earphoneRepositoryServerImpl.getEarphoneByAddress(str);
            case 4:
                EqRepositoryClientImpl eqRepositoryClientImpl = (EqRepositoryClientImpl) this.target;
                if (obj instanceof String) {
                    json = (String) obj;
                }
                List list = (List) JsonUtils.fromJson(json, eqRepositoryClientImpl.listType);
                // A null parse result becomes an immutable empty list, so callers never see null
                // from this branch.
                if (list == null) {
                    list = Collections.emptyList();
                }
                return list;
            case 5:
                return HearingEnhancementRepositoryClientImpl.parseBundle((HearingEnhancementRepositoryClientImpl) this.target, (Bundle) obj);
            case 6:
                SharedPreferencesRepositoryClientImpl sharedPreferencesRepositoryClientImpl = (SharedPreferencesRepositoryClientImpl) this.target;
                // A non-String argument is parsed as null; a null result is replaced by an empty
                // map just below.
                Map map = (Map) JsonUtils.fromJson(obj instanceof String ? (String) obj : null, sharedPreferencesRepositoryClientImpl.getStringMapType());
                if (map == null) {
                    map = Collections.emptyMap();
                }
                // Pre-sized to the number of parsed entries, since every entry is copied across.
                androidx.collection.SimpleArrayMap preferenceMap = new androidx.collection.ArrayMap<>(map.size());
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    Object key = entry.getKey();
                    // Keys are kept as they are; each value is cast to String and converted by
                    // MelodyAlivePreferencesHelper.parseValue with null as its second argument.
                    preferenceMap.put(key, MelodyAlivePreferencesHelper.parseValue((String) entry.getValue(), null));
                }
                return preferenceMap;
            case 7:
                WhitelistConstants whitelistConstants = (WhitelistConstants) this.target;
                // Ignores the argument and returns whatever the captured configData currently
                // holds.
                return whitelistConstants.configData.getValue();
            case 8:
                ZenModeRepository2 zenModeRepository2 = (ZenModeRepository2) this.target;
                List list2 = (List) obj;
                // Collects cached resources whose resId matches no scene in the incoming list,
                // e.g. cached ids A, B, C against incoming B, C leaves only A to delete.
                List list3 = (List) zenModeRepository2.cachedResources.stream().filter(resource -> ((List<SceneInfo>) list2).stream().noneMatch(scene -> TextUtils.equals(scene.getResId(), resource.getResId()))).collect(Collectors.toList());
                BaseDao baseDao = zenModeRepository2.resourceDao;
                // Each of the three DAO steps is skipped when resourceDao is null, while the
                // incoming list is still returned.
                if (baseDao != null) {
                    baseDao.delete(list3);
                }
                // Expands each incoming scene into zero or more rows through DispatchFunction with
                // index 5 and inserts them after the stale rows are deleted.
                List list4 = (List) list2.stream().flatMap(new DispatchFunction(zenModeRepository2, 5)).collect(Collectors.toList());
                BaseDao baseDao2 = zenModeRepository2.resourceDao;
                if (baseDao2 != null) {
                    baseDao2.insert(list4);
                }
                // Scenes accepted by ZenModeFilterPredicate are mapped with ZEN_RESOURCE_MAPPER
                // and written as updates.
                List list5 = (List) list2.stream().filter(new ZenModeFilterPredicate(zenModeRepository2, 0)).map(EarphoneValueMapper.ZEN_RESOURCE_MAPPER).collect(Collectors.toList());
                BaseDao baseDao3 = zenModeRepository2.resourceDao;
                if (baseDao3 != null) {
                    baseDao3.update(list5);
                }
                // Returns the incoming list itself, so the stage passes its input on after
                // syncing.
                return list2;
            case 9:
                SceneInfo sceneInfo = (SceneInfo) this.target;
                ZenModeResource zenModeResource = (ZenModeResource) obj;
                return ZenModeResource.covertToZenModeInformationEntity(sceneInfo, zenModeResource);
            case 10:
                ZenModeSceneFragmentV2.SceneAdapter sceneAdapter = (ZenModeSceneFragmentV2.SceneAdapter) this.target;
                SceneInfo sceneInfo2 = (SceneInfo) obj;
                String resId = sceneInfo2.getResId();
                SceneInfo sceneInfo3 = sceneAdapter.currentScene;
                boolean isDownloaded = true;
                // True only when the adapter has a current scene with the same resId.
                boolean isCurrent = sceneInfo3 != null && TextUtils.equals(sceneInfo3.getResId(), resId);
                ZenModeState zenModeState = sceneAdapter.zenModeDownloader;
                // A download counts as in progress only while the downloader state is between 0
                // and 3 inclusive and it targets this resId.
                boolean isDownloading = (zenModeState != null && zenModeState.getState() >= 0 && zenModeState.getState() <= 3) && TextUtils.equals(sceneAdapter.zenModeDownloader.getResId(), resId);
                Integer percent = sceneAdapter.downloadPercents.get(resId);
                // Downloaded when the stored percent is at least 100; only otherwise is the cache
                // file's existence checked, so percent 100 skips the disk check.
                if (!(percent != null && percent.intValue() >= 100) && !ZenModeRepository.getInstance().getCacheFile(sceneInfo2).exists()) {
                    isDownloaded = false;
                }
                // Passes -1 as the percent when no progress was recorded for this resId.
                return new SceneItem(sceneInfo2, isCurrent, isDownloading, isDownloaded, percent != null ? percent.intValue() : -1);
            case 11:
                // Argument order is reversed here: the incoming String is first and the captured
                // Map second.
                return FileJsonReader.resolveText((String) obj, (Map) this.target);
            case 12:
                ControlConstants controlConstants = (ControlConstants) this.target;
                Throwable scanError = (Throwable) obj;
                Logger2.log(5, "EarScanFragmentV2", "startHearingEnhancementDetection cancel or exception", scanError);
                // Set after logging so the fragment records that detection stopped, whether
                // cancelled or failed.
                controlConstants.detectionStopped = true;
                return null;
            case 13:
                HearingEnhancementActivity hearingEnhancementActivity = (HearingEnhancementActivity) this.target;
                Throwable listError = (Throwable) obj;
                // Posts the activity action to the main thread before logging, since this handler
                // may run on any thread.
                MelodyThreads.runOnMainThread(new ActionRunnable(hearingEnhancementActivity, 18));
                Logger2.log(6, "HearingEnhancementActivity", "getHearingEnhancementDataList error, finish", listError);
                return null;
            case 14:
                HearingEnhancementListFragment hearingEnhancementListFragment = (HearingEnhancementListFragment) this.target;
                Throwable connectError = (Throwable) obj;
                Logger2.log(5, "HearingEnhancementListFragment", "onConnectStateChanged CONNECTED getUsageEnhanceEntityFuture cancel or exception: " + connectError);
                // Clears the current entity, the adapter's selection and the repository's
                // usage-enhance state so nothing stale stays selected after the failure.
                hearingEnhancementListFragment.mCurrentEntity = null;
                hearingEnhancementListFragment.mAdapter.selectedEntity = null;
                BriroMexRepository.getInstance().resetUsageEnhanceState();
                return null;
            case 15:
                BriroMexPrepareDetectV2Fragment briroMexPrepareDetectV2Fragment = (BriroMexPrepareDetectV2Fragment) this.target;
                Throwable prepareError = (Throwable) obj;
                // Logs the cause of the Throwable rather than the Throwable itself, so only the
                // wrapped exception's details are recorded.
                Logger2.log(5, "HearingEnhancementPrepareDetectFragmentV2", "startHearingEnhancementDetection cancel or exception", prepareError.getCause());
                briroMexPrepareDetectV2Fragment.clickable = true;
                return null;
            // Returns a future from CompletableFuture.supplyAsync that runs a DispatchSupplier
            // with index 9 on the common pool.
            default:
                MelodyCompatImageView melodyCompatImageView = (MelodyCompatImageView) this.target;
                String str2 = (String) obj;
                return CompletableFuture.supplyAsync(new DispatchSupplier(melodyCompatImageView, str2, 9));
        }
    }
}
