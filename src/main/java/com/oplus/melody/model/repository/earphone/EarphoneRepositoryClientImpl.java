/*
 * Gives processes other than the main one the same repository interface by forwarding every call.
 * Reads go out as blocking queries that map the reply to the wanted type, observations become live
 * data bound to a listen code, and commands become requests whose reply future is either returned
 * or only watched for failure. Arguments travel in a Bundle built by small helpers that number
 * their keys, so the main process must read the same key for each position. The only state held
 * here is a per-address cache of earphone live data, which the two cache-clearing calls drop
 * before asking the main process to clear its own.
 */
package com.oplus.melody.model.repository.earphone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.oplus.melody.model.db.EquipmentEntity;
import com.oplus.melody.model.repository.obtatix.ToneFileVerifyInformationDTO;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import app.livedata.MessengerClient;
import app.livedata.MessengerClientLiveData;
import livedata.EarphoneLiveData;
import util.AppContext;
import util.JsonUtils;
import util.Logger2;

/**
 * EarphoneRepository of the other processes. Live data and commands go to the main process over
 * MessengerClient with the codes EarphoneRepositoryServerImpl.handleMessage serves (address under
 * "macAddress", arguments under "arg1".."arg6"/"flag1".."flag2"); plain reads are answered by
 * MelodyAliveRepositoryProvider's query codes 3060–3091.
 */
public final class EarphoneRepositoryClientImpl extends EarphoneRepository {
    private static final String TAG = "EarphoneRepositoryClient";
    public static final int INIT_MARKER = 0;

    /**
     * Gson list type for the earphone-list listener; the anonymous TypeToken subclass keeps the
     * generic argument at run time.
     */
    public final Type listType = new TypeToken<List<EarphoneDTO>>() {
    }.getType();
    /**
     * One live data per address, handed out again on each observeEarphone call for that address
     * until clearDeviceCache or clearCache drops it.
     */
    public final Map<String, EarphoneLiveData<EarphoneDTO>> earphoneDataMap = new ConcurrentHashMap<>();

    /** Maps a reply value (a Bundle with "value", a JSON string or the object itself) to type. */
    private static <T> Function<Object, T> mapper(Type type) {
        // Example: a Bundle whose value is the JSON of an EarphoneDTO is parsed to that DTO, a
        // Bundle whose value is a Boolean gives the Boolean itself, and a reply with no Bundle
        // around it is handled the same way.
        return value -> {
            Object raw = value instanceof Bundle ? ((Bundle) value).get("value") : value;
            if (raw instanceof String) {
                return JsonUtils.fromJson((String) raw, type);
            }
            @SuppressWarnings("unchecked")
            T cast = (T) raw;
            return cast;
        };
    }

    /**
     * Every per-address call starts from this bundle, so the server always finds the address under
     * macAddress.
     */
    private static Bundle args(String address) {
        Bundle bundle = new Bundle();
        bundle.putString("macAddress", address);
        return bundle;
    }

    private static <T> EarphoneLiveData<T> listen(int code, Bundle extras, Type type) {
        // A null extras is replaced with an empty Bundle, so listeners with no address still send
        // one; each value the main process pushes goes through mapper before it reaches observers.
        return new MessengerClientLiveData<>(code, extras != null ? extras : new Bundle(), EarphoneRepositoryClientImpl.<T>mapper(type)::apply);
    }

    private static CompletableFuture<SetCommandDTO> request(int code, Bundle bundle) {
        // The reply future is handed back to the caller, so a failure reaches the caller instead
        // of only being logged.
        return MessengerClient.INSTANCE.sendRequest(code, bundle).thenApply(EarphoneRepositoryClientImpl.<SetCommandDTO>mapper(SetCommandDTO.class)::apply);
    }

    private static void send(int code, Bundle bundle) {
        // Fire-and-forget: the reply is dropped, and a failed request is only logged; returning
        // null from exceptionally marks the failure as handled.
        MessengerClient.INSTANCE.sendRequest(code, bundle).exceptionally(e -> {
            Logger2.warn(TAG, "request " + code + " failed: " + e);
            return null;
        });
    }

    /**
     * Blocking read answered by the provider's query codes; a null address leaves macAddress out,
     * for the calls that name no earphone.
     */
    private static <T> T query(int code, String address, Type type) {
        Map<String, String> map = new ArrayMap<>();
        if (address != null) {
            map.put("macAddress", address);
        }
        Function<Object, T> function = mapper(type);
        return MessengerClient.INSTANCE.queryValue(AppContext.context, code, map, function::apply);
    }

    // ---- queries --------------------------------------------------------------------------------

    @Override
    public EarphoneDTO getEarphoneByAddress(String address) {
        // Null when the main process has no record for the address.
        return query(3060, address, EarphoneDTO.class);
    }

    @Override
    public EarphoneDTO getCurrentEarphone() {
        return query(3061, null, EarphoneDTO.class);
    }

    @Override
    public EarphoneDTO getLastEarphone() {
        return query(3091, null, EarphoneDTO.class);
    }

    @Override
    public EarphoneDTO getDefaultEarphone() {
        return query(3075, null, EarphoneDTO.class);
    }

    @Override
    public Map<String, EquipmentEntity> getDeviceStates() {
        Map<String, String> map = new ArrayMap<>();
        // Each entry arrives as its own JSON string; entries that parse to null are skipped below,
        // and a later entry with the same address replaces an earlier one.
        List<EquipmentEntity> list = MessengerClient.INSTANCE.queryList(AppContext.context, 3062, map, value -> JsonUtils.fromJson(value, EquipmentEntity.class));
        Map<String, EquipmentEntity> result = new HashMap<>();
        for (EquipmentEntity entity : list) {
            if (entity != null) {
                result.put(entity.getMacAddress(), entity);
            }
        }
        return result;
    }

    @Override
    public boolean isDeviceSupported(String address) {
        // A missing or unparsable reply maps to null, which counts as unsupported; isServiceReady
        // treats a null reply the same way.
        Boolean supported = query(3064, address, Boolean.class);
        return supported != null && supported;
    }

    @Override
    public ScannedDeviceDTO getEarphoneConfig(String address) {
        // Null when the main process holds no scan entry for the address.
        return query(3067, address, ScannedDeviceDTO.class);
    }

    @Override
    public BoxCoverActionDTO getBoxCoverAction() {
        return query(3074, null, BoxCoverActionDTO.class);
    }

    @Override
    public boolean isServiceReady() {
        Boolean ready = query(3082, null, Boolean.class);
        return ready != null && ready;
    }

    @Override
    public boolean isDeviceConnected(String address) {
        // Built on query 3060; state 2 is the connected state, so a missing record or any other
        // state gives false.
        EarphoneDTO earphone = getEarphoneByAddress(address);
        return earphone != null && earphone.getConnectionState() == 2;
    }

    @Override
    public boolean isDeviceBonded(String address) {
        // Answered from the local Bluetooth adapter with no round trip to the main process; a
        // missing adapter, an invalid address or a refused permission all give false.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        try {
            return adapter.getRemoteDevice(address).getBondState() == BluetoothDevice.BOND_BONDED;
        } catch (SecurityException e) {
            Logger2.warn(TAG, "isDeviceBonded: " + e);
            return false;
        }
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> observeEarphone(String address) {
        // computeIfAbsent makes one live data per address, so repeated observers of an address
        // share it; EarphoneRequestFunction with 0 builds it.
        return earphoneDataMap.computeIfAbsent(address, key -> {
            @SuppressWarnings("unchecked")
            EarphoneLiveData<EarphoneDTO> data = (EarphoneLiveData<EarphoneDTO>) new EarphoneRequestFunction(this, 0).apply(key);
            return data;
        });
    }

    @Override
    public EarphoneLiveData<List<EarphoneDTO>> observeEarphoneList() {
        // Codes 3001–3009 are the listen codes the server's handleMessage binds to its live data;
        // 3003 and 3004 each serve two methods here, matching the server, which returns the same
        // live data for each pair.
        return listen(3001, null, listType);
    }

    @Override
    public EarphoneLiveData<List<EarphoneListItem>> observeDeviceList() {
        return listen(3002, null, new TypeToken<List<EarphoneListItem>>() {
        }.getType());
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> observeActiveEarphone() {
        return listen(3003, null, EarphoneDTO.class);
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> observeCurrentEarphone() {
        return listen(3003, null, EarphoneDTO.class);
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> observeConnectedEarphone() {
        return listen(3004, null, EarphoneDTO.class);
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> subscribeEarphoneState() {
        return listen(3004, null, EarphoneDTO.class);
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> observeDefaultEarphone() {
        return listen(3005, null, EarphoneDTO.class);
    }

    @Override
    public EarphoneLiveData<BoxCoverActionDTO> observeBoxCoverAction() {
        return listen(3006, null, BoxCoverActionDTO.class);
    }

    @Override
    public EarphoneLiveData<Integer> observeBoxStatus() {
        // The server binds 3007 to the live data of its Bluetooth adapter state.
        return listen(3007, null, Integer.class);
    }

    @Override
    public EarphoneLiveData<DeviceEventDTO> observeDeviceEvent() {
        return listen(3008, null, DeviceEventDTO.class);
    }

    @Override
    public EarphoneLiveData<NoiseReductionDTO> observeDeviceStatus(String address) {
        return listen(3009, args(address), NoiseReductionDTO.class);
    }

    @Override
    public CompletableFuture<NoiseReductionDTO> requestDeviceStatus(String address) {
        // The server routes 3031 to its requestDeviceStatus; the reply is mapped like any other
        // value.
        return MessengerClient.INSTANCE.sendRequest(3031, args(address)).thenApply(EarphoneRepositoryClientImpl.<NoiseReductionDTO>mapper(NoiseReductionDTO.class)::apply);
    }

    @Override
    public CompletableFuture<List<EarToneDTO>> getEarTonesAsync(String address) {
        Type type = new TypeToken<List<EarToneDTO>>() {
        }.getType();
        // The value is read from the reply as a JSON string; a null parse becomes an empty
        // immutable list.
        return MessengerClient.INSTANCE.sendRequest(3032, args(address)).thenApply(value -> {
            List<EarToneDTO> list = JsonUtils.fromJson(value.getString("value"), type);
            return list != null ? list : Collections.<EarToneDTO>emptyList();
        });
    }

    @Override
    public CompletableFuture<String> queryDeviceInfo(String address, String key) {
        Bundle bundle = args(address);
        bundle.putString("arg4", key);
        // The value comes back as a string, or null when the main process has no cached report or
        // no such key.
        return MessengerClient.INSTANCE.sendRequest(3033, bundle).thenApply(value -> value.getString("value"));
    }

    // ---- commands -------------------------------------------------------------------------------

    private static Bundle ints(String address, int... values) {
        // Numbers the values from arg1: ints(address, 5, 7) puts arg1 = 5 and arg2 = 7; the server
        // reads only arg1 to arg3, so callers pass at most three.
        Bundle bundle = args(address);
        for (int i = 0; i < values.length; i++) {
            bundle.putInt("arg" + (i + 1), values[i]);
        }
        return bundle;
    }

    /**
     * Writes arg1 first, then the booleans from flag1: flags(address, 0, true, false) gives arg1 =
     * 0, flag1 = true and flag2 = false; the calls with no int pass 0, which the server does not
     * read for those codes.
     */
    private static Bundle flags(String address, int arg1, boolean... values) {
        Bundle bundle = ints(address, arg1);
        for (int i = 0; i < values.length; i++) {
            bundle.putBoolean("flag" + (i + 1), values[i]);
        }
        return bundle;
    }

    /**
     * Strings go under arg4, a key the int helper never writes for up to three values, so text and
     * ints can share one bundle as setDeviceRemark does.
     */
    private static Bundle text(String address, String value) {
        Bundle bundle = args(address);
        bundle.putString("arg4", value);
        return bundle;
    }

    @Override
    public CompletableFuture<SetCommandDTO> setFunctionEnabled(String address, int type, boolean enabled) {
        // The server calls its setFunctionEnabled with arg1 and flag1, and the reply future
        // completes with its SetCommandDTO.
        return request(3010, flags(address, type, enabled));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceModeAsync(String address, int mode, boolean enabled) {
        return request(3011, flags(address, mode, enabled));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setGameModeMainEnable(String address, int type, boolean first, boolean second) {
        // flag2 carries the second boolean, which the server passes on as the silent flag of its
        // feature command.
        return request(3012, flags(address, type, first, second));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setFindMode(String address, boolean enabled) {
        return request(3013, flags(address, 0, enabled));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceTwoValues(String address, int first, int second) {
        return request(3014, ints(address, first, second));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceIntPairAsync(String address, int first, int second) {
        return request(3015, ints(address, first, second));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceTwoIntsAsync(String address, int first, int second) {
        return request(3016, ints(address, first, second));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceThreeParams(String address, int first, int second, int third) {
        return request(3017, ints(address, first, second, third));
    }

    /**
     * Only three values travel; the server hands them as arg1 to arg3 to its own
     * setDeviceFourParams.
     */
    @Override
    public CompletableFuture<SetCommandDTO> setDeviceFourParams(String address, int first, int second, int third) {
        return request(3018, ints(address, first, second, third));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceIntProperty(String address, int value) {
        return request(3019, ints(address, value));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceStatusAsync(String address, int value) {
        return request(3020, ints(address, value));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceValueAsync(String address, int value) {
        return request(3021, ints(address, value));
    }

    @Override
    public CompletableFuture<SetCommandDTO> syncDeviceStatus(String address, int value) {
        return request(3022, ints(address, value));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceOptionAsync(String address, int value) {
        return request(3023, ints(address, value));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceByteValue(String address, byte value) {
        // The byte widens to an int here and the server casts arg1 back to byte, so negative
        // values survive the trip: -1 goes out as -1 and arrives as -1.
        return request(3024, ints(address, value));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceRemark(String address, int type, String remark) {
        Bundle bundle = ints(address, type);
        bundle.putString("arg4", remark);
        return request(3025, bundle);
    }

    @Override
    public CompletableFuture<SetCommandDTO> setWelleVelMode(String address, boolean enabled) {
        return request(3026, flags(address, 0, enabled));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setSppConnection(String address, boolean enabled) {
        return request(3027, flags(address, 0, enabled));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceAutoConnect(String address, boolean enabled) {
        return request(3028, flags(address, 0, enabled));
    }

    @Override
    public CompletableFuture<SetCommandDTO> startTelraLor(String address) {
        return request(3029, args(address));
    }

    @Override
    public CompletableFuture<SetCommandDTO> uploadToneFileAsync(String address, ToneFileVerifyInformationDTO info) {
        // The tone file information travels as JSON under arg4, and the server parses it back into
        // ToneFileVerifyInformationDTO.
        return request(3030, text(address, JsonUtils.toJson(info)));
    }

    @Override
    public void setDeviceSetting(String address, int value) {
        send(3034, ints(address, value));
    }

    @Override
    public void setDeviceParameter(String address, int value) {
        send(3035, ints(address, value));
    }

    @Override
    public void setDeviceFlag(String address, boolean enabled) {
        send(3036, flags(address, 0, enabled));
    }

    @Override
    public void setDeviceEnabled(String address, boolean enabled) {
        send(3038, flags(address, 0, enabled));
    }

    @Override
    public void setDeviceTimestamp(String address, long timestamp) {
        // The long goes under arg5 through putLong, and the server reads it back with getLong.
        Bundle bundle = args(address);
        bundle.putLong("arg5", timestamp);
        send(3039, bundle);
    }

    @Override
    public void setDeviceName(Context context, String address, String name) {
        send(3040, text(address, name));
    }

    @Override
    public void updateDeviceAlias(Context context, String address, String alias) {
        send(3041, text(address, alias));
    }

    @Override
    public void saveEarTone(String address, String first, String second, int value) {
        // The two strings sit under arg4 and arg6, so both fit beside the int in arg1.
        Bundle bundle = ints(address, value);
        bundle.putString("arg4", first);
        bundle.putString("arg6", second);
        send(3042, bundle);
    }

    @Override
    public void saveEarToneSetting(String address, String first, String second, int value) {
        Bundle bundle = ints(address, value);
        bundle.putString("arg4", first);
        bundle.putString("arg6", second);
        send(3043, bundle);
    }

    @Override
    public void bindDevice(Context context, String address) {
        send(3044, args(address));
    }

    @Override
    public void unbindDevice(String address) {
        send(3045, args(address));
    }

    @Override
    public void initDevice(Context context, String address) {
        send(3046, args(address));
    }

    @Override
    public void initDeviceState(Context context, String address, String productId) {
        send(3047, text(address, productId));
    }

    @Override
    public void requestDeviceVersion(String address) {
        send(3048, args(address));
    }

    @Override
    public void refreshDevice(String address) {
        send(3049, args(address));
    }

    @Override
    public void refreshEarphone(String address) {
        send(3050, args(address));
    }

    @Override
    public void reconnect(String address) {
        send(3051, args(address));
    }

    @Override
    public void disconnect(String address) {
        send(3052, args(address));
    }

    @Override
    public void forceDisconnect(String address) {
        send(3053, args(address));
    }

    @Override
    public void onCompactDialogConfirmed(String address) {
        send(3054, args(address));
    }

    @Override
    public void removeDeviceRecord(String address) {
        send(3055, args(address));
    }

    @Override
    public void removeEarphone(String address) {
        send(3056, args(address));
    }

    @Override
    public void clearDeviceCache(String address) {
        // The local live data is dropped first, so the next observeEarphone builds a new one
        // instead of reusing the cleared earphone's.
        earphoneDataMap.remove(address);
        send(3057, args(address));
    }

    @Override
    public void clearCache() {
        earphoneDataMap.clear();
        send(3058, new Bundle());
    }

    @Override
    public void resetAllDevices() {
        send(3059, new Bundle());
    }

    @Override
    public void cancelDeviceTask(String address) {
        send(3063, args(address));
    }

    @Override
    public void pauseDeviceTask(String address) {
        send(3065, args(address));
    }

    @Override
    public void resumeDeviceTask(String address) {
        send(3066, args(address));
    }

    @Override
    public void startDeviceTask(String address) {
        send(3068, args(address));
    }

    @Override
    public void finishDeviceTask(String address) {
        send(3069, args(address));
    }

    @Override
    public void startDeviceScan() {
        send(3070, new Bundle());
    }

    @Override
    public void stopDeviceScan(String address) {
        send(3071, args(address));
    }

    @Override
    public void setNoiseReductionInfo(Context context, String address, NoiseReductionInfoDTO info) {
        // Serialized as JSON under arg4; the server parses it back into NoiseReductionInfoDTO.
        send(3072, text(address, JsonUtils.toJson(info)));
    }

    @Override
    public void setKeyFunctions(Context context, String address, int type, List<KeyFunctionInfoDTO> keyFunctions) {
        Bundle bundle = ints(address, type);
        // The list travels as JSON and is parsed on the server with its KEY_FUNCTION_LIST type.
        bundle.putString("arg4", JsonUtils.toJson(keyFunctions));
        send(3073, bundle);
    }

    /** The service runs in the main process only; here its start and stop are just logged. */
    @Override
    public void onServiceStart() {
        Logger2.debug(TAG, "onServiceStart ignored outside the main process");
    }

    @Override
    public void onServiceStop() {
        Logger2.debug(TAG, "onServiceStop ignored outside the main process");
    }
}
