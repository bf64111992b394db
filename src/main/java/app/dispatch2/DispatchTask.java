/*
 * Runs one of many small deferred actions, chosen by type, on the two objects captured at
 * construction, so that each action can be handed to a handler, executor or queue as a plain
 * Runnable. Cases 0 to 28 each cast first and second to the classes that case expects, check the
 * arguments it needs, and then forward to a callback, repository, DAO, animator or service intent.
 * Any other type value falls to the default branch, which sends a host triangle bundle; case 26
 * reaches that branch by posting a new task with type 29. Case 27 builds a copy of itself and
 * queues it on the device agent while the agent is not bound. Callers must pair each type with
 * objects of the matching classes, because a mismatch only fails inside run(), as a
 * ClassCastException.
 */
package app.dispatch2;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.adapter.sidecar.SidecarWindowBackend;

import com.coloros.oppopods.R;
import com.oplus.melody.alive.component.clicktakephoto.CameraManager;
import com.oplus.melody.alive.component.belnolor.BelnoLorManager;
import com.oplus.melody.btsdk.protocol.commands.EarScanResult;
import com.oplus.melody.btsdk.protocol.commands.triangle.RelatedDeviceInfo;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.component.discovery.DiscoveryDevice;
import com.oplus.melody.model.db.EquipmentEntity;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.BoxCoverActionDTO;
import com.oplus.melody.model.repository.earphone.EarWearDetectDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.briromex.HearingDetectionHelper;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.zenmode.VolumeFadeListener;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.mydevices.sdk.device.DeviceInfo;

import android.view.animation.AccelerateDecelerateInterpolator;
import autoswitch.AccountDevice;
import btsdk.util.BtsdkUtils;
import capsule.MyDeviceInterfaceAgent;
import config.FontScaleConfig;
import app.devicecard.EarDeviceCardRepositoryImpl;
import diagnosis.BeanCopier;
import diagnosis.ValueHolder;
import app.discovery.EarphoneDiscoveryManager;
import androidx.core.content.res.ResourcesCompat;
import function.OneArgFunction;
import helper.MediaUris;
import app.helper.MelodyPreferences;
import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoFilterHelper;
import renmezo.filter.RenmeZoSppConnector;
import livedata.EarphoneLiveData;
import app.livedata.EventBus;
import app.livedata.LiveDataExtensionsKt;
import navigation.MelodyUiManager;
import app.prefs.LocalPreferencesRepository;
import androidx.room.TransactionExecutor;
import app.dispatch.SearchHelper;
import app.earphone.state2.ScheduledTaskHelper;
import seize.SeizeConnectManager;
import app.startup.AppConfig;
import sync.triangle.RelatedDeviceUtils;
import sync.triangle.SyncExecutor;
import sync.triangle.TriangleHandler;
import app.event.TrackEvent;
import triangle.HostTriangleRepository;
import triangle.TriangleDeviceInfo;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;
import util.UriMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Immutable once built: all three fields are final, so the same task can be posted, queued or
 * re-queued and will always perform the same action on the same objects.
 */
public final class DispatchTask implements Runnable {

    /**
     * Receiver or main argument of the action. Its runtime class must match the cast in the case
     * selected by type, for example SearchHelper for type 1, a SyncExecutor for types 27 and 28,
     * or a String address for the default branch.
     */
    public final Object first;

    /**
     * Argument handed to the action together with first. Case 8 accepts any value, and every other
     * case casts it to one specific class, such as a Bundle in the default branch.
     */
    public final Object second;

    // selects which action run() performs on first and second
    public final int type;

    /**
     * Stores the pair and the action code without checking them; null and type checks happen only
     * when run() reaches the matching case.
     */
    public DispatchTask(Object first, Object second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    /**
     * Every case ends in its own return, so control never falls through into the next case, and
     * the finally block in case 2 still runs after its return.
     */
    @Override // java.lang.Runnable
    public final void run() {
        // Working flags used only by cases 24 and 26. pendingChange records an earlier partial
        // change, and changed starts true so that a later step can replace it with pendingChange
        // when the last possible change did not happen.
        boolean pendingChange = false;
        boolean changed = true;
        switch (this.type) {
            // Delivers the retrieved typeface to the font callback held in first.
            case 0:
                ((ResourcesCompat.FontCallback) this.first).onFontRetrieved((Typeface) this.second);
                return;
            // Answers the query with an empty result list; the query text is passed back
            // unchanged, so the callback can match the reply to its request.
            case 1:
                SearchHelper searchHelper = (SearchHelper) this.first;
                String query = (String) this.second;
                BtsdkUtils.requireNonNullArg(searchHelper, "this$0");
                BtsdkUtils.requireNonNullArg(query, "$query");
                searchHelper.queryCallback.onQuery(query, Collections.emptyList());
                return;
            // Runs one queued command and then asks the executor to start the next one.
            case 2:
                Runnable runnable = (Runnable) this.first;
                TransactionExecutor commandRunner = (TransactionExecutor) this.second;
                BtsdkUtils.requireNonNullArg(runnable, "$command");
                BtsdkUtils.requireNonNullArg(commandRunner, "this$0");
                // Because scheduleNext() sits in finally, it runs even when the command throws, so
                // one failing command does not stop the commands queued after it. The exception
                // itself still propagates out of run().
                try {
                    runnable.run();
                    return;
                } finally {
                    commandRunner.scheduleNext();
                }
            // Forwards the list of splits to the wrapped listener's callback after both arguments
            // pass the null checks.
            case 3:
                ExtensionEmbeddingBackend.SplitListenerWrapper splitListenerWrapper = (ExtensionEmbeddingBackend.SplitListenerWrapper) this.first;
                List list = (List) this.second;
                BtsdkUtils.requireNonNullArg(splitListenerWrapper, "this$0");
                BtsdkUtils.requireNonNullArg(list, "$splitsWithActivity");
                splitListenerWrapper.getCallback().accept(list);
                return;
            // Forwards the new window layout to the wrapped callback; a null layout fails the
            // argument check before the callback is reached.
            case 4:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper windowLayoutChangeCallbackWrapper = (SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) this.first;
                WindowLayoutInfo windowLayoutInfo = (WindowLayoutInfo) this.second;
                BtsdkUtils.requireNonNullArg(windowLayoutChangeCallbackWrapper, "this$0");
                BtsdkUtils.requireNonNullArg(windowLayoutInfo, "$newLayoutInfo");
                windowLayoutChangeCallbackWrapper.getCallback().accept(windowLayoutInfo);
                return;
            // Passes the camera event string to the static handler together with the manager
            // instance that should receive it.
            case 5:
                CameraManager.onCameraEvent((CameraManager) this.first, (String) this.second);
                return;
            // Forwards a wear-detection update to the manager, with the boolean argument always
            // set to true for tasks of this type.
            case 6:
                ((BelnoLorManager) this.first).onWearStatusChanged((EarWearDetectDTO) this.second, true);
                return;
            // Hands the event to the subscriber's consumer. The value must be a ValueHolder,
            // otherwise the cast throws before the consumer is called.
            case 7:
                EventBus.Subscriber subscriber = (EventBus.Subscriber) this.first;
                Object event = this.second;
                subscriber.consumer.accept((ValueHolder) event);
                return;
            // Applies a value to the live data. The verbose log is built only when verbose logging
            // is on, so the describe() calls cost nothing otherwise.
            case 8:
                final EarphoneLiveData viewModelBase = (EarphoneLiveData) this.first;
                final Object value = this.second;
                BtsdkUtils.requireNonNullArg(viewModelBase, "$self");
                if (Logger2.isVerbose()) {
                    Logger2.verbose("LiveDataHelper", "postSetValue " + FontScaleConfig.describe(viewModelBase) + " valueCode=" + FontScaleConfig.describe(value));
                }
                viewModelBase.setValue(value);
                return;
            // Unregisters a receiver without letting a failure escape. A null context is ignored,
            // and any Throwable from unregisterReceiver, such as the IllegalArgumentException
            // Android raises for a receiver that is not registered, is logged and swallowed.
            case 9:
                Context context = (Context) this.first;
                BroadcastReceiver broadcastReceiver = (BroadcastReceiver) this.second;
                BtsdkUtils.requireNonNullArg(broadcastReceiver, "$receiver");
                if (context != null) {
                    try {
                        context.unregisterReceiver(broadcastReceiver);
                        return;
                    } catch (Throwable throwable) {
                        Logger2.log(6, "ContextExt", "unregisterReceiverCompat", throwable);
                        return;
                    }
                }
                return;
            // Handles a box cover change for the discovery flow. The captured DTO is used only for
            // its MAC address, and the action forwarded is the one the repository currently holds.
            case 10:
                final EarphoneDiscoveryManager earphoneDiscoveryManager = (EarphoneDiscoveryManager) this.first;
                BoxCoverActionDTO boxCoverActionDTO = (BoxCoverActionDTO) this.second;
                List<String> activityNames = EarphoneDiscoveryManager.discoveryActivityNames;
                Objects.requireNonNull(earphoneDiscoveryManager);
                Logger2.debug("DiscoveryActionManager", "onBoxCoverStateChange setDeviceStatementAcceptResultCallback calback!");
                // Without a connection helper there is nothing to forward the change to, so the
                // task logs the problem and stops.
                if (earphoneDiscoveryManager.connectionHelper == null) {
                    Logger2.log(6, "DiscoveryActionManager", "onBoxCoverStateChange mDiscoveryActionViewModel is null!");
                    return;
                }
                BoxCoverActionDTO boxCoverAction = EarphoneRepository.getInstance().getBoxCoverAction();
                if (boxCoverAction == null) {
                    Logger2.log(6, "DiscoveryActionManager", "onBoxCoverStateChange newBoxCoverAction is null!");
                    return;
                } else if (!TextUtils.isEmpty(boxCoverAction.getMacAddress()) && boxCoverAction.getMacAddress().equalsIgnoreCase(boxCoverActionDTO.getMacAddress())) {
                    earphoneDiscoveryManager.onBoxCoverStateChange(boxCoverAction);
                    return;
                } else {
                    Logger2.log(5, "DiscoveryActionManager", "onBoxCoverStateChange new device connected!");
                    return;
                }
            // Maps a connect state onto the dialog. The Integer is unboxed, so a null state throws
            // here.
            case 11:
                DiscoveryDialogActivity.DiscoveryPresenter discoveryPresenter = (DiscoveryDialogActivity.DiscoveryPresenter) this.first;
                Integer state = (Integer) this.second;
                DiscoveryDialogActivity.updateConnectState(discoveryPresenter.activity, state);
                // Worked cases: state 4 sets dialog state 3 and shows view state 6 without
                // notifying the presenter; state 5 sets dialog state 3 and calls onStateChanged();
                // every other value sets dialog state 5 and calls onStateChanged().
                if (state.intValue() == 4) {
                    DiscoveryDialogActivity.updateDialogState(discoveryPresenter.activity, 3);
                    discoveryPresenter.activity.showViewState(6);
                    return;
                } else if (state.intValue() == 5) {
                    DiscoveryDialogActivity.updateDialogState(discoveryPresenter.activity, 3);
                    discoveryPresenter.onStateChanged();
                    return;
                } else {
                    DiscoveryDialogActivity.updateDialogState(discoveryPresenter.activity, 5);
                    discoveryPresenter.onStateChanged();
                    return;
                }
            // Opens the guide entrance page for a discovered device, passing its id, product id,
            // name, color and the route value.
            case 12:
                DiscoveryDevice discoveryDevice = (DiscoveryDevice) this.first;
                String routeValue = (String) this.second;
                // Navigation happens when at least one of three conditions holds: guides are not
                // supported, the app runs in the export region, or the privacy statement has been
                // accepted. A device that supports guides, outside the export region and without
                // acceptance, gets no navigation and no log line.
                if (!DeviceCheck.isSupportGuide(AppContext.context) || AppConfig.getInstance().isExportRegion() || MelodyPreferences.isPrivacyStatementAccepted()) {
                    Logger2.debug("DiscoveryDialogActivity", "goGuideEntrance router GUIDE_ENTRANCE!");
                    MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute("/home/guide_entrance");
                    navigator.withArgument("device_mac_info", discoveryDevice.getId());
                    navigator.withArgument("product_id", discoveryDevice.getProductId());
                    navigator.withArgument("device_name", discoveryDevice.getName());
                    // The color id is converted to a String here, so every argument placed on the
                    // route is text.
                    navigator.withArgument("product_color", String.valueOf(discoveryDevice.getProductColorId()));
                    navigator.withArgument("route_value", routeValue);
                    navigator.navigate(AppContext.context);
                    return;
                }
                return;
            // Shows the connected label followed by the device's product name, unless the view
            // state has already been dismissed, in which case the text is left untouched.
            case 13:
                DiscoveryDialogActivity.ConnectedViewState connectedViewState = (DiscoveryDialogActivity.ConnectedViewState) this.first;
                DiscoveryDevice connectedDevice = (DiscoveryDevice) this.second;
                if (!connectedViewState.dismissed) {
                    connectedViewState.statusText.setText(connectedViewState.activity.getString(R.string.melody_app_discovery_connected) + " " + connectedViewState.activity.productNames.getProductName(connectedDevice.getProductId()));
                    return;
                }
                return;
            // Sets the status text to the product name looked up by product id. first is cast to
            // the name view state but used only through the item presenter fields.
            case 14:
                DiscoveryDialogActivity.DiscoveryItemPresenter itemPresenter = (DiscoveryDialogActivity.DeviceNameViewState) this.first;
                DiscoveryDevice itemDevice = (DiscoveryDevice) this.second;
                itemPresenter.statusText.setText(itemPresenter.activity.productNames.getProductName(itemDevice.getProductId()));
                return;
            case 15:
                // Same lookup as the name view state: the progress view shows the product name for
                // the device's product id.
                DiscoveryDialogActivity.ProgressViewState progressViewState = (DiscoveryDialogActivity.ProgressViewState) this.first;
                DiscoveryDevice progressDevice = (DiscoveryDevice) this.second;
                progressViewState.statusText.setText(progressViewState.activity.productNames.getProductName(progressDevice.getProductId()));
                return;
            // Sets the product view's status text to the product name; like case 14, it relies
            // only on the shared item presenter fields.
            case 16:
                DiscoveryDialogActivity.DiscoveryItemPresenter productPresenter = (DiscoveryDialogActivity.ProductViewState) this.first;
                DiscoveryDevice productDevice = (DiscoveryDevice) this.second;
                productPresenter.statusText.setText(productPresenter.activity.productNames.getProductName(productDevice.getProductId()));
                return;
            // Reports a connect result with code 0 for the address; a null callback means nobody
            // is waiting, so the task does nothing.
            case 17:
                RenmeZoSppConnector.ConnectCallback connectCallback = (RenmeZoSppConnector.ConnectCallback) this.first;
                String address = (String) this.second;
                if (connectCallback != null) {
                    connectCallback.onConnectResult(address, 0);
                    return;
                }
                return;
            // Inserts one equipment row. The debug line is built only when debug logging is on,
            // and it masks the address and name before logging them.
            case 18:
                final EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = (EarphoneRepositoryServerImpl) this.first;
                final EquipmentEntity equipmentEntity = (EquipmentEntity) this.second;
                Objects.requireNonNull(earphoneRepositoryServerImpl);
                if (Logger2.debugEnabled) {
                    Logger2.debug("EarphoneRepository", "insertOnly " + Logger2.maskAddress(equipmentEntity.getMacAddress()) + " name='" + Logger2.maskName(equipmentEntity.getName()) + "' productId=" + equipmentEntity.getProductId() + " color=" + equipmentEntity.getColorId());
                }
                earphoneRepositoryServerImpl.equipmentDao.insert(Collections.singletonList(equipmentEntity));
                return;
            // Deletes an equipment row by building an entity that carries only the MAC address and
            // passing it as a one-element list to the DAO.
            case 19:
                EarphoneRepositoryServerImpl deletingRepository = (EarphoneRepositoryServerImpl) this.first;
                String macAddress = (String) this.second;
                Objects.requireNonNull(deletingRepository);
                EquipmentEntity deletedEntity = new EquipmentEntity();
                deletedEntity.setMacAddress(macAddress);
                deletingRepository.equipmentDao.delete(Collections.singletonList(deletedEntity));
                return;
            // Saves a hearing enhancement entity while limiting how many are kept for one address,
            // renumbering local indexes, and possibly scheduling a follow-up task before the
            // insert.
            case 20:
                final HearingDetectionHelper hearingDetectionHelper = (HearingDetectionHelper) this.first;
                HearingEnhancementEntity hearingEnhancementEntity = (HearingEnhancementEntity) this.second;
                // Existing entities are fetched with the new entity's address. A null result skips
                // trimming, and the reindex loop below then treats it as an empty list.
                final List<HearingEnhancementEntity> queryByAddress = hearingDetectionHelper.dao.listByProductId(hearingEnhancementEntity.getAddress());
                if (queryByAddress == null) {
                    Logger2.log(6, "HearingEnhancementRepository", "deleteIfNeeded, entityList is null");
                } else {
                    // Trimming works on a copy, so adding the new entity for the size check does
                    // not change queryByAddress itself.
                    ArrayList arrayList = new ArrayList(queryByAddress);
                    if (HearingEnhancementEntity.findMatchEntity(arrayList, hearingEnhancementEntity) == null) {
                        arrayList.add(hearingEnhancementEntity);
                    }
                    // At most one entity is removed per save. Example: 10 stored plus an unmatched
                    // new one gives 11, which is over 10, so one is removed; 10 stored with a
                    // matching new one gives 10, and nothing is removed.
                    if (arrayList.size() > 10) {
                        HearingEnhancementEntity current = hearingDetectionHelper.currentLiveData.getCurrent();
                        HearingEnhancementEntity removedEntity = null;
                        int size = arrayList.size();
                        // drop the last entry that is neither the current one nor the one being saved
                        while (--size >= 0) {
                            if (current != null && TextUtils.equals(((HearingEnhancementEntity) arrayList.get(size)).getUid(), current.getUid()) || TextUtils.equals(((HearingEnhancementEntity) arrayList.get(size)).getUid(), hearingEnhancementEntity.getUid())) {
                                continue;
                            }
                            removedEntity = (HearingEnhancementEntity) arrayList.get(size);
                            // The removed entity is evicted from the cache and deleted from the
                            // DAO, so later cache lookups do not return a row that no longer
                            // exists.
                            hearingDetectionHelper.cache.remove(removedEntity.getUid(), removedEntity);
                            hearingDetectionHelper.dao.deleteEntity(removedEntity);
                            break;
                        }
                        // removedEntity stays null when every candidate matches the current or the
                        // new uid; in that case the list is left over the limit for this save.
                        if (removedEntity != null) {
                            Logger2.record("HearingEnhancementRepository", "deleteIfNeeded , entity addr: " + removedEntity.getAddress() + ", name: " + removedEntity.getName() + ", index: " + removedEntity.getLocalIndex(), null);
                            // Removal applies to queryByAddress rather than the copy, so the
                            // reindexing below sees the shortened list; the new entity is never
                            // added to queryByAddress.
                            queryByAddress.remove(removedEntity);
                        }
                    }
                }
                // Each valid stored entity gets its local index recomputed from its position data
                // in queryByAddress and is written back, keeping indexes consistent after a
                // removal.
                for (HearingEnhancementEntity entity : BtsdkUtils.nullToEmptyList(queryByAddress)) {
                    if (hearingDetectionHelper.isValidEntity(entity)) {
                        entity.setLocalIndex(HearingEnhancementEntity.getLocalIndex(queryByAddress, entity));
                        hearingDetectionHelper.dao.updateEntity(entity);
                    }
                }
                // The new entity's index is computed against the same list but is saved only by
                // the insert below, not by updateEntity.
                if (hearingDetectionHelper.isValidEntity(hearingEnhancementEntity)) {
                    hearingEnhancementEntity.setLocalIndex(HearingEnhancementEntity.getLocalIndex(queryByAddress, hearingEnhancementEntity));
                }
                // The follow-up task is scheduled only when hearing is supported, the app is
                // outside the export region, both uid and address are non-empty, and no row yet
                // exists for that address and uid, that is, for a first save of this record.
                if (DeviceCheck.isSupportHearing(AppContext.context) && !AppConfig.getInstance().isExportRegion() && !TextUtils.isEmpty(hearingEnhancementEntity.getUid()) && !TextUtils.isEmpty(hearingEnhancementEntity.getAddress())) {
                    List<HearingEnhancementEntity> queryByUidAndAddress = hearingDetectionHelper.dao.findByProductAndKey(hearingEnhancementEntity.getAddress(), hearingEnhancementEntity.getUid());
                    if (queryByUidAndAddress == null || queryByUidAndAddress.size() == 0) {
                        ScheduledTaskHelper.instance.scheduleTask(1, 0, null);
                    }
                }
                // The insert runs last, after trimming, reindexing and the existence check, so
                // that check still sees the table as it was before this save.
                int id = hearingDetectionHelper.dao.insertEntity(hearingEnhancementEntity);
                Logger2.record("HearingEnhancementRepository", "saveEnhanceData ok, id: " + id + ", entity addr: " + hearingEnhancementEntity.getAddress() + ", name: " + hearingEnhancementEntity.getName() + ", index: " + hearingEnhancementEntity.getLocalIndex() + ", getUid: " + hearingEnhancementEntity.getUid() + ", recordName: " + (hearingEnhancementEntity.getData() != null ? hearingEnhancementEntity.getData().getRecordName() : null), null);
                return;
            // Merges ear scan results into the cached entity whose uid matches the scan's unique
            // id and notifies whoever is waiting for them.
            case 21:
                final HearingDetectionHelper scanHelper = (HearingDetectionHelper) this.first;
                EarScanResult earScanResult = (EarScanResult) this.second;
                // The cache is keyed by the uid as a String, so the numeric unique id is turned
                // into text before the lookup; a miss ends the task with an error log.
                HearingEnhancementEntity cachedEntity = scanHelper.cache.get("" + earScanResult.getUniqueId());
                if (cachedEntity == null) {
                    Logger2.log(6, "HearingEnhancementRepository", "entity is null when receive EVENT_ID_BT_EAR_SCAN_DATA, return");
                    return;
                }
                // Changes are made on a copy, so the cached entity stays unchanged until
                // updateEnhanceEntity runs, and the equality check below can tell whether anything
                // differs.
                HearingEnhancementEntity copiedEntity = BeanCopier.copyOf(cachedEntity, HearingEnhancementEntity.class);
                BriroMexDataDTO data = copiedEntity.getData();
                if (data == null) {
                    data = new BriroMexDataDTO();
                }
                data.setEarScanData(earScanResult.getResultData());
                copiedEntity.setData(data);
                Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_EAR_SCAN_DATA.saveEnhanceData");
                // The store is updated only when the scan data actually changed the entity, which
                // avoids rewriting identical data.
                if (!copiedEntity.equals(cachedEntity)) {
                    scanHelper.updateEnhanceEntity(copiedEntity);
                }
                HearingEnhancementEntity currentEntity = scanHelper.currentLiveData.getCurrent();
                // The live data receives the copy only when the entity currently shown has the
                // same uid, so a scan for another record never replaces what is displayed.
                if (currentEntity != null && TextUtils.equals(currentEntity.getUid(), cachedEntity.getUid())) {
                    LiveDataExtensionsKt.postValueSafely(scanHelper.currentLiveData, copiedEntity);
                }
                // A pending future is completed once with the copy and then cleared, so a later
                // scan cannot try to complete the same future again.
                CompletableFuture<HearingEnhancementEntity> pendingFuture = scanHelper.pendingFuture;
                if (pendingFuture != null) {
                    pendingFuture.complete(copiedEntity);
                    scanHelper.pendingFuture = null;
                    return;
                }
                return;
            // Publishes a full snapshot of the preference map; the live data always receives the
            // whole getAll() result, never a single changed key.
            case 22:
                LocalPreferencesRepository.PreferenceMapLiveData preferenceMapLiveData = (LocalPreferencesRepository.PreferenceMapLiveData) this.first;
                SharedPreferences sharedPreferences = (SharedPreferences) this.second;
                BtsdkUtils.requireNonNullArg(preferenceMapLiveData, "this$0");
                preferenceMapLiveData.setValue(sharedPreferences.getAll());
                return;
            // Fades the player's volume with a five-second animation driven by a listener.
            case 23:
                ZenModeRepository2 zenModeRepository = (ZenModeRepository2) this.first;
                UriMediaPlayer uriMediaPlayer = (UriMediaPlayer) this.second;
                Objects.requireNonNull(zenModeRepository);
                Logger2.debug("ZenModeRepository", "fadeVolume current=" + uriMediaPlayer.getVolume() + " duration=" + uriMediaPlayer.player.getDuration());
                // The animated value goes from 32 down to 0 and back to 32, eased by the
                // accelerate-decelerate interpolator over 5000 ms; the listener receives each step
                // together with the same top value, 32.
                ValueAnimator animator = ValueAnimator.ofInt(32, 0, 32);
                animator.addUpdateListener(new VolumeFadeListener(uriMediaPlayer, 32));
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(5000L);
                animator.start();
                return;
            // Copies a device's box image and capsule video URIs onto its device card and pushes
            // the card only when something changed.
            case 24:
                final EarDeviceCardRepositoryImpl earDeviceCardRepositoryImpl = (EarDeviceCardRepositoryImpl) this.first;
                final AccountDevice accountDevice = (AccountDevice) this.second;
                final int defaultValue = EarDeviceCardRepositoryImpl.DEFAULT_VALUE;
                Objects.requireNonNull(earDeviceCardRepositoryImpl);
                if (accountDevice != null) {
                    final com.oplus.mydevices.sdk.MyDeviceManager deviceManager = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE;
                    DeviceInfo deviceInfo = deviceManager.findDeviceById(accountDevice.getMDeviceId());
                    if (deviceInfo != null) {
                        String boxImageUri = accountDevice.getBoxImageUri();
                        // A new image URI is registered and applied only when it is non-null and
                        // differs from the card's icon URL; pendingChange remembers that it was
                        // applied.
                        if (boxImageUri != null && !boxImageUri.equals(deviceInfo.getIconUrl())) {
                            MediaUris.registerUri(boxImageUri);
                            deviceInfo.setIconUrl(boxImageUri);
                            pendingChange = true;
                        }
                        String capsuleVideoUri = accountDevice.getCapsuleVideoUri();
                        // changed stays true only when the video URI was replaced; otherwise it
                        // takes pendingChange. Example: same image and null video give false and
                        // an early return, while a new image with the same video still gives true.
                        if (capsuleVideoUri == null || capsuleVideoUri.equals(deviceInfo.getVideoUrl())) {
                            changed = pendingChange;
                        } else {
                            MediaUris.registerUri(capsuleVideoUri);
                            deviceInfo.setVideoUrl(capsuleVideoUri);
                        }
                        Logger2.debug("EarDeviceCardRepository", "updateBoxUri changed=" + changed + " imageUrl=" + boxImageUri + " videoUrl=" + capsuleVideoUri);
                        if (!changed) {
                            return;
                        }
                        // A device whose bond is being removed is not updated, so a finished
                        // update cannot bring back a card that is on its way out.
                        if (Boolean.TRUE.equals(earDeviceCardRepositoryImpl.pendingRemovals.get(deviceInfo.getMacAddress()))) {
                            Logger2.info("EarDeviceCardRepository", "updateBoxUri device is removing bond, return!");
                            return;
                        } else {
                            // The secondary type is fixed on the card before it is sent, so the
                            // update carries both the new URIs and the corrected type.
                            earDeviceCardRepositoryImpl.fixDeviceSecondaryType(deviceInfo);
                            deviceManager.updateDevice(deviceInfo);
                            return;
                        }
                    }
                    return;
                }
                return;
            // Applies the captured function to the track event after checking that neither is
            // null.
            case 25:
                OneArgFunction oneArgFunction = (OneArgFunction) this.first;
                TrackEvent trackEvent = (TrackEvent) this.second;
                BtsdkUtils.requireNonNullArg(oneArgFunction, "$this_apply");
                BtsdkUtils.requireNonNullArg(trackEvent, "$track");
                oneArgFunction.invoke(trackEvent);
                return;
            // Builds a triangle info bundle for a device when an account key event arrives and
            // posts it for sending. A null device or an empty address ends the task at once.
            case 26:
                HostTriangleRepository hostTriangleRepository = (HostTriangleRepository) this.first;
                com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo sppDeviceInfo = (com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo) this.second;
                int initialState = HostTriangleRepository.INITIAL_STATE;
                Objects.requireNonNull(hostTriangleRepository);
                if (sppDeviceInfo != null && !TextUtils.isEmpty(sppDeviceInfo.getDeviceAddress())) {
                    RenmeZoFilterHelper renmeZoFilterHelper = RenmeZoFilterHelper.getInstance();
                    String deviceAddress = sppDeviceInfo.getDeviceAddress();
                    FilterFunctionParser.GameModeType gameModeType = FilterFunctionParser.GameModeType.AUTO_SWITCH_LINK;
                    // When the filter says auto switch link must be filtered for this address,
                    // nothing is built or sent.
                    if (renmeZoFilterHelper.needFilter(deviceAddress, "AutoSwitchLink")) {
                        Logger2.debug("TriangleHeadsetRepository", "syncDeviceInfoOnAccountKeyEvent lea is on!");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    boolean isAutoSwitchLinkOpened;
                    // Devices without auto switch link support add nothing to the bundle here and
                    // leave isAutoSwitchLinkOpened false, which also skips the music and
                    // manual-occupy fields below.
                    if (RelatedDeviceUtils.supportsAutoSwitchLink(sppDeviceInfo)) {
                        isAutoSwitchLinkOpened = RelatedDeviceUtils.isAutoSwitchLinkOpened(sppDeviceInfo);
                        Logger2.debug("TriangleHeadsetRepository", "syncDeviceInfoOnAccountKeyEvent isAutoSwitchLinkOpened:" + isAutoSwitchLinkOpened + ", address:" + Logger2.maskAddress(sppDeviceInfo.getDeviceAddress()));
                        bundle.putInt("param_host_triangle_is_auto_switch_link_opened", !isAutoSwitchLinkOpened ? 1 : 0);
                        pendingChange = true;
                    } else {
                        Logger2.debug("TriangleHeadsetRepository", "syncDeviceInfoOnAccountKeyEvent supportAutoSwitchLink is false!");
                        isAutoSwitchLinkOpened = false;
                        pendingChange = false;
                    }
                    if (isAutoSwitchLinkOpened) {
                        boolean isSeizeConnectByMyDevice = SeizeConnectManager.SeizeManagerHolder.INSTANCE.isSeizeConnectByMyDevice(sppDeviceInfo.getDeviceAddress());
                        AudioManager audioManager = (AudioManager) AppContext.context.getSystemService(Context.AUDIO_SERVICE);
                        // A missing audio service is treated as no music playing, so the field is
                        // still written, as 0.
                        boolean isMusicActive = audioManager != null && audioManager.isMusicActive();
                        if (isSeizeConnectByMyDevice) {
                            // The manual-occupy field is added only for a seize connection made by
                            // this device; otherwise the key is absent from the bundle rather than
                            // written with another value.
                            bundle.putInt("param_host_triangle_is_occupy_manual", 0);
                        }
                        bundle.putInt("param_host_triangle_is_music_active", isMusicActive ? 1 : 0);
                        Logger2.debug("TriangleHeadsetRepository", "syncDeviceInfoOnAccountKeyEvent isMusicActive = " + isMusicActive + ", isSeizeConnectByMyDevice = " + isSeizeConnectByMyDevice);
                        pendingChange = true;
                    }
                    // When host device info is present, the linkage version is always added and
                    // changed stays true. When it is absent, changed falls back to pendingChange,
                    // so a device with no auto switch support and no host info sends nothing.
                    DeviceInfo hostDeviceInfo = MyDeviceInterfaceAgent.SingletonHolder.INSTANCE.hostDeviceInfo;
                    if (hostDeviceInfo != null) {
                        int linkageVersion = SyncExecutor.getLinkageVersion(sppDeviceInfo.getDeviceAddress(), hostDeviceInfo.getFeature());
                        Logger2.debug("TriangleHeadsetRepository", "syncDeviceInfoOnAccountKeyEvent host version:" + linkageVersion + ", address = " + Logger2.maskAddress(sppDeviceInfo.getDeviceAddress()));
                        bundle.putInt("param_host_triangle_version", linkageVersion);
                    } else {
                        Logger2.debug("TriangleHeadsetRepository", "syncDeviceInfoOnAccountKeyEvent hostDeviceInfo is null!");
                        changed = pendingChange;
                    }
                    if (changed) {
                        SyncExecutor syncExecutor = hostTriangleRepository.presenter;
                        String targetAddress = sppDeviceInfo.getDeviceAddress();
                        Objects.requireNonNull(syncExecutor);
                        // Sending is handed to the triangle handler as a type 29 task, which the
                        // default branch turns into a host triangle broadcast for this address and
                        // bundle.
                        TriangleHandler.SingletonHolder.INSTANCE.handler.post(new DispatchTask(targetAddress, bundle, 29));
                        return;
                    }
                    return;
                }
                return;
            // Sends a device status through the agent, binding the service first when needed; a
            // null status is ignored.
            case 27:
                SyncExecutor statusExecutor = (SyncExecutor) this.first;
                TriangleDeviceInfo triangleDeviceInfo = (TriangleDeviceInfo) this.second;
                MyDeviceInterfaceAgent statusAgent = statusExecutor.deviceAgent;
                Objects.requireNonNull(statusAgent);
                if (triangleDeviceInfo != null) {
                    // A bound agent sends at once and first resets its keep-bind timer, so the
                    // binding is not dropped during the send.
                    if (statusAgent.bound) {
                        statusAgent.resetKeepBindTime();
                        statusAgent.sendBleEarphoneStatus(triangleDeviceInfo);
                        return;
                    }
                    // An unbound agent gets a copy of this same task queued and a bind request;
                    // when the copy runs, it repeats the bound check.
                    statusAgent.pendingTasks.offer(new DispatchTask(statusExecutor, triangleDeviceInfo, 27));
                    statusAgent.safeBindService();
                    return;
                }
                return;
            // Sends the related device list for the target MAC address through a service intent.
            case 28:
                SyncExecutor relatedExecutor = (SyncExecutor) this.first;
                String targetMac = (String) this.second;
                MyDeviceInterfaceAgent relatedAgent = relatedExecutor.deviceAgent;
                String hostAddress = relatedAgent.defaultAddress;
                List relatedDevices = relatedAgent.relatedDevices;
                if (!TextUtils.isEmpty(hostAddress) && relatedDevices != null) {
                    Logger2.debug("SyncExecutor", "syncRelatedDeviceInfo address:" + Logger2.maskAddress(targetMac) + " devices size:" + relatedDevices.size());
                    // The info is built from the host address, the fixed value 1 and the agent's
                    // related devices; both the address and the info travel as intent extras.
                    RelatedDeviceInfo relatedDeviceInfo = relatedExecutor.buildRelatedDeviceInfo(hostAddress, 1, relatedDevices);
                    Context appContext = AppContext.context;
                    Intent intent = BtsdkUtils.newServiceIntent(appContext, 4152);
                    intent.putExtra("param_address", targetMac);
                    intent.putExtra("param_related_device_info", relatedDeviceInfo);
                    BtsdkUtils.sendServiceIntent(appContext, intent);
                    return;
                }
                // Logs which precondition failed, an empty host address or a null device list, so
                // the missing piece can be seen in the logs.
                Logger2.debug("SyncExecutor", "syncRelatedDeviceInfo hostAddress empty:" + TextUtils.isEmpty(hostAddress) + " devices == null:" + (relatedDevices == null) + " return");
                return;
            // Handles type 29 and any other unmatched code: first must be the String address and
            // second the Bundle, which are passed to sendHostTriangleInfo with the application
            // context.
            default:
                String triangleAddress = (String) this.first;
                Bundle triangleInfo = (Bundle) this.second;
                Context hostContext = AppContext.context;
                BtsdkUtils.sendHostTriangleInfo(hostContext, triangleAddress, triangleInfo);
                return;
        }
    }
}
