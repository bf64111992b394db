/*
 * Defines the earphone data and command contract, and hands out one lazily created instance for
 * each process: the main process gets EarphoneRepositoryServerImpl and every other process gets
 * EarphoneRepositoryClientImpl. Reads come back as EarphoneLiveData, and commands come back as
 * CompletableFuture results, mostly SetCommandDTO. A few concrete members are final helpers built
 * on abstract ones. Others are base defaults that call ProcessUtils.assertMainProcess and then
 * return empty or false until an implementation overrides them.
 */
package com.oplus.melody.model.repository.earphone;

import android.content.Context;

import app.repository.base.BaseRepository;
import ble.rssi.EarphoneDevice;
import diagnosis.ProductConfig;
import livedata.EarphoneLiveData;
import livedata.LiveDataUtils;
import app.process.ProcessUtils;
import util.AppContext;

import com.oplus.melody.model.db.EquipmentEntity;
import com.oplus.melody.model.repository.obtatix.ToneFileVerifyInformationDTO;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public abstract class EarphoneRepository extends BaseRepository {
    /**
     * Volatile, so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed instance and never a half-built one.
     */
    public static volatile EarphoneRepository sInstance;

    public EarphoneRepository() {
        super(3000);
    }

    /**
     * Double-checked locking: the first call fixes the implementation for the rest of the
     * process's life. AppContext.context must already be set by then, because the process check
     * reads it.
     */
    public static EarphoneRepository getInstance() {
        // The fast path takes no lock once the instance exists.
        if (sInstance == null) {
            synchronized (EarphoneRepository.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // only the first to enter builds the instance.
                if (sInstance == null) {
                    Context context = AppContext.context;
                    // Server implementation in the main process, client proxy everywhere else
                    if (ProcessUtils.isMainProcess(context)) {
                        sInstance = new EarphoneRepositoryServerImpl(context);
                    } else {
                        sInstance = new EarphoneRepositoryClientImpl();
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Wraps observeEarphone so that repeated equal values are dropped and observers are told only
     * about changes.
     */
    public final EarphoneLiveData<EarphoneDTO> observeEarphoneByAddress(String address) {
        return LiveDataUtils.distinctUntilChanged(observeEarphone(address));
    }

    /**
     * A fixed shortcut for function type 4. For example, setDeviceType4Async(addr, true) is the
     * same call as setFunctionEnabled(addr, 4, true).
     */
    public final CompletableFuture<SetCommandDTO> setDeviceType4Async(String address, boolean enabled) {
        return setFunctionEnabled(address, 4, enabled);
    }

    /**
     * Base default: check for the main process, then report no addresses. Implementations that
     * hold devices override it.
     */
    public List<String> getDeviceAddresses() {
        ProcessUtils.assertMainProcess();
        return Collections.emptyList();
    }

    /**
     * The base default and the three after it work the same way: after the main-process check they
     * answer false. So checkDevice and checkDeviceConfig reject every device unless overridden.
     */
    public boolean hasFeature(String address, int feature) {
        ProcessUtils.assertMainProcess();
        return false;
    }

    public boolean isDeviceSupported(String address) {
        ProcessUtils.assertMainProcess();
        return false;
    }

    public boolean checkDevice(EarphoneDevice device, float value) {
        ProcessUtils.assertMainProcess();
        return false;
    }

    public boolean checkDeviceConfig(EarphoneDevice device, ProductConfig config, float value) {
        ProcessUtils.assertMainProcess();
        return false;
    }

    /**
     * The scanned earphones checkDevice accepted and that are still near (the discovery notice is
     * cleared when none is left). Same main-process rule; the base keeps none.
     */
    public java.util.Collection<ScannedDeviceDTO> getDiscoveredDevices() {
        ProcessUtils.assertMainProcess();
        return Collections.emptyList();
    }

    public abstract EarphoneDTO getLastEarphone();

    public abstract void setDeviceSetting(String address, int value);

    public abstract CompletableFuture<SetCommandDTO> setSppConnection(String address, boolean enabled);

    /**
     * May return null for an unknown address; queryOrEmpty exists to cover that case.
     */
    public abstract EarphoneDTO getEarphoneByAddress(String address);

    public abstract CompletableFuture<SetCommandDTO> setDeviceModeAsync(String address, int mode, boolean enabled);

    /**
     * The source that observeEarphoneByAddress filters for distinct values.
     */
    public abstract EarphoneLiveData<EarphoneDTO> observeEarphone(String address);

    public abstract void setNoiseReductionInfo(Context context, String address, NoiseReductionInfoDTO info);

    public abstract void cancelDeviceTask(String address);

    /**
     * The single path that setDeviceType4Async delegates to, with the type code passed through
     * unchanged.
     */
    public abstract CompletableFuture<SetCommandDTO> setFunctionEnabled(String address, int type, boolean enabled);

    public abstract ScannedDeviceDTO getEarphoneConfig(String address);

    public abstract CompletableFuture<SetCommandDTO> setGameModeMainEnable(String address, int type, boolean first, boolean second);

    public abstract EarphoneLiveData<List<EarphoneListItem>> observeDeviceList();

    public abstract CompletableFuture<SetCommandDTO> uploadToneFileAsync(String address, ToneFileVerifyInformationDTO toneFileVerifyInformationDTO);

    public abstract Map<String, EquipmentEntity> getDeviceStates();

    public abstract void clearDeviceCache(String address);

    public abstract void forceDisconnect(String address);

    public abstract EarphoneLiveData<EarphoneDTO> observeConnectedEarphone();

    public abstract void bindDevice(Context context, String address);

    public abstract CompletableFuture<SetCommandDTO> startTelraLor(String address);

    public abstract EarphoneLiveData<NoiseReductionDTO> observeDeviceStatus(String address);

    public abstract CompletableFuture<NoiseReductionDTO> requestDeviceStatus(String address);

    public abstract void pauseDeviceTask(String address);

    public abstract void reconnect(String address);

    public abstract void setDeviceEnabled(String address, boolean enabled);

    public abstract void refreshDevice(String address);

    public abstract void clearCache();

    public abstract CompletableFuture<List<EarToneDTO>> getEarTonesAsync(String address);

    public abstract EarphoneLiveData<DeviceEventDTO> observeDeviceEvent();

    public abstract void setDeviceName(Context context, String address, String name);

    public abstract void updateDeviceAlias(Context context, String address, String alias);

    public abstract void saveEarTone(String address, String first, String second, int value);

    public abstract void saveEarToneSetting(String address, String first, String second, int value);

    public abstract boolean isServiceReady();

    public abstract boolean isDeviceConnected(String address);

    public abstract void removeDeviceRecord(String address);

    public abstract void onServiceStart();

    public abstract void initDevice(Context context, String address);

    public abstract void removeEarphone(String address);

    public abstract void requestDeviceVersion(String address);

    public abstract void disconnect(String address);

    public abstract void resumeDeviceTask(String address);

    public abstract void onServiceStop();

    public abstract void resetAllDevices();

    public abstract void onCompactDialogConfirmed(String address);

    public abstract CompletableFuture<SetCommandDTO> setDeviceAutoConnect(String address, boolean enabled);

    public abstract void startDeviceScan();

    public abstract void stopDeviceScan(String address);

    public abstract CompletableFuture<SetCommandDTO> setDeviceValueAsync(String address, int value);

    public abstract void setDeviceFlag(String address, boolean enabled);

    public abstract CompletableFuture<SetCommandDTO> setDeviceRemark(String address, int type, String remark);

    public abstract void unbindDevice(String address);

    public abstract void setDeviceParameter(String address, int value);

    public abstract void startDeviceTask(String address);

    public abstract CompletableFuture<SetCommandDTO> setDeviceThreeParams(String address, int first, int second, int third);

    public abstract void finishDeviceTask(String address);

    public abstract void setDeviceTimestamp(String address, long timestamp);

    public abstract CompletableFuture<SetCommandDTO> setWelleVelMode(String address, boolean enabled);

    public abstract EarphoneLiveData<List<EarphoneDTO>> observeEarphoneList();

    public abstract CompletableFuture<SetCommandDTO> setDeviceIntPairAsync(String address, int first, int second);

    public abstract CompletableFuture<SetCommandDTO> setDeviceIntProperty(String address, int value);

    public abstract EarphoneLiveData<EarphoneDTO> observeCurrentEarphone();

    public abstract CompletableFuture<SetCommandDTO> setFindMode(String address, boolean enabled);

    public abstract EarphoneLiveData<EarphoneDTO> subscribeEarphoneState();

    public abstract CompletableFuture<String> queryDeviceInfo(String address, String key);

    public abstract EarphoneLiveData<EarphoneDTO> observeActiveEarphone();

    public abstract CompletableFuture<SetCommandDTO> setDeviceByteValue(String address, byte value);

    public abstract EarphoneDTO getCurrentEarphone();

    public abstract CompletableFuture<SetCommandDTO> setDeviceTwoValues(String address, int first, int second);

    public abstract EarphoneLiveData<EarphoneDTO> observeDefaultEarphone();

    public abstract CompletableFuture<SetCommandDTO> syncDeviceStatus(String address, int value);

    public abstract EarphoneDTO getDefaultEarphone();

    public abstract CompletableFuture<SetCommandDTO> setDeviceStatusAsync(String address, int value);

    public abstract EarphoneLiveData<Integer> observeBoxStatus();

    public abstract CompletableFuture<SetCommandDTO> setDeviceFourParams(String address, int first, int second, int third);

    public abstract EarphoneLiveData<BoxCoverActionDTO> observeBoxCoverAction();

    public abstract void setKeyFunctions(Context context, String address, int type, List<KeyFunctionInfoDTO> keyFunctions);

    public abstract BoxCoverActionDTO getBoxCoverAction();

    public abstract CompletableFuture<SetCommandDTO> setDeviceTwoIntsAsync(String address, int first, int second);

    public abstract void refreshEarphone(String address);

    public abstract CompletableFuture<SetCommandDTO> setDeviceOptionAsync(String address, int value);

    public abstract boolean isDeviceBonded(String address);

    public abstract void initDeviceState(Context context, String address, String productId);

    /**
     * Like getEarphoneByAddress, but never null: an unknown address gives an empty DTO.
     */
    public final EarphoneDTO queryOrEmpty(String address) {
        EarphoneDTO earphone = getEarphoneByAddress(address);
        // A fresh EarphoneDTO is built on each miss, so writes to it are not kept anywhere by the
        // repository.
        return earphone != null ? earphone : new EarphoneDTO();
    }
}
