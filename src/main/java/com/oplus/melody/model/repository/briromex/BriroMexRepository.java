/*
 * Declares every hearing-test and hearing-enhancement operation once and hands out one
 * process-wide instance for each process, so callers never pick an implementation themselves.
 * Callers go through getInstance and then through the methods grouped below as records, record in
 * use, tone test, compensation curves and ear scan. Commands complete a CompletableFuture of
 * SetCommandDTO when the earphone acknowledges them. Events and stored data reach callers as
 * LiveData that keeps delivering later values.
 */
package com.oplus.melody.model.repository.briromex;

import androidx.lifecycle.LiveData;

import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import app.process.ProcessUtils;
import app.repository.base.BaseRepository;
import util.AppContext;

/**
 * Hearing test and hearing enhancement (log tag "HearingEnhancementRepository"): the records of
 * the hearing tests (HearingEnhancementEntity, at most 10 per earphone), the record in use on each
 * earphone, the tone-test and ear-scan commands sent to the earphone and the events that come
 * back. The main process holds the data and talks to the Bluetooth service (HearingDetectionHelper);
 * every other process forwards to it (HearingEnhancementRepositoryClientImpl, codes 18001-18099).
 */
public abstract class BriroMexRepository extends BaseRepository {
    public static final String TAG = "HearingEnhancementRepository";
    public static final int MAX_ENTITY_COUNT = 10;
    /**
     * Written once under the class lock and read without it; volatile lets a thread that skips the
     * lock see the fully built instance.
     */
    private static volatile BriroMexRepository instance;

    protected BriroMexRepository() {
        // Passes 18000 to BaseRepository; the client's message codes 18001-18099 sit just above
        // it.
        super(18000);
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check keeps two racing threads from building two instances.
     */
    public static BriroMexRepository getInstance() {
        if (instance == null) {
            synchronized (BriroMexRepository.class) {
                if (instance == null) {
                    // The choice is made once per process and the field is never reassigned, so a
                    // process keeps the same implementation for its whole life.
                    instance = ProcessUtils.isMainProcess(AppContext.context) ? new HearingDetectionHelper() : new HearingEnhancementRepositoryClientImpl();
                }
            }
        }
        return instance;
    }

    // ---- records ----

    public abstract CompletableFuture<List<HearingEnhancementEntity>> queryHearingEnhancementEntities(String address);

    /**
     * The stored records of an earphone, newest first; empty when there are none.
     */
    public abstract List<HearingEnhancementEntity> getEntitiesByAddress(String address);

    /**
     * Same records as JSON-ready objects for the health-app provider (null when none).
     */
    public abstract List<HearingEnhancementEntity> getEnhancementsByAddress(String address);

    /**
     * One record as JSON, or null.
     */
    public abstract String getEnhancement(int uid);

    /**
     * In the main process a record without uid or address, or any record when there is no
     * database, is dropped with a warning.
     */
    public abstract void save(HearingEnhancementEntity entity);

    /**
     * Completes with the number of table rows removed; entries without a uid are skipped, and
     * deleting the record on the detail page clears that page.
     */
    public abstract CompletableFuture<Integer> deleteEntities(ArrayList<HearingEnhancementEntity> entities);

    /**
     * Deletes every record the main process knows, asynchronously, with no result to wait on.
     */
    public abstract void clearAll();

    /**
     * The record shown on the detail page (the one in use, or the one just saved).
     */
    public abstract LiveData<HearingEnhancementEntity> queryHearingEnhancementEntity();

    /**
     * Saves the nodes of a finished tone test as a new record of the earphone.
     */
    public abstract void saveHearingDetectInfo(String address, int scenes, ArrayList<HearingDetectInfoDTO> infoList);

    // ---- record in use ----

    public abstract CompletableFuture<HearingEnhancementEntity> getUsageEnhanceFuture(String address);

    /**
     * Completes when the earphone sends the ear-scan data of the record in use; only the latest
     * such request is held.
     */
    public abstract CompletableFuture<HearingEnhancementEntity> getUsageEarScanFuture(String address);

    /**
     * Always asks the earphone again, unlike getUsageEnhanceFuture, which may answer from the
     * value already known; calls for one address share one waiting future.
     */
    public abstract CompletableFuture<HearingEnhancementEntity> requestUsageData(String address);

    /**
     * Turns the enhancement on the earphone on or off (feature 11).
     */
    public abstract CompletableFuture<SetCommandDTO> setUsageStatusAsync(String address, boolean open);

    /**
     * Same switch as setUsageStatusAsync, for callers that do not wait on the acknowledgement.
     */
    public abstract void setBriroMexActive(String address, boolean active);

    /**
     * Forgets every enabled flag and the record in use, so isEnabled answers false until the next
     * acknowledged switch.
     */
    public abstract void resetUsageEnhanceState();

    /**
     * Only a switch the earphone acknowledged with status 0 counts; a null or unknown address
     * answers false.
     */
    public abstract boolean isEnabled(String address);

    /**
     * Decided by the whitelist entry of the name; a name without an entry is unsupported.
     */
    public abstract boolean isSupportedByName(String deviceName);

    /**
     * The events of getDetectStatusLiveData narrowed to one earphone, with null events dropped.
     */
    public abstract LiveData<BriroMexInfo> observeHearingStatus(String address);

    /** The saved records of the earphone at address, newest first; follows every change. */
    public abstract LiveData<List<HearingEnhancementEntity>> observeEntities(String address);

    /**
     * Earphones that don't offer the feature, or that have an empty address, are ignored; for the
     * others a usage request goes out and failures are only logged.
     */
    public abstract void onDeviceConnected(String address, String deviceName);

    // ---- tone test ----

    public abstract CompletableFuture<SetCommandDTO> sendBriroMexCommand(String address, int type, int value);

    /**
     * Shares its command key with switchNodeEnhancementInfo, so whichever call comes later cancels
     * the earlier call's waiting future.
     */
    public abstract CompletableFuture<SetCommandDTO> setHearingDetectInfo(String address, HearingDetectInfoDTO info);

    public abstract CompletableFuture<SetCommandDTO> switchNodeEnhancementInfo(String address, HearingDetectInfoDTO info);

    /**
     * type 1 audition with the record's filter, 2 stop the audition, 3 apply, 4 pause a node.
     */
    public abstract CompletableFuture<SetCommandDTO> sendHearingDetectData(String address, int type, int value, String extra, List<HearingDetectInfoDTO> infoList);

    /**
     * Status events of the hearing test/enhancement of every earphone.
     */
    public abstract LiveData<BriroMexInfo> getDetectStatusLiveData();

    // ---- compensation curves ----

    public abstract LiveData<Map<Integer, BriroMexDataDTO>> getBriroMexDataMap();

    /**
     * Curves of the tone test; getBriroMexDataMap gives the ear-scan curves instead, despite the
     * names.
     */
    public abstract LiveData<Map<Integer, BriroMexDataDTO>> queryAllBriroMexData();

    /**
     * Nothing is returned; the answer appears later in getBriroMexDataMap.
     */
    public abstract void writeBriroMexData(String address, int scenes, byte[] data);

    /**
     * Sends ear-scan action 4 with uid 0 and no data; the result is not passed back.
     */
    public abstract void removeBriroMexData(String address);

    /**
     * Empties both curve streams and drops the working copies of this earphone's records; the
     * stored records stay.
     */
    public abstract void clearBriroMexCache(String address);

    public abstract CompletableFuture<SetCommandDTO> setEarRestoreData(String address, ArrayList<EarRestoreDataDTO> list);

    // ---- ear scan ----

    public abstract CompletableFuture<SetCommandDTO> setEarScanMode(String address, int mode);

    /**
     * The actions are the EAR_SCAN_* codes of HearingDetectionHelper; getUsageEarScanFuture also
     * sends action 2.
     */
    public abstract CompletableFuture<SetCommandDTO> sendEarScanCommand(String address, int action, int uid, byte[] data);

    public abstract LiveData<EarScanStatusDTO> getEarScanStatus();

    public abstract LiveData<EarScanResultDTO> getEarStatus();

    /**
     * Posts null to both ear-scan streams, so pages observing them see an empty state.
     */
    public abstract void clearEarScanData();

    /**
     * Reposts the ear-scan bytes of the record in use, if it has any.
     */
    public abstract void resetEarScanData();

    /**
     * The last ear-scan data of the given kind (1 = result data) kept in this process, or null.
     */
    public abstract byte[] getCachedData(int kind);

    /**
     * True when the record in use has a hearing test but no ear scan yet.
     */
    public abstract boolean hasEarDetectNotDone(String address);
}
