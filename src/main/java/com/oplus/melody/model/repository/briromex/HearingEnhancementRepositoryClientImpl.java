/*
 * Forwards every hearing-enhancement repository call from a secondary process to the main process.
 * Commands and record changes become numbered messenger requests whose arguments args packs into a
 * bundle. Replies come back as bundles that parseBundle decodes, and live values are
 * MessengerClientLiveData listeners keyed by listen codes and decoded the same way. A few lookups
 * instead query the alive provider synchronously with a one-entry key map. Fire-and-forget calls
 * drop the reply future, the Future and Async calls hand it to the caller, and requestNow blocks
 * for up to one second.
 */
package com.oplus.melody.model.repository.briromex;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.google.gson.reflect.TypeToken;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import app.livedata.MessengerClient;
import app.livedata.MessengerClientLiveData;
import util.AppContext;
import util.JsonUtils;
import util.Logger2;

/**
 * BriroMexRepository of the processes other than the main one: every call is a message to the main
 * process (HearingDetectionHelper.handleMessage) or a query of the alive provider. Values travel as
 * JSON under the bundle key "value".
 */
public final class HearingEnhancementRepositoryClientImpl extends BriroMexRepository {
    public static final int FLAG = 0;
    public static final int DEFAULT_FLAG = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int MODE_DEFAULT = 0;
    /** Listen code of the record shown on the detail page. */
    public static final int CODE = 18005;

    /**
     * Each code must match the main process's handler. 18005 is reached through both CODE and
     * CODE_CURRENT_ENTITY, and 18009 belongs to the provider query codes below.
     */
    public static final int CODE_QUERY_ENTITIES = 18001;
    public static final int CODE_SAVE = 18002;
    public static final int CODE_DELETE = 18003;
    public static final int CODE_CLEAR_ALL = 18004;
    public static final int CODE_CURRENT_ENTITY = CODE;
    public static final int CODE_USAGE = 18006;
    public static final int CODE_USAGE_EAR_SCAN = 18007;
    public static final int CODE_SET_USAGE_STATUS = 18008;
    public static final int CODE_RESET_USAGE = 18010;
    public static final int CODE_HEARING_STATUS = 18011;
    public static final int CODE_SEND_COMMAND = 18012;
    public static final int CODE_DETECTING_INFO = 18013;
    public static final int CODE_HEARING_DATA = 18014;
    public static final int CODE_CURVES = 18015;
    public static final int CODE_EAR_SCAN_CURVES = 18016;
    public static final int CODE_EAR_SCAN_COMMAND = 18017;
    public static final int CODE_EAR_SCAN_STATUS = 18018;
    public static final int CODE_EAR_SCAN_RESULT = 18019;
    public static final int CODE_RESTORE_DATA = 18020;
    public static final int CODE_CLEAR_CACHE = 18021;
    public static final int CODE_CLEAR_EAR_SCAN = 18022;
    public static final int CODE_RESET_EAR_SCAN = 18023;
    public static final int CODE_CACHED_DATA = 18024;
    public static final int CODE_EAR_DETECT_NOT_DONE = 18025;
    public static final int CODE_ENTITY_LIST = 18026;
    /** How long the few synchronous calls wait for the main process. */
    private static final long SYNC_TIMEOUT_MS = 1000L;
    /** Alive-provider query codes (MelodyAliveRepositoryProvider). */
    public static final int QUERY_SUPPORTED_BY_NAME = 18009;
    public static final int QUERY_ENHANCEMENTS = 18028;
    public static final int QUERY_ENHANCEMENT = 18031;
    public static final int QUERY_ENABLED = 18033;

    /**
     * The anonymous TypeToken subclass keeps the generic type, so Gson rebuilds a map with Integer
     * keys and BriroMexDataDTO values instead of raw nested maps.
     */
    private static final Type CURVE_MAP_TYPE = new TypeToken<Map<Integer, BriroMexDataDTO>>() {
    }.getType();
    private static final Type ENTITY_LIST_TYPE = new TypeToken<List<HearingEnhancementEntity>>() {
    }.getType();

    /**
     * These listeners are created once per instance, so every getter below hands all callers the
     * same stream. Curves and ear-scan curves decode to the same type but listen on different
     * codes.
     */
    private final LiveData<HearingEnhancementEntity> currentEntity = listen(CODE_CURRENT_ENTITY, null, HearingEnhancementEntity.class);
    private final LiveData<BriroMexInfo> hearingStatus = listen(CODE_HEARING_STATUS, null, BriroMexInfo.class);
    private final LiveData<Map<Integer, BriroMexDataDTO>> curves = listen(CODE_CURVES, null, CURVE_MAP_TYPE);
    private final LiveData<Map<Integer, BriroMexDataDTO>> earScanCurves = listen(CODE_EAR_SCAN_CURVES, null, CURVE_MAP_TYPE);
    private final LiveData<EarScanStatusDTO> earScanStatus = listen(CODE_EAR_SCAN_STATUS, null, EarScanStatusDTO.class);
    private final LiveData<EarScanResultDTO> earScanResult = listen(CODE_EAR_SCAN_RESULT, null, EarScanResultDTO.class);

    /**
     * The value of a reply or listen bundle: the bundle's "value" entry as JSON (or the string
     * itself when the wanted type is String); null for a null bundle or value.
     */
    public static <T> T parseBundle(Bundle bundle, Type type) {
        if (bundle == null) {
            return null;
        }
        // The class loader is set before get, so any Parcelable or Serializable value in the
        // bundle can be unmarshalled with this app's classes.
        bundle.setClassLoader(HearingEnhancementRepositoryClientImpl.class.getClassLoader());
        Object value = bundle.get("value");
        if (value == null) {
            return null;
        }
        // A value that already has the wanted class is returned as is, for example a Boolean reply
        // asked for as Boolean.class. Parameterized types such as ENTITY_LIST_TYPE are never a
        // Class, so they always go through JSON.
        if (type instanceof Class && ((Class<?>) type).isInstance(value)) {
            @SuppressWarnings("unchecked")
            T same = (T) value;
            return same;
        }
        // A string is parsed as JSON, and any other object is first serialized. For example, an
        // Integer 3 asked for as Long becomes "3" and then 3L.
        return JsonUtils.fromJson(value instanceof String ? (String) value : JsonUtils.toJson(value), type);
    }

    /**
     * The record carried by a reply bundle (CaseDispatcher case 5).
     */
    public static HearingEnhancementEntity parseBundle(HearingEnhancementRepositoryClientImpl client, Bundle bundle) {
        // Decodes with the generic overload and the entity class.
        return parseBundle(bundle, HearingEnhancementEntity.class);
    }

    /**
     * The mapper casts each message to Bundle, so a listen code must deliver bundles. The extras
     * go with the subscription, as observeEntities does with the address.
     */
    private static <T> LiveData<T> listen(int code, Bundle extras, Type type) {
        Function<Object, T> mapper = bundle -> parseBundle((Bundle) bundle, type);
        return new MessengerClientLiveData<>(code, extras, mapper);
    }

    /**
     * The address always sits under arg1, even when null, and the values follow from arg2 in call
     * order. For example, args(a, 1, 5) gives arg2=1 and arg3=5. The order must match what the
     * main-process handler reads.
     */
    private static Bundle args(String address, Object... values) {
        Bundle bundle = new Bundle();
        bundle.putString("arg1", address);
        for (int i = 0; i < values.length; i++) {
            String key = "arg" + (i + 2);
            Object value = values[i];
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof byte[]) {
                bundle.putByteArray(key, (byte[]) value);
            } else if (value instanceof String || value == null) {
                bundle.putString(key, (String) value);
            } else {
                // Entities, lists and DTOs travel as JSON text.
                bundle.putString(key, JsonUtils.toJson(value));
            }
        }
        return bundle;
    }

    private static <T> CompletableFuture<T> request(int code, Bundle bundle, Type type) {
        // A failed send completes the future exceptionally, and thenApply passes that failure on
        // without decoding.
        return MessengerClient.INSTANCE.sendRequest(code, bundle).thenApply(reply -> parseBundle(reply, type));
    }

    private static CompletableFuture<SetCommandDTO> command(int code, Bundle bundle) {
        return request(code, bundle, SetCommandDTO.class);
    }

    private static Map<String, String> query(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    // ---- records ----

    @Override
    public CompletableFuture<List<HearingEnhancementEntity>> queryHearingEnhancementEntities(String address) {
        return this.<List<HearingEnhancementEntity>>requestList(address);
    }

    private <T> CompletableFuture<T> requestList(String address) {
        return request(CODE_QUERY_ENTITIES, args(address), ENTITY_LIST_TYPE);
    }

    @Override
    public List<HearingEnhancementEntity> getEntitiesByAddress(String address) {
        // A null from getEnhancementsByAddress, caused by an empty address or no usable rows,
        // becomes a new empty list.
        List<HearingEnhancementEntity> list = getEnhancementsByAddress(address);
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public List<HearingEnhancementEntity> getEnhancementsByAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        // Each provider row is JSON decoded into one entity. Rows that decode to null are dropped
        // below.
        List<HearingEnhancementEntity> list = MessengerClient.INSTANCE.queryList(AppContext.context, QUERY_ENHANCEMENTS,
                query("macAddress", address), json -> JsonUtils.fromJson(json, HearingEnhancementEntity.class));
        List<HearingEnhancementEntity> result = new ArrayList<>();
        for (HearingEnhancementEntity entity : list) {
            if (entity != null) {
                result.add(entity);
            }
        }
        // Returns null rather than an empty list when no entity remains.
        return result.isEmpty() ? null : result;
    }

    @Override
    public String getEnhancement(int uid) {
        // The provider's text is returned unchanged, without decoding.
        return MessengerClient.INSTANCE.queryValue(AppContext.context, QUERY_ENHANCEMENT, query("arg1", String.valueOf(uid)), json -> json);
    }

    @Override
    public void save(HearingEnhancementEntity entity) {
        // arg1 is null and the entity travels as JSON in arg2. The reply future is dropped, so a
        // failed save is not reported here.
        MessengerClient.INSTANCE.sendRequest(CODE_SAVE, args(null, entity));
    }

    @Override
    public CompletableFuture<Integer> deleteEntities(ArrayList<HearingEnhancementEntity> entities) {
        // A null list is sent as the JSON "[]", so the handler always receives a list. The reply
        // is decoded as an Integer.
        return request(CODE_DELETE, args(null, entities == null ? Collections.emptyList() : entities), Integer.class);
    }

    @Override
    public void clearAll() {
        MessengerClient.INSTANCE.sendRequest(CODE_CLEAR_ALL, args(null));
    }

    @Override
    public LiveData<HearingEnhancementEntity> queryHearingEnhancementEntity() {
        return currentEntity;
    }

    @Override
    public void saveHearingDetectInfo(String address, int scenes, ArrayList<HearingDetectInfoDTO> infoList) {
        // Goes through the hearing-data command with type 0 and value scenes, plus scenes as text.
        // For scenes 2 this gives arg2=0, arg3=2, arg4="2" and arg5 as the list JSON. The reply is
        // dropped.
        sendHearingDetectData(address, 0, scenes, String.valueOf(scenes), infoList);
    }

    // ---- record in use ----

    @Override
    public CompletableFuture<HearingEnhancementEntity> getUsageEnhanceFuture(String address) {
        return request(CODE_USAGE, args(address), HearingEnhancementEntity.class);
    }

    @Override
    public CompletableFuture<HearingEnhancementEntity> getUsageEarScanFuture(String address) {
        return request(CODE_USAGE_EAR_SCAN, args(address), HearingEnhancementEntity.class);
    }

    @Override
    public CompletableFuture<HearingEnhancementEntity> requestUsageData(String address) {
        return getUsageEnhanceFuture(address);
    }

    @Override
    public CompletableFuture<SetCommandDTO> setUsageStatusAsync(String address, boolean open) {
        return command(CODE_SET_USAGE_STATUS, args(address, open));
    }

    @Override
    public void setBriroMexActive(String address, boolean active) {
        // Ignores the reply, so a failed switch is not reported.
        setUsageStatusAsync(address, active);
    }

    @Override
    public void resetUsageEnhanceState() {
        MessengerClient.INSTANCE.sendRequest(CODE_RESET_USAGE, args(null));
    }

    @Override
    public boolean isEnabled(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        // Boolean.parseBoolean gives true only for "true", in any case. A null reply also ends as
        // false.
        Boolean enabled = MessengerClient.INSTANCE.queryValue(AppContext.context, QUERY_ENABLED, query("macAddress", address), Boolean::parseBoolean);
        return enabled != null && enabled;
    }

    @Override
    public boolean isSupportedByName(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        Boolean supported = MessengerClient.INSTANCE.queryValue(AppContext.context, QUERY_SUPPORTED_BY_NAME, query("deviceName", deviceName), Boolean::parseBoolean);
        return supported != null && supported;
    }

    @Override
    public LiveData<List<HearingEnhancementEntity>> observeEntities(String address) {
        // Unlike the shared fields, each call creates a new listener that subscribes with its own
        // address.
        return listen(CODE_ENTITY_LIST, args(address), ENTITY_LIST_TYPE);
    }

    @Override
    public LiveData<BriroMexInfo> observeHearingStatus(String address) {
        // Wraps the shared status stream, so each caller sees only statuses whose address equals
        // theirs. Null infos are dropped.
        return app.livedata.LiveDataExtensionsKt.filter(hearingStatus, info -> info != null && TextUtils.equals(address, info.getAddress()));
    }

    /**
     * Connections are handled in the main process, which sees them first.
     */
    @Override
    public void onDeviceConnected(String address, String deviceName) {
        Logger2.debug(TAG, "onDeviceConnected handled by the main process");
    }

    // ---- tone test ----

    @Override
    public CompletableFuture<SetCommandDTO> sendBriroMexCommand(String address, int type, int value) {
        return command(CODE_SEND_COMMAND, args(address, type, value));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setHearingDetectInfo(String address, HearingDetectInfoDTO info) {
        return command(CODE_DETECTING_INFO, args(address, info));
    }

    @Override
    public CompletableFuture<SetCommandDTO> switchNodeEnhancementInfo(String address, HearingDetectInfoDTO info) {
        return setHearingDetectInfo(address, info);
    }

    @Override
    public CompletableFuture<SetCommandDTO> sendHearingDetectData(String address, int type, int value, String extra, List<HearingDetectInfoDTO> infoList) {
        return command(CODE_HEARING_DATA, args(address, type, value, extra, infoList == null ? Collections.emptyList() : infoList));
    }

    @Override
    public LiveData<BriroMexInfo> getDetectStatusLiveData() {
        return hearingStatus;
    }

    // ---- compensation curves ----

    @Override
    public LiveData<Map<Integer, BriroMexDataDTO>> getBriroMexDataMap() {
        // Returns the ear-scan curves (18016), while queryAllBriroMexData returns the other curve
        // stream (18015).
        return earScanCurves;
    }

    @Override
    public LiveData<Map<Integer, BriroMexDataDTO>> queryAllBriroMexData() {
        return curves;
    }

    @Override
    public void writeBriroMexData(String address, int scenes, byte[] data) {
        // The scenes value goes in the uid slot, arg4, and the bytes go in arg5.
        sendEarScanCommand(address, HearingDetectionHelper.EAR_SCAN_WRITE, scenes, data);
    }

    @Override
    public void removeBriroMexData(String address) {
        sendEarScanCommand(address, HearingDetectionHelper.EAR_SCAN_REMOVE, 0, null);
    }

    @Override
    public void clearBriroMexCache(String address) {
        MessengerClient.INSTANCE.sendRequest(CODE_CLEAR_CACHE, args(address));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setEarRestoreData(String address, ArrayList<EarRestoreDataDTO> list) {
        // A null list is sent as "[]".
        return command(CODE_RESTORE_DATA, args(address, list == null ? Collections.emptyList() : list));
    }

    // ---- ear scan ----

    @Override
    public CompletableFuture<SetCommandDTO> setEarScanMode(String address, int mode) {
        // Goes through the generic command with type 1 and the mode as value.
        return sendBriroMexCommand(address, 1, mode);
    }

    @Override
    public CompletableFuture<SetCommandDTO> sendEarScanCommand(String address, int action, int uid, byte[] data) {
        return command(CODE_EAR_SCAN_COMMAND, args(address, action, uid, data));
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
        MessengerClient.INSTANCE.sendRequest(CODE_CLEAR_EAR_SCAN, args(null));
    }

    @Override
    public void resetEarScanData() {
        MessengerClient.INSTANCE.sendRequest(CODE_RESET_EAR_SCAN, args(null));
    }

    /**
     * Waits at most SYNC_TIMEOUT_MS for the main process; null when it does not answer.
     */
    private static <T> T requestNow(int code, Bundle bundle, Type type) {
        try {
            // Blocks the calling thread for up to SYNC_TIMEOUT_MS, so calling this on the UI
            // thread can stall it for a second.
            return HearingEnhancementRepositoryClientImpl.<T>request(code, bundle, type).get(SYNC_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interruption.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException | TimeoutException e) {
            // Failures and timeouts are logged at level 5 and treated like a missing answer.
            Logger2.log(5, TAG, "request " + code + " failed: " + e);
            return null;
        }
    }

    @Override
    public byte[] getCachedData(int kind) {
        // The bytes arrive as Base64 text without line breaks. A null reply, including a timeout,
        // returns null without decoding.
        String base64 = requestNow(CODE_CACHED_DATA, args(null, kind), String.class);
        return base64 == null ? null : android.util.Base64.decode(base64, android.util.Base64.NO_WRAP);
    }

    @Override
    public boolean hasEarDetectNotDone(String address) {
        // A timeout or a missing reply counts as false.
        Boolean notDone = requestNow(CODE_EAR_DETECT_NOT_DONE, args(address), Boolean.class);
        return notDone != null && notDone;
    }
}
