/*
 * Runs every BriroMexRepository call in the main process and serves the same calls for other
 * processes through handleMessage, which reads Bundle arguments arg1 to arg5 and either replies
 * when a future completes or streams a LiveData. The constructor subscribes to the Bluetooth
 * service's received data and to the table, so event handling starts as soon as getInstance builds
 * the helper. Commands pass through sendCommand, which keeps each future in commandFutures under
 * "address_code" and removes it when it completes, so only one command per earphone and code waits
 * at a time. Records go into entityMap and cache at once, and table writes are queued on the
 * serial executor, so map reads see a save before it reaches the table.
 */
package com.oplus.melody.model.repository.briromex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.oplus.melody.btsdk.protocol.commands.EarRestoreDataInfo;
import com.oplus.melody.btsdk.multidevice.HeadsetCommandService;
import com.oplus.melody.model.db.HearingEnhancementDao;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.db.MelodyDatabase;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import app.bluetooth.service.BluetoothServiceBase;
import app.dispatch2.DispatchTask;
import app.event.MelodyEventObserver;
import app.headset.ChangeObserver;
import app.headset.command.HeadsetCommandManager;
import app.livedata.FutureWrapper;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.livedata.MessengerServerHelper;
import app.zaldario.WhitelistRepository;
import btsdk.util.BtsdkUtils;
import diagnosis.ProductConfig;
import livedata.EarphoneLiveData;
import util.AppContext;
import util.DispatchSupplier;
import util.EarphoneUtils;
import util.JsonUtils;
import util.Logger2;

/**
 * Main-process side of BriroMexRepository. Records live in the hearing_enhancement table (at most
 * 10 per earphone, see DispatchTask case 20) and in entityMap; commands go to the Bluetooth
 * service as intents (the two filter-data reads straight to HeadsetCommandManager), and each
 * command's future waits in commandFutures under commandKey until the service reports the
 * set-command result (MelodyEventObserver case 8) or 5 s pass. The events of the earphone (status,
 * curves, ear scan) are published through the live data fields below.
 */
public final class HearingDetectionHelper extends BriroMexRepository {
    public static final int DEFAULT_VALUE = 0;
    public static final int DETECT_FLAG = 0;
    /** Hearing type of the tone-test commands. */
    public static final int detectType = 4;

    /** Intent codes of the Bluetooth service, also the command part of commandKey. */
    public static final int CODE_DETECT_COMMAND = 4123;
    public static final int CODE_DETECTING_INFO = 4124;
    public static final int CODE_HEARING_DATA = 4108;
    public static final int CODE_EAR_SCAN = 4156;
    public static final int CODE_RESTORE_DATA = 4128;
    public static final int FEATURE_HEARING_ENHANCE = 11;

    /** Ear-scan actions of CODE_EAR_SCAN: stop/start the scan, write a filter, remove the filter. */
    public static final int EAR_SCAN_STOP = 0;
    public static final int EAR_SCAN_START = 1;
    public static final int EAR_SCAN_WRITE = 3;
    public static final int EAR_SCAN_REMOVE = 4;

    /**
     * Null when MelodyDatabase has no instance; then save refuses records, deletes count 0 and
     * observeEntities answers a fixed empty list.
     */
    public final HearingEnhancementDao dao;
    /** Every stored record by uid, kept in step with the table. */
    public final Map<String, HearingEnhancementEntity> entityMap = new ConcurrentHashMap<>();
    /** Records being worked on (just detected or being scanned), by uid. */
    public final Map<String, HearingEnhancementEntity> cache = new ConcurrentHashMap<>();
    /**
     * Futures still waiting for an acknowledgement, keyed by commandKey; an entry removes itself
     * on completion only while it is still the stored one.
     */
    public final Map<String, CompletableFuture<SetCommandDTO>> commandFutures = new ConcurrentHashMap<>();
    /**
     * Per-address futures that computeCommand updates through Map.compute with
     * ComputeFutureFunction, using kind 0 for ear scan, 1 for detect data and 2 for node switches.
     */
    private final Map<String, CompletableFuture<SetCommandDTO>> earScanFutures = new ConcurrentHashMap<>();
    private final Map<String, CompletableFuture<SetCommandDTO>> detectDataFutures = new ConcurrentHashMap<>();
    private final Map<String, CompletableFuture<SetCommandDTO>> nodeFutures = new ConcurrentHashMap<>();
    /**
     * At most one waiting usage request per address; onUsageChanged completes it and removes it.
     */
    private final Map<String, CompletableFuture<HearingEnhancementEntity>> usageFutures = new ConcurrentHashMap<>();
    /**
     * Entries are written only after the earphone acknowledges a switch with status 0, and
     * resetUsageEnhanceState clears all of them.
     */
    private final Map<String, Boolean> enabledByAddress = new ConcurrentHashMap<>();

    /**
     * Cleared when the record it shows is deleted or the usage state is reset; also streamed to
     * other processes under CODE_CURRENT_ENTITY.
     */
    public final CurrentEntityLiveData currentLiveData = new CurrentEntityLiveData();
    /**
     * The record the earphone last reported in use; null means none, a uid not in entityMap, or a
     * record of another earphone.
     */
    public final EarphoneLiveData<HearingEnhancementEntity> currentUsage = new EarphoneLiveData<>();
    public final EarphoneLiveData<BriroMexInfo> hearingStatus = new EarphoneLiveData<>();
    public final EarphoneLiveData<Map<Integer, BriroMexDataDTO>> frequencyData = new EarphoneLiveData<>();
    public final EarphoneLiveData<Map<Integer, BriroMexDataDTO>> earScanFrequencyData = new EarphoneLiveData<>();
    public final EarphoneLiveData<EarScanStatusDTO> earScanStatus = new EarphoneLiveData<>();
    public final EarphoneLiveData<EarScanResultDTO> earScanResult = new EarphoneLiveData<>();
    /**
     * Restore entries reported by the earphone; getCachedData searches them by data id.
     */
    public final EarphoneLiveData<List<EarRestoreDataInfo>> restoreDataInfo = new EarphoneLiveData<>();
    /**
     * Holds only the latest getUsageEarScanFuture call; an earlier future still waiting is
     * replaced here and is left to its 5 s wait.
     */
    public volatile CompletableFuture<HearingEnhancementEntity> pendingFuture;

    /**
     * Deletes the given records and answers how many rows went away (used through DispatchSupplier
     * case 2 by deleteEntities).
     */
    public final Function<ArrayList<HearingEnhancementEntity>, Integer> delegate = this::deleteNow;

    /**
     * The record shown on the detail page. getCurrent() is the last value set or posted, also
     * before the main thread has delivered it.
     */
    public static final class CurrentEntityLiveData extends EarphoneLiveData<HearingEnhancementEntity> {
        /**
         * volatile so that getCurrent, read on the serial executor, sees a value posted from
         * another thread before the main thread delivers it.
         */
        private volatile HearingEnhancementEntity current;

        public HearingEnhancementEntity getCurrent() {
            return current;
        }

        @Override
        public void postValue(HearingEnhancementEntity value) {
            // Stored before the call to super, so getCurrent never lags behind the posted value.
            current = value;
            super.postValue(value);
        }

        @Override
        public void setValue(HearingEnhancementEntity value) {
            current = value;
            super.setValue(value);
        }
    }

    public HearingDetectionHelper() {
        MelodyDatabase database = MelodyDatabase.getInstance(AppContext.context);
        dao = database != null ? database.getHearingEnhancementDao() : null;
        // This observer is never removed; it lives as long as the process-wide instance.
        LiveDataExtensionsKt.observeSafely(BluetoothServiceBase.getInstance().getReceiveData(), new MelodyEventObserver(this, 8));
        if (dao != null) {
            // Registered only with a database; without one, entityMap holds only what save adds
            // while the process runs.
            LiveDataExtensionsKt.observeSafely(dao.observeEntities(), new ChangeObserver(this, 6));
        }
    }

    /**
     * Example: address A and CODE_EAR_SCAN give "A_4156", the same key for every call of that code
     * on that earphone.
     */
    public String commandKey(String address, int command) {
        return address + "_" + command;
    }

    /**
     * A record can be numbered and saved only with a uid and an address.
     */
    public boolean isValidEntity(HearingEnhancementEntity entity) {
        return entity != null && !TextUtils.isEmpty(entity.getUid()) && !TextUtils.isEmpty(entity.getAddress());
    }

    /**
     * Stores a changed record: cache, map and table (on the serial thread).
     */
    public void updateEnhanceEntity(HearingEnhancementEntity entity) {
        if (!isValidEntity(entity)) {
            Logger2.log(5, TAG, "updateEnhanceEntity, invalid entity " + entity);
            return;
        }
        // The maps are updated first so readers on any thread see the change at once; the table
        // write follows on the serial executor, in order with saves and deletes.
        cache.put(entity.getUid(), entity);
        entityMap.put(entity.getUid(), entity);
        if (dao != null) {
            MelodyThreads.SerialExecutors.serialExecutor.execute(() -> dao.updateEntity(entity));
        }
    }

    /**
     * Sends one command and registers its future; a command still waiting for the same key is
     * cancelled first.
     */
    private CompletableFuture<SetCommandDTO> sendCommand(String address, int code, Supplier<CompletableFuture<SetCommandDTO>> sender) {
        // An empty or null address fails at once, and nothing is sent.
        if (TextUtils.isEmpty(address)) {
            return FutureWrapper.failedFuture(new IllegalArgumentException("Invalid address"));
        }
        String key = commandKey(address, code);
        // The sender runs, and so sends the command, before any older future under the same key is
        // cancelled.
        CompletableFuture<SetCommandDTO> future = sender.get();
        CompletableFuture<SetCommandDTO> old = commandFutures.put(key, future);
        // Callers waiting on the cancelled future get a CancellationException; its whenComplete
        // then finds the newer future under the key and leaves it in place.
        if (old != null && !old.isDone()) {
            old.cancel(true);
        }
        // The two-argument remove drops the entry only while it still maps to this future.
        future.whenComplete((result, error) -> commandFutures.remove(key, future));
        return future;
    }

    @SuppressWarnings("unchecked")
    private CompletableFuture<SetCommandDTO> computeCommand(Map<String, CompletableFuture<SetCommandDTO>> futures, String address, int code, int kind, Supplier<?> supplier) {
        // ComputeFutureFunction gets the address's previous entry in futures; whatever it returns
        // is then registered under the shared command key like any other command.
        return sendCommand(address, code, () -> futures.compute(address, new ComputeFutureFunction(supplier, kind)));
    }

    // ---- records ----

    @Override
    public CompletableFuture<List<HearingEnhancementEntity>> queryHearingEnhancementEntities(String address) {
        // Runs on the serial executor so the read waits behind deletes already queued, since those
        // change entityMap there.
        return CompletableFuture.supplyAsync(() -> getEntitiesByAddress(address), MelodyThreads.SerialExecutors.serialExecutor);
    }

    @Override
    public List<HearingEnhancementEntity> getEntitiesByAddress(String address) {
        // A new list on every call; it is empty for an empty address or when nothing matches.
        List<HearingEnhancementEntity> result = new ArrayList<>();
        if (TextUtils.isEmpty(address)) {
            return result;
        }
        for (HearingEnhancementEntity entity : entityMap.values()) {
            if (TextUtils.equals(address, entity.getAddress())) {
                result.add(entity);
            }
        }
        // Newest first: records created at 100 and 200 come back in the order 200, 100.
        result.sort(Comparator.comparingLong(HearingEnhancementEntity::getCreateTime).reversed());
        return result;
    }

    @Override
    public List<HearingEnhancementEntity> getEnhancementsByAddress(String address) {
        List<HearingEnhancementEntity> list = getEntitiesByAddress(address);
        return list.isEmpty() ? null : list;
    }

    @Override
    public String getEnhancement(int uid) {
        // entityMap is keyed by the uid as a string, so uid 7 looks up "7".
        HearingEnhancementEntity entity = entityMap.get(String.valueOf(uid));
        return entity != null ? JsonUtils.toJson(entity) : null;
    }

    @Override
    public void save(HearingEnhancementEntity entity) {
        // Without a database nothing is stored, not even in the maps.
        if (!isValidEntity(entity) || dao == null) {
            Logger2.log(5, TAG, "save, invalid entity or no database: " + entity);
            return;
        }
        // The maps are filled before the table write so getEntitiesByAddress sees the new record
        // at once.
        cache.put(entity.getUid(), entity);
        entityMap.put(entity.getUid(), entity);
        // Evicts beyond 10 records, renumbers and saves (DispatchTask case 20).
        MelodyThreads.SerialExecutors.serialExecutor.execute(new DispatchTask(this, entity, 20));
    }

    @Override
    public CompletableFuture<Integer> deleteEntities(ArrayList<HearingEnhancementEntity> entities) {
        // DispatchSupplier case 2 runs delegate, which is deleteNow, on the serial executor; the
        // cast turns its result back into the Integer count.
        return CompletableFuture.supplyAsync(new DispatchSupplier(this, entities, 2), MelodyThreads.SerialExecutors.serialExecutor)
                .thenApply(count -> (Integer) count);
    }

    private Integer deleteNow(ArrayList<HearingEnhancementEntity> entities) {
        // Each record leaves both maps even without a database, but only rows the DAO reports as
        // deleted are counted.
        int count = 0;
        if (entities == null) {
            return count;
        }
        // Read once before the loop; if any deleted record is the one shown, null is posted and
        // the detail page empties.
        HearingEnhancementEntity current = currentLiveData.getCurrent();
        for (HearingEnhancementEntity entity : entities) {
            // Entries without a uid are skipped and not counted.
            if (entity == null || TextUtils.isEmpty(entity.getUid())) {
                continue;
            }
            entityMap.remove(entity.getUid());
            cache.remove(entity.getUid());
            if (dao != null) {
                count += dao.deleteEntity(entity);
            }
            if (current != null && TextUtils.equals(current.getUid(), entity.getUid())) {
                currentLiveData.postValue(null);
            }
        }
        Logger2.info(TAG, "deleteEntities, size: " + entities.size() + ", deleted: " + count);
        return count;
    }

    @Override
    public void clearAll() {
        // The snapshot is taken on the calling thread, so records saved after this call survive.
        ArrayList<HearingEnhancementEntity> all = new ArrayList<>(entityMap.values());
        MelodyThreads.SerialExecutors.serialExecutor.execute(() -> deleteNow(all));
    }

    @Override
    public LiveData<HearingEnhancementEntity> queryHearingEnhancementEntity() {
        return currentLiveData;
    }

    /**
     * Asks the earphone for the filter data of a finished tone test (its nodes and uid); the
     * earphone answers with the compensation curves (EVENT_ID_BT_HEARING_ENHANCE_FREQ_PARAMS,
     * published in frequencyData).
     */
    @Override
    public void saveHearingDetectInfo(String address, int scenes, ArrayList<HearingDetectInfoDTO> infoList) {
        // Nothing is waited on or stored here; the reply comes only as an event.
        HeadsetCommandManager.InstanceHolder.INSTANCE.getHearingEnhancementFilterData(address, scenes, HeadsetCommandService.toDetectingInfos(infoList));
    }

    // ---- record in use ----

    /**
     * The record in use on the earphone: answered from currentUsage when known, otherwise when the
     * earphone reports it (onUsageChanged) or after 5 s with a timeout.
     */
    @Override
    public CompletableFuture<HearingEnhancementEntity> getUsageEnhanceFuture(String address) {
        // The known value answers only when it belongs to the same earphone; a record of another
        // address forces a new request.
        HearingEnhancementEntity usage = currentUsage.getValue();
        if (usage != null && TextUtils.equals(address, usage.getAddress())) {
            return CompletableFuture.completedFuture(usage);
        }
        return requestUsageData(address);
    }

    /**
     * The ear-scan data of the record in use arrives as EVENT_ID_BT_EAR_SCAN_DATA (DispatchTask
     * case 21), which completes pendingFuture.
     */
    @Override
    public CompletableFuture<HearingEnhancementEntity> getUsageEarScanFuture(String address) {
        // Built and stored before the request is sent, so an early answer finds it in
        // pendingFuture.
        CompletableFuture<HearingEnhancementEntity> future = new FutureWrapper<>(5L, TimeUnit.SECONDS);
        pendingFuture = future;
        HearingEnhancementEntity usage = currentUsage.getValue();
        // Example: uid "12" sends 12, a non-numeric uid sends its hashCode, and no record in use
        // sends 0.
        int uid = 0;
        if (usage != null && usage.getUid() != null) {
            try {
                uid = Integer.parseInt(usage.getUid());
            } catch (NumberFormatException e) {
                uid = usage.getUid().hashCode();
            }
        }
        // Action 2 without data; the acknowledgement of this send is not kept.
        new SendEarScanDataSupplier(address, 2, uid, null).get();
        return future;
    }

    @Override
    public CompletableFuture<HearingEnhancementEntity> requestUsageData(String address) {
        if (TextUtils.isEmpty(address)) {
            return FutureWrapper.failedFuture(new IllegalArgumentException("Invalid address"));
        }
        // computeIfAbsent lets callers at the same time share one future, but every call still
        // sends the request again.
        CompletableFuture<HearingEnhancementEntity> future = usageFutures.computeIfAbsent(address, key -> new FutureWrapper<>(5L, TimeUnit.SECONDS));
        // Removes only this exact future, so an entry created by a later request is not lost.
        future.whenComplete((entity, error) -> usageFutures.remove(address, future));
        // Sent after the future is registered, so an answer that comes quickly still finds it in
        // usageFutures.
        BtsdkUtils.sendHearingDetect(AppContext.context, address, detectType, 0, 3);
        return future;
    }

    /**
     * Called when the earphone reports which record it uses (uid null or unknown = none).
     */
    public void onUsageChanged(String address, String uid) {
        // A uid that belongs to another earphone counts as none, so one earphone never shows
        // another's record.
        HearingEnhancementEntity entity = TextUtils.isEmpty(uid) ? null : entityMap.get(uid);
        if (entity != null && !TextUtils.equals(address, entity.getAddress())) {
            entity = null;
        }
        // Both streams get the same value, so the detail page follows the earphone's choice.
        currentUsage.postValue(entity);
        currentLiveData.postValue(entity);
        // remove rather than get, so each waiting request is answered once.
        CompletableFuture<HearingEnhancementEntity> future = usageFutures.remove(address);
        if (future != null) {
            future.complete(entity);
        }
    }

    @Override
    public CompletableFuture<SetCommandDTO> setUsageStatusAsync(String address, boolean open) {
        // The feature switch (feature 11) is answered under its code, 4116.
        CompletableFuture<SetCommandDTO> future = sendCommand(address, BtsdkUtils.CODE_FEATURE_STATUS, () -> castFuture(new SendHearingActionSupplier(address, open).get()));
        // Example: open=true acknowledged with status 0 makes isEnabled true; any other status, a
        // null result or a failure leaves the flag as it was.
        future.thenAccept(result -> {
            if (result != null && result.getSetCommandStatus() == 0) {
                enabledByAddress.put(address, open);
            }
        });
        return future;
    }

    @Override
    public void setBriroMexActive(String address, boolean active) {
        setUsageStatusAsync(address, active);
    }

    @Override
    public void resetUsageEnhanceState() {
        enabledByAddress.clear();
        currentUsage.postValue(null);
        currentLiveData.postValue(null);
    }

    @Override
    public boolean isEnabled(String address) {
        // ConcurrentHashMap rejects null keys, so a null address is answered before the lookup.
        Boolean enabled = address == null ? null : enabledByAddress.get(address);
        return enabled != null && enabled;
    }

    /**
     * True when the whitelist entry of the device name offers hearing enhancement.
     */
    @Override
    public boolean isSupportedByName(String deviceName) {
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(deviceName);
        // A missing entry or function block means unsupported; either the old or the new
        // enhancement flag is enough.
        return config != null && config.getFunction() != null
                && (EarphoneUtils.isSupported(config.getFunction().getHearingEnhancement())
                || EarphoneUtils.isSupported(config.getFunction().getHearingEnhancementNew()));
    }

    @Override
    public LiveData<List<HearingEnhancementEntity>> observeEntities(String address) {
        // Without a table this list is a fixed empty one that never changes.
        if (dao == null) {
            return new MutableLiveData<>(Collections.emptyList());
        }
        // Filtered and sorted again on each table emission, newest first, like
        // getEntitiesByAddress.
        return androidx.lifecycle.Transformations.map(dao.observeEntities(), all -> {
            List<HearingEnhancementEntity> result = new ArrayList<>();
            if (all != null) {
                for (HearingEnhancementEntity entity : all) {
                    if (entity != null && TextUtils.equals(address, entity.getAddress())) {
                        result.add(entity);
                    }
                }
            }
            result.sort(Comparator.comparingLong(HearingEnhancementEntity::getCreateTime).reversed());
            return result;
        });
    }

    @Override
    public LiveData<BriroMexInfo> observeHearingStatus(String address) {
        return LiveDataExtensionsKt.filter(hearingStatus, info -> info != null && TextUtils.equals(address, info.getAddress()));
    }

    /**
     * A newly connected earphone that offers hearing enhancement reports its record in use.
     */
    @Override
    public void onDeviceConnected(String address, String deviceName) {
        if (TextUtils.isEmpty(address) || !isSupportedByName(deviceName)) {
            return;
        }
        // The future is not returned; errors, including the wait running out, are only logged.
        requestUsageData(address).exceptionally(error -> {
            Logger2.log(5, TAG, "onDeviceConnected requestUsageData " + error);
            return null;
        });
    }

    // ---- tone test ----

    @Override
    public CompletableFuture<SetCommandDTO> sendBriroMexCommand(String address, int type, int value) {
        // The sender returns a fresh future after the intent goes out; it is answered under the
        // key of address and 4123.
        return sendCommand(address, CODE_DETECT_COMMAND, () -> {
            Context context = AppContext.context;
            Intent intent = BtsdkUtils.newServiceIntent(context, CODE_DETECT_COMMAND);
            intent.putExtra("param_address", address);
            intent.putExtra("param_hearing_type", type);
            intent.putExtra("param_detect_status", value);
            BtsdkUtils.sendServiceIntent(context, intent);
            return new FutureWrapper<>(5L, TimeUnit.SECONDS);
        });
    }

    @Override
    public CompletableFuture<SetCommandDTO> setHearingDetectInfo(String address, HearingDetectInfoDTO info) {
        // Shares the 4124 key with switchNodeEnhancementInfo, so either call cancels a
        // still-waiting future of the other.
        return sendCommand(address, CODE_DETECTING_INFO, () -> castFuture(new app.detail2.MultiCaseSupplier(address, info, 2).get()));
    }

    @Override
    public CompletableFuture<SetCommandDTO> switchNodeEnhancementInfo(String address, HearingDetectInfoDTO info) {
        return computeCommand(nodeFutures, address, CODE_DETECTING_INFO, 2, new app.detail2.MultiCaseSupplier(address, info, 2));
    }

    @Override
    public CompletableFuture<SetCommandDTO> sendHearingDetectData(String address, int type, int value, String extra, List<HearingDetectInfoDTO> infoList) {
        Supplier<CompletableFuture<SetCommandDTO>> supplier = () -> {
            Context context = AppContext.context;
            Intent intent = BtsdkUtils.newServiceIntent(context, CODE_HEARING_DATA);
            intent.putExtra("param_address", address);
            intent.putExtra(BtsdkUtils.EXTRA_HEARING_TYPE, type);
            intent.putExtra("param_detect_value", value);
            intent.putExtra("param_hearing_uid", extra);
            // A copy goes into the intent so later changes to the caller's list do not reach it; a
            // null list becomes an empty one.
            intent.putExtra("param_detecting_info_list", infoList == null ? new ArrayList<>() : new ArrayList<>(infoList));
            BtsdkUtils.sendServiceIntent(context, intent);
            return new FutureWrapper<>(5L, TimeUnit.SECONDS);
        };
        return computeCommand(detectDataFutures, address, CODE_HEARING_DATA, 1, supplier);
    }

    @Override
    public LiveData<BriroMexInfo> getDetectStatusLiveData() {
        return hearingStatus;
    }

    // ---- compensation curves ----

    @Override
    public LiveData<Map<Integer, BriroMexDataDTO>> getBriroMexDataMap() {
        // Ear-scan curves here; the tone-test curves come from queryAllBriroMexData.
        return earScanFrequencyData;
    }

    @Override
    public LiveData<Map<Integer, BriroMexDataDTO>> queryAllBriroMexData() {
        return frequencyData;
    }

    /**
     * Asks the earphone for the filter data of an ear scan (its data and uid); the earphone answers
     * with the ear-scan curves (EVENT_ID_BT_EAR_SCAN_FREQ_PARAMS, published in earScanFrequencyData).
     */
    @Override
    public void writeBriroMexData(String address, int scenes, byte[] data) {
        HeadsetCommandManager.InstanceHolder.INSTANCE.getEarScanFilterData(address, scenes, data);
    }

    @Override
    public void removeBriroMexData(String address) {
        // The returned future is dropped; callers cannot see whether the earphone acknowledged the
        // removal.
        sendEarScanCommand(address, EAR_SCAN_REMOVE, 0, null);
    }

    @Override
    public void clearBriroMexCache(String address) {
        // Both curve streams are emptied for every earphone, not only for this address.
        frequencyData.postValue(null);
        earScanFrequencyData.postValue(null);
        // Iterates over a copy; remove with key and value leaves any entry that another thread
        // replaced in the meantime.
        for (HearingEnhancementEntity entity : new ArrayList<>(cache.values())) {
            if (TextUtils.equals(address, entity.getAddress())) {
                cache.remove(entity.getUid(), entity);
            }
        }
    }

    @Override
    public CompletableFuture<SetCommandDTO> setEarRestoreData(String address, ArrayList<EarRestoreDataDTO> list) {
        return sendCommand(address, CODE_RESTORE_DATA, () -> castFuture(new DispatchSupplier(address, list, 3).get()));
    }

    // ---- ear scan ----

    @Override
    public CompletableFuture<SetCommandDTO> setEarScanMode(String address, int mode) {
        // The mode goes out as hearing type 1 of the detect command, so it shares key 4123 with
        // sendBriroMexCommand and cancels a command still waiting there.
        return sendBriroMexCommand(address, 1, mode);
    }

    @Override
    public CompletableFuture<SetCommandDTO> sendEarScanCommand(String address, int action, int uid, byte[] data) {
        return computeCommand(earScanFutures, address, CODE_EAR_SCAN, 0, new SendEarScanDataSupplier(address, action, uid, data));
    }

    @Override
    public LiveData<EarScanStatusDTO> getEarScanStatus() {
        return earScanStatus;
    }

    @Override
    public LiveData<EarScanResultDTO> getEarStatus() {
        return earScanResult;
    }

    @Override
    public void clearEarScanData() {
        earScanStatus.postValue(null);
        earScanResult.postValue(null);
    }

    /**
     * Puts the last ear-scan result of the record in use back, so the pages see it again.
     */
    @Override
    public void resetEarScanData() {
        HearingEnhancementEntity usage = currentUsage.getValue();
        // When the record in use has no ear-scan bytes nothing is posted and the last result
        // stays.
        if (usage == null || usage.getData() == null || usage.getData().getEarScanData() == null) {
            return;
        }
        // Action and unique id stay 0; only the address and the bytes are known here.
        EarScanResultDTO result = new EarScanResultDTO();
        result.setAddress(usage.getAddress());
        result.setResultData(usage.getData().getEarScanData());
        earScanResult.postValue(result);
    }

    /**
     * The bytes of the restore entry with this id reported by the earphone, or null.
     */
    @Override
    public byte[] getCachedData(int kind) {
        // Linear search; the first entry with a matching id wins, and a null list or no match
        // gives null.
        List<EarRestoreDataInfo> list = restoreDataInfo.getValue();
        if (list == null) {
            return null;
        }
        for (EarRestoreDataInfo info : list) {
            if (info != null && info.getDataId() == kind) {
                return info.getData();
            }
        }
        return null;
    }

    @Override
    public boolean hasEarDetectNotDone(String address) {
        HearingEnhancementEntity usage = currentUsage.getValue();
        // False for another earphone, for no record in use, or for a record without data.
        if (usage == null || !TextUtils.equals(address, usage.getAddress()) || usage.getData() == null) {
            return false;
        }
        BriroMexDataDTO data = usage.getData();
        // Example: a record with tone-test nodes and no scan bytes answers true; one with both, or
        // with no nodes, answers false.
        return data.getHearingEnhancementList() != null && !data.getHearingEnhancementList().isEmpty() && data.getEarScanData() == null;
    }

    @SuppressWarnings("unchecked")
    private static CompletableFuture<SetCommandDTO> castFuture(Object future) {
        // Only the static type changes; the element type is not checked here.
        return (CompletableFuture<SetCommandDTO>) future;
    }

    // ---- other processes (HearingEnhancementRepositoryClientImpl) ----

    @Override
    public boolean handleMessage(Message message) {
        // Every request carries the address as arg1; arg2 to arg5 are read according to the code.
        Bundle data = message.getData();
        String address = data.getString("arg1");
        switch (message.what) {
            case HearingEnhancementRepositoryClientImpl.CODE_QUERY_ENTITIES:
                // Records go back as JSON text, so the client gets a string to parse rather than
                // objects.
                return MessengerServerHelper.INSTANCE.complete(message, queryHearingEnhancementEntities(address).thenApply(JsonUtils::toJson));
            case HearingEnhancementRepositoryClientImpl.CODE_SAVE:
                save(JsonUtils.fromJson(data.getString("arg2"), HearingEnhancementEntity.class));
                // The reply goes out at once, before the save reaches the table.
                return MessengerServerHelper.INSTANCE.reply(message, null);
            case HearingEnhancementRepositoryClientImpl.CODE_DELETE:
                ArrayList<HearingEnhancementEntity> list = new ArrayList<>();
                HearingEnhancementEntity[] array = JsonUtils.fromJson(data.getString("arg2"), HearingEnhancementEntity[].class);
                // A null array becomes an empty list, which deletes nothing and answers 0.
                if (array != null) {
                    Collections.addAll(list, array);
                }
                return MessengerServerHelper.INSTANCE.complete(message, deleteEntities(list));
            case HearingEnhancementRepositoryClientImpl.CODE_CLEAR_ALL:
                clearAll();
                return MessengerServerHelper.INSTANCE.reply(message, null);
            case HearingEnhancementRepositoryClientImpl.CODE_ENTITY_LIST:
                // Subscriptions are answered with startListen instead of a single reply.
                return MessengerServerHelper.INSTANCE.startListen(message, observeEntities(address));
            case HearingEnhancementRepositoryClientImpl.CODE_CURRENT_ENTITY:
                return MessengerServerHelper.INSTANCE.startListen(message, currentLiveData);
            case HearingEnhancementRepositoryClientImpl.CODE_USAGE:
                return MessengerServerHelper.INSTANCE.complete(message, getUsageEnhanceFuture(address));
            case HearingEnhancementRepositoryClientImpl.CODE_USAGE_EAR_SCAN:
                return MessengerServerHelper.INSTANCE.complete(message, getUsageEarScanFuture(address));
            case HearingEnhancementRepositoryClientImpl.CODE_SET_USAGE_STATUS:
                return MessengerServerHelper.INSTANCE.complete(message, setUsageStatusAsync(address, data.getBoolean("arg2")));
            case HearingEnhancementRepositoryClientImpl.CODE_RESET_USAGE:
                resetUsageEnhanceState();
                return MessengerServerHelper.INSTANCE.reply(message, null);
            case HearingEnhancementRepositoryClientImpl.CODE_HEARING_STATUS:
                return MessengerServerHelper.INSTANCE.startListen(message, hearingStatus);
            case HearingEnhancementRepositoryClientImpl.CODE_SEND_COMMAND:
                return MessengerServerHelper.INSTANCE.complete(message, sendBriroMexCommand(address, data.getInt("arg2"), data.getInt("arg3")));
            case HearingEnhancementRepositoryClientImpl.CODE_DETECTING_INFO:
                return MessengerServerHelper.INSTANCE.complete(message, setHearingDetectInfo(address, JsonUtils.fromJson(data.getString("arg2"), HearingDetectInfoDTO.class)));
            case HearingEnhancementRepositoryClientImpl.CODE_HEARING_DATA:
                // The nodes arrive as a JSON array in arg5; a null array becomes an empty list.
                HearingDetectInfoDTO[] nodes = JsonUtils.fromJson(data.getString("arg5"), HearingDetectInfoDTO[].class);
                List<HearingDetectInfoDTO> nodeList = new ArrayList<>();
                if (nodes != null) {
                    Collections.addAll(nodeList, nodes);
                }
                return MessengerServerHelper.INSTANCE.complete(message, sendHearingDetectData(address, data.getInt("arg2"), data.getInt("arg3"), data.getString("arg4"), nodeList));
            case HearingEnhancementRepositoryClientImpl.CODE_CURVES:
                return MessengerServerHelper.INSTANCE.startListen(message, frequencyData);
            case HearingEnhancementRepositoryClientImpl.CODE_EAR_SCAN_CURVES:
                return MessengerServerHelper.INSTANCE.startListen(message, earScanFrequencyData);
            case HearingEnhancementRepositoryClientImpl.CODE_EAR_SCAN_COMMAND:
                return MessengerServerHelper.INSTANCE.complete(message, sendEarScanCommand(address, data.getInt("arg2"), data.getInt("arg3"), data.getByteArray("arg4")));
            case HearingEnhancementRepositoryClientImpl.CODE_EAR_SCAN_STATUS:
                return MessengerServerHelper.INSTANCE.startListen(message, earScanStatus);
            case HearingEnhancementRepositoryClientImpl.CODE_EAR_SCAN_RESULT:
                return MessengerServerHelper.INSTANCE.startListen(message, earScanResult);
            case HearingEnhancementRepositoryClientImpl.CODE_RESTORE_DATA:
                ArrayList<EarRestoreDataDTO> restoreList = new ArrayList<>();
                EarRestoreDataDTO[] restore = JsonUtils.fromJson(data.getString("arg2"), EarRestoreDataDTO[].class);
                if (restore != null) {
                    Collections.addAll(restoreList, restore);
                }
                return MessengerServerHelper.INSTANCE.complete(message, setEarRestoreData(address, restoreList));
            case HearingEnhancementRepositoryClientImpl.CODE_CLEAR_CACHE:
                clearBriroMexCache(address);
                return MessengerServerHelper.INSTANCE.reply(message, null);
            case HearingEnhancementRepositoryClientImpl.CODE_CLEAR_EAR_SCAN:
                clearEarScanData();
                return MessengerServerHelper.INSTANCE.reply(message, null);
            case HearingEnhancementRepositoryClientImpl.CODE_RESET_EAR_SCAN:
                resetEarScanData();
                return MessengerServerHelper.INSTANCE.reply(message, null);
            case HearingEnhancementRepositoryClientImpl.CODE_CACHED_DATA:
                byte[] cached = getCachedData(data.getInt("arg2"));
                // The bytes travel as Base64 text without line breaks; null stays null.
                return MessengerServerHelper.INSTANCE.reply(message, MessengerServerHelper.INSTANCE.valueToBundle(
                        cached == null ? null : android.util.Base64.encodeToString(cached, android.util.Base64.NO_WRAP)));
            case HearingEnhancementRepositoryClientImpl.CODE_EAR_DETECT_NOT_DONE:
                return MessengerServerHelper.INSTANCE.reply(message, MessengerServerHelper.INSTANCE.valueToBundle(hasEarDetectNotDone(address)));
            default:
                // Unknown codes answer false, so the message counts as not handled here.
                return false;
        }
    }
}
