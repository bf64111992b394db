/*
 * Keeps the main process's view of every earphone and serves it both to local callers and, through
 * handleMessage, to other processes. Bluetooth events arrive from the btsdk receive stream and run
 * as tasks on the notify executor. They change the per-address EarphoneStatus only through
 * updateEarphone, which publishes by queuing a notifier and a list refresh. Commands build a
 * service intent, and their futures wait in setCommandFutures until the answer or a disconnect
 * ends them. The equipment table feeds back through ChangeObserver into deviceMap and
 * refreshEquipment, so names and products saved with bindDevice return to the record.
 */
package com.oplus.melody.model.repository.earphone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.oplus.melody.btsdk.multidevice.HeadsetCommandService;
import com.oplus.melody.alive.component.health.module.ResultMapper;
import com.oplus.melody.btsdk.ota.FeatureSwitchInfo;
import com.oplus.melody.btsdk.protocol.commands.JsonDataInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.component.discovery.DiscoveryCompletionConsumer;
import com.oplus.melody.component.discovery.DiscoveryDelayedTask;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.db.EquipmentEntity;
import com.oplus.melody.model.db.MelodyEquipmentDao;
import com.oplus.melody.model.db.MelodyEquipmentEncryptDao;
import com.oplus.melody.model.repository.obtatix.ToneFileVerifyInformationDTO;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.bluetooth.service.BluetoothServiceBase;
import app.dispatch.DispatchTask;
import app.headset.ChangeObserver;
import app.headset.command.HeadsetCommandManager;
import app.util.ByteArrays;
import renmezo.filter.MultiBiConsumer;
import app.livedata.FutureWrapper;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.livedata.MessengerServerHelper;
import btsdk.util.BtsdkUtils;
import livedata.EarphoneLiveData;
import observer.SentinelLiveData;
import util.AppContext;
import util.JsonUtils;
import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;
import util.Logger2;

/**
 * EarphoneRepository of the main process. One mutable EarphoneStatus per address is updated from
 * the Bluetooth events (MelodyEventObserver case 6 routes them here) and published as EarphoneDTO
 * copies through one live data per address. Commands go to the btsdk service as intents; a
 * command's future is kept under buildCommandKey(address, command) until the earphone answers or
 * the 5 s FutureWrapper timeout ends it.
 */
public final class EarphoneRepositoryServerImpl extends EarphoneRepository {
    private static final String TAG = "EarphoneRepository";
    public static final AtomicInteger REQUEST_COUNTER = new AtomicInteger();
    /** Order numbers of profile activations: the newest active profile has the highest one. */
    public static final AtomicInteger ACTIVE_SEQUENCE = new AtomicInteger();

    /** Requested and notified change counts of one address, so stale notifications are skipped. */
    public static final class NotifyVersion {
        /**
         * Raised under the object's lock by notifyEarphoneChanged; each queued notifier carries
         * the number it took.
         */
        public int requested;
        public int notified;
    }

    /** Stores the last known location of an earphone in the equipment table. */
    public final class LocationStore {
        /**
         * A timestamp of 0 or less is replaced with the current wall-clock time; with no DAO
         * nothing is saved.
         */
        public void saveLocation(String address, double latitude, double longitude, String locationAddress, String countryName, long timestamp) {
            MelodyEquipmentDao dao = equipmentDao;
            if (dao != null) {
                dao.updateLocation(address, longitude, latitude, locationAddress, countryName, timestamp > 0 ? timestamp : System.currentTimeMillis());
            }
        }
    }

    public final Context context;
    public final MelodyEquipmentDao equipmentDao;
    public final LocationStore locationRepository = new LocationStore();
    /**
     * The source of every published DTO: one mutable record per valid address, created by
     * resolveStatus and removed only by clearDeviceCache and resetAllDevices.
     */
    public final Map<String, EarphoneStatus> earphoneStatusMap = new ConcurrentHashMap<>();
    /**
     * Live data per address handed out by observeEarphone.
     */
    public final Map<String, SentinelLiveData<EarphoneDTO>> earphoneDataMap = new ConcurrentHashMap<>();
    public final Map<String, NotifyVersion> notifyVersions = new ConcurrentHashMap<>();
    /**
     * The last DeviceInfo each event carried, per address, read by onHeadsetConnected and
     * queryDeviceInfo.
     */
    public final Map<String, DeviceInfo> deviceInfoCache = new ConcurrentHashMap<>();
    public final Map<String, Integer> boxStatusMap = new ConcurrentHashMap<>();
    public final Map<String, Boolean> newlyConnected = new ConcurrentHashMap<>();
    public final Map<String, Integer> stateCache = new ConcurrentHashMap<>();
    public final Set<String> pendingDisconnects = ConcurrentHashMap.newKeySet();
    public final Map<String, ScannedDeviceDTO> scannedDevices = new ConcurrentHashMap<>();
    /**
     * Futures of sent commands under buildCommandKey; a newer command with the same key cancels
     * the older one, and onDeviceDisconnected cancels all of an address.
     */
    public final Map<String, CompletableFuture<SetCommandDTO>> setCommandFutures = new ConcurrentHashMap<>();
    /** Connects reconnect started, per address, until the earphone's ACL link comes up or drops. */
    public final Map<String, CompletableFuture<DeviceInfo>> connectFutures = new ConcurrentHashMap<>();
    public final Map<String, SentinelLiveData<NoiseReductionDTO>> noiseResults = new ConcurrentHashMap<>();
    /**
     * Guarded by synchronizing on the list itself, as dispatchReceive does; any other reader must
     * take the same lock.
     */
    public final List<BluetoothReceiveDTO> pendingReceives = new ArrayList<>();
    public final SentinelLiveData<EarphoneDTO> activeEarphone = new SentinelLiveData<>();
    public final SentinelLiveData<EarphoneDTO> connectedEarphone = new SentinelLiveData<>();
    public final SentinelLiveData<EarphoneDTO> defaultEarphone = new SentinelLiveData<>();
    public final SentinelLiveData<List<EarphoneDTO>> earphoneList = new SentinelLiveData<>();
    public final SentinelLiveData<BoxCoverActionDTO> boxCoverAction = new SentinelLiveData<>();
    /**
     * Bluetooth adapter states, handed out by observeBoxStatus.
     */
    public final EarphoneLiveData<Integer> bluetoothState = new EarphoneLiveData<>();
    public final SentinelLiveData<DeviceEventDTO> deviceEvent = new SentinelLiveData<>();
    public final SentinelLiveData<String> connectedAddress = new SentinelLiveData<>();
    public final SentinelLiveData<String> addedDeviceData = new SentinelLiveData<>();
    public final SentinelLiveData<String> addedDeviceEvent = new SentinelLiveData<>();
    public final SentinelLiveData<String> addedDeviceNotice = new SentinelLiveData<>();
    /** Fit (compactness) detection results of the connected earphone. */
    public final SentinelLiveData<List<EarphoneListItem>> compactnessLiveData = new SentinelLiveData<>();
    /** The equipment table (known earphones) by address, kept by ChangeObserver kind 5. */
    public final Map<String, EquipmentEntity> deviceMap = new ConcurrentHashMap<>();
    /** Connected earphones whose capability report has not come yet, with the time they connected. */
    public final Map<String, Long> capabilityPending = new ConcurrentHashMap<>();
    /** Addresses the discovery popup started a connection for (their bond is "dialog paired"). */
    public final Set<String> dialogPairedAddresses = ConcurrentHashMap.newKeySet();
    public final EarphoneLiveData<DeviceSettings> userInteraction = new EarphoneLiveData<>();
    public final EarphoneLiveData<DeviceInfo> userInteractionInfo = new EarphoneLiveData<>();
    public final EarphoneLiveData<DeviceInfo> connectDevicesInfo = new EarphoneLiveData<>();
    public final EarphoneLiveData<JsonDataInfo> buriedPointData = new EarphoneLiveData<>();
    /** Address of the earphone whose binaural-record link is connected, else null. */
    public final EarphoneLiveData<String> binauralRecordAddress = new EarphoneLiveData<>();
    /**
     * The future of the latest requestDeviceStatus; a new request replaces it, so only the newest
     * one is kept here for the answer.
     */
    public volatile CompletableFuture<NoiseReductionDTO> noiseExistFuture;
    /**
     * The address that last reached state 2 in updateConnectionState; getLastEarphone and the
     * default earphone fall back to it.
     */
    public volatile String lastAddress;
    /**
     * Set by onServiceStart and cleared by onServiceStop; volatile because isServiceReady reads it
     * from other threads.
     */
    public volatile boolean serviceReady;

    public EarphoneRepositoryServerImpl(Context context) {
        this.context = context;
        this.equipmentDao = MelodyEquipmentEncryptDao.getInstance();
        // An ACL report is handled (DiscoveryDelayedTask kind 1) before it is dispatched.
        LiveDataExtensionsKt.observeSafely(BluetoothServiceBase.getInstance().getReceiveData(),
                dto -> MelodyThreads.SerialExecutors.notifyExecutor.execute(dto != null && dto.getEventId() == 1048593 && dto.getData() instanceof DeviceInfo
                        ? new DiscoveryDelayedTask(this, (DeviceInfo) dto.getData(), ((DeviceInfo) dto.getData()).getDeviceAclConnectState(), dto)
                        : new BluetoothReceiveTask(this, dto, 0)));
        // Without a DAO, deviceMap is never filled and refreshEquipment finds nothing.
        if (equipmentDao != null) {
            LiveDataExtensionsKt.observeSafely(equipmentDao.observeAll(), new ChangeObserver(this, 5));
        }
    }

    // ---- state ---------------------------------------------------------------------------------

    public static String buildCommandKey(String address, int command) {
        // Example: an address and command 4110 give the address, then "_", then 4110;
        // onDeviceDisconnected matches the address plus "_" prefix to find every command of one
        // earphone.
        return address + "_" + command;
    }

    /** The status record of an address, created on first use; null for an invalid address. */
    public EarphoneStatus resolveStatus(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        // computeIfAbsent builds the record only once even when two events for a new address race.
        return earphoneStatusMap.computeIfAbsent(address, EarphoneRepositoryServerImpl::newStatus);
    }

    /**
     * A new record starts from what the system knows of a bonded earphone: its name, and the product
     * the whitelist gives that name (with its default colour), so its page can show it before it
     * has ever connected.
     */
    private static EarphoneStatus newStatus(String address) {
        EarphoneStatus status = new EarphoneStatus(address);
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter != null ? adapter.getRemoteDevice(address) : null;
            // Only a bonded device seeds name and product; other devices, and any lookup the
            // system refuses, leave a record with just the address.
            if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                String name = device.getName();
                status.setName(name);
                // The whitelist is searched by name alone, with no product id.
                ProductConfig config = TextUtils.isEmpty(name) ? null : WhitelistRepository.getInstance().getWhitelistByKey(null, name);
                if (config != null) {
                    status.setProductId(config.getId());
                    status.setColorId(config.getDefaultColor());
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Logger2.log(5, TAG, "newStatus: no bonded-device info for " + Logger2.maskAddress(address));
        }
        return status;
    }

    /** The published DTO of an address, or null when the repository does not know it. */
    public static EarphoneDTO resolveDevice(EarphoneRepositoryServerImpl repository, String address) {
        // A null address and an unknown address both give null; nothing is created here, unlike
        // resolveStatus.
        EarphoneStatus status = address == null ? null : repository.earphoneStatusMap.get(address);
        return status != null ? status.toEarphoneDTO() : null;
    }

    public EarphoneDTO getEarphoneDTO(String address) {
        return resolveDevice(this, address);
    }

    public String getActiveAddress() {
        String address = null;
        int newest = 0;
        for (EarphoneStatus status : earphoneStatusMap.values()) {
            // Each record's order is the newer of its two profile numbers, and 0 means neither is
            // active. Example: A with headset order 3 and B with A2DP order 5 gives B; with every
            // record at 0 the result is null.
            int order = Math.max(status.getHeadsetActive(), status.getA2dpActive());
            if (order > newest) {
                newest = order;
                address = status.getMacAddress();
            }
        }
        return address;
    }

    /**
     * Applies consumer(value, status) to the record of address and, when notify is set or the
     * record changed, publishes it. Returns whether it was published.
     */
    public <T> boolean updateEarphone(boolean notify, String address, T value, BiConsumer<T, EarphoneStatus> consumer) {
        EarphoneStatus status = resolveStatus(address);
        if (status == null) {
            return false;
        }
        // The DTO taken before and the one after are compared with Objects.equals, so a consumer
        // that writes the same values publishes nothing; with notify set, the comparison is
        // skipped.
        EarphoneDTO before = notify ? null : status.toEarphoneDTO();
        consumer.accept(value, status);
        if (notify || !Objects.equals(before, status.toEarphoneDTO())) {
            notifyEarphoneChanged(address);
            return true;
        }
        return false;
    }

    /** Runs consumer with the DeviceInfo an event carries, for the address it names. */
    public void refreshInfo(BluetoothReceiveDTO<?> dto, BiConsumer<DeviceInfo, EarphoneStatus> consumer) {
        // A null event or a payload of another type changes nothing; an invalid address is dropped
        // by resolveStatus after the report has been cached.
        if (dto == null || !(dto.getData() instanceof DeviceInfo)) {
            return;
        }
        DeviceInfo deviceInfo = (DeviceInfo) dto.getData();
        cacheDeviceInfo(deviceInfo);
        updateEarphone(false, deviceInfo.getDeviceAddress(), deviceInfo, consumer);
    }

    public void cacheDeviceInfo(DeviceInfo deviceInfo) {
        // Keyed by address; each report replaces the previous one whole.
        if (deviceInfo != null && deviceInfo.getDeviceAddress() != null) {
            deviceInfoCache.put(deviceInfo.getDeviceAddress(), deviceInfo);
        }
    }

    /** Applies a connection state through updater (a ZalleDorUpdater); true when the record changed. */
    public boolean updateConnectionState(String address, int state, BiConsumer<Integer, EarphoneStatus> updater) {
        return updateEarphone(false, address, state, updater);
    }

    public void updateConnectionState(String address, int state) {
        updateConnectionState(address, state, ZalleDorUpdater.connectionStateUpdater);
        // Reaching 2 makes the address the last one and starts the wait for its capability report
        // unless the record already has it; putIfAbsent keeps the first connect time when state 2
        // repeats.
        if (state == 2) {
            lastAddress = address;
            EarphoneStatus status = earphoneStatusMap.get(address);
            if (status != null && !status.isCapabilityReady()) {
                capabilityPending.putIfAbsent(address, SystemClock.elapsedRealtime());
            }
        } else if (address != null) {
            capabilityPending.remove(address);
        }
    }

    public void updateHeadsetState(String address, int state) {
        updateEarphone(false, address, state, ZalleDorUpdater.headsetConnectionStateUpdater);
    }

    /** Publishes the box-cover action (null clears it). */
    public void setBoxCoverAction(BoxCoverActionDTO action, String reason) {
        Logger2.debug(TAG, "setBoxCoverAction " + reason + " open=" + (action != null ? action.isBoxOpen() : null));
        boxCoverAction.updateValue(action);
    }

    // ---- Bluetooth events (MelodyEventObserver case 6 handles each; these are its steps) -------

    /**
     * Takes one Bluetooth event: it is kept in pendingReceives until case 6 takes it up, and
     * handler (a BluetoothReceiveRunnable) hands it there.
     */
    public void dispatchReceive(BluetoothReceiveDTO<?> dto, Runnable handler) {
        if (dto == null) {
            return;
        }
        // The event is added under the list's lock before the handler runs, so it is already
        // queued when case 6 looks for it.
        synchronized (pendingReceives) {
            pendingReceives.add(dto);
        }
        handler.run();
    }

    /**
     * Applies the equipment-table record of address (name, product, colour, location, OTA switch).
     * It runs on the notify executor; its caller (DeviceRecordUpdater) runs inside deviceMap.compute, which stores
     * the new record only after it returns, so the task waits for that store (computeIfPresent) where get could still
     * find no record for a new address.
     */
    public void refreshEquipment(String address) {
        if (address == null) {
            return;
        }
        MelodyThreads.SerialExecutors.notifyExecutor.execute(() -> {
            EquipmentEntity entity = deviceMap.computeIfPresent(address, (key, value) -> value);
            if (entity != null) {
                updateEarphone(false, address, entity, EQUIPMENT_UPDATER);
            }
        });
    }

    /**
     * The name is copied only when non-empty, and product with colour only for a valid product id,
     * so a bare table entry does not wipe them; the OTA switch, the ignored version and the
     * location fields are always copied, empty values included.
     */
    private static final BiConsumer<EquipmentEntity, EarphoneStatus> EQUIPMENT_UPDATER = (record, status) -> {
        if (!TextUtils.isEmpty(record.getName())) {
            status.setName(record.getName());
        }
        if (ByteArrays.isValidProductId(record.getProductId())) {
            status.setProductId(record.getProductId());
            status.setColorId(record.getColorId());
        }
        status.setAutoOTASwitch(record.getAutoOTASwitch());
        status.setFirmwareVersionIgnored(record.getFirmwareVersionIgnored());
        status.setLocationAddress(record.getLocationAddress());
        status.setCountryName(record.getCountryName());
        status.setLocationLatitude(record.getLocationLatitude());
        status.setLocationLongitude(record.getLocationLongitude());
    };

    /** Battery report over SPP (left 1, right 2, box 3); parts the report does not list keep their level. */
    public void refreshStatus(BluetoothReceiveDTO<?> dto) {
        refreshInfo(dto, (info, status) -> {
            List<com.oplus.melody.btsdk.ota.BatteryInfo> batteryInfo = info.getBatteryInfo();
            int left = EarCapabilityUtils.getBatteryLevel(EarCapabilityUtils.DEVICE_LEFT, batteryInfo);
            int right = EarCapabilityUtils.getBatteryLevel(EarCapabilityUtils.DEVICE_RIGHT, batteryInfo);
            int box = EarCapabilityUtils.getBatteryLevel(EarCapabilityUtils.DEVICE_BOX, batteryInfo);
            // -1 marks a part the report does not list. Example: a report with left 80 and box 50
            // but no right entry leaves the stored right level as it was.
            if (left != -1) {
                status.setLeftBattery(left);
            }
            if (right != -1) {
                status.setRightBattery(right);
            }
            if (box != -1) {
                status.setBoxBattery(box);
            }
        });
    }

    /** Ear and box status the report carries (in ear / in box / cover), then the box-cover action. */
    public void refreshExtraStatus(BluetoothReceiveDTO<?> dto) {
        if (!(dto.getData() instanceof DeviceInfo)) {
            return;
        }
        DeviceInfo deviceInfo = (DeviceInfo) dto.getData();
        // An empty status list returns before either the record or the box-cover action is
        // touched.
        if (deviceInfo.getStatusInfo() == null || deviceInfo.getStatusInfo().isEmpty()) {
            return;
        }
        // The record is updated first, so EarphoneCallback kind 1 below reads the ear and box
        // states of this report.
        refreshInfo(dto, new MultiBiConsumer(this, dto, 3));
        EarphoneStatus status = earphoneStatusMap.get(deviceInfo.getDeviceAddress());
        if (status != null) {
            new EarphoneCallback(this, deviceInfo, 1).accept(status);
        }
    }

    /** Everything a full device-info report carries: identity, capabilities, switches, batteries, ear status. */
    public void refreshDeviceInfo(BluetoothReceiveDTO<?> dto) {
        refreshInfo(dto, (info, status) -> {
            if (!TextUtils.isEmpty(info.getDeviceName())) {
                status.setName(info.getDeviceName());
            }
            // A product id of 0 counts as absent; product, colour and type are only ever set
            // together.
            if (info.getProductId() != 0) {
                status.setProductId(ByteArrays.toIdString(info.getProductId()));
                status.setColorId(info.getColorId());
                status.setProductType(info.getProductType());
            }
            status.setSupportBindAccount(info.isSupportBindAccount());
            status.setSupportMultiDeviceConnect(info.getSupportMultiDeviceConnect());
            status.setSupportCustomEq(info.getSupportCustomEq());
            // An empty capability list keeps the stored one; a non-empty one is copied into a new
            // list before it is stored.
            if (info.getCapability() != null && !info.getCapability().isEmpty()) {
                status.setEarCapability(new ArrayList<>(info.getCapability()));
            }
            if (info.getAccountKey() != null) {
                status.setAccountKey(info.getAccountKey());
            }
            if (info.getFeatureSwitchInfo() != null) {
                // One callback takes every switch of the report in turn, each against the same
                // record.
                EarphoneCallback switches = new EarphoneCallback(this, status, 2);
                for (FeatureSwitchInfo featureSwitchInfo : info.getFeatureSwitchInfo()) {
                    switches.accept(featureSwitchInfo);
                }
            }
        });
        // Batteries and ear status run as their own refreshInfo passes after the identity pass,
        // each publishing separately when it changes the record.
        refreshStatus(dto);
        refreshExtraStatus(dto);
    }

    /** An event the earphone sent on its own: its report refreshes the whole record. */
    public void handleNotifyEvent(BluetoothReceiveDTO<?> dto) {
        Logger2.debug(TAG, "handleNotifyEvent 0x" + Integer.toHexString(dto.getEventId()));
        refreshDeviceInfo(dto);
    }

    /**
     * Marks the profile of an event (2 headset, 3 the earphone's own connection) active when it
     * connects and inactive when it goes down, so the newest connected earphone is the active one.
     */
    public void updateProfileState(DeviceInfo deviceInfo, int profile) {
        // Profile 2 reads the headset state; any other profile reads the device connection state.
        int state = profile == 2 ? deviceInfo.getDeviceHeadsetConnectState() : deviceInfo.getDeviceConnectState();
        updateEarphone(false, deviceInfo.getDeviceAddress(), state, (value, status) -> {
            // wasConnected comes from the stored state, which this consumer does not write, so
            // this must run before the new state is stored; otherwise a fresh connect looks like a
            // repeat and gets no order number.
            boolean wasConnected = profile == 2 ? status.getHeadsetConnectionState() == 2 : status.getConnectionState() == 2;
            if (value == 2 && !wasConnected) {
                // Example: with the sequence at 4, a connect sets headsetActive to 5, newer than
                // every earlier activation.
                int order = ACTIVE_SEQUENCE.incrementAndGet();
                status.setHeadsetActive(order);
            } else if (value != 2) {
                status.setHeadsetActive(0);
                if (profile != 2) {
                    status.setA2dpActive(0);
                }
            }
        });
    }

    /** The combined HFP/A2DP state after a profile event; a dropped A2DP link is no longer active. */
    public void updateProfiles(DeviceInfo deviceInfo) {
        String address = deviceInfo.getDeviceAddress();
        updateEarphone(false, address, deviceInfo, EarphoneStateConsumer.hfpOrA2dpUpdater);
        updateEarphone(false, address, deviceInfo.getDeviceA2dpConnectState(), (state, status) -> {
            // An A2DP link that is already active keeps its order number; only a newly active one
            // takes the next number.
            if (state == 2 && status.getA2dpActive() == 0) {
                status.setA2dpActive(ACTIVE_SEQUENCE.incrementAndGet());
            } else if (state != 2) {
                status.setA2dpActive(0);
            }
        });
    }

    /** Every connection report goes to the device-event stream, repeats included. */
    public void notifyConnectionChanged(int state, DeviceInfo deviceInfo) {
        EarphoneStatus status = earphoneStatusMap.get(deviceInfo.getDeviceAddress());
        // With no record the product id is null; the event carries the report's own name, not the
        // stored one.
        deviceEvent.updateValue(new DeviceEventDTO(deviceInfo.getDeviceAddress(), state,
                status != null ? status.getProductId() : null, deviceInfo.getDeviceName()));
    }

    /** Republishes the earphone list after a connection event. */
    public void refreshDeviceList(BluetoothReceiveDTO<?> dto) {
        if (dto != null && dto.getData() instanceof DeviceInfo) {
            // Creating the record first makes a newly seen earphone appear in the republished
            // list.
            resolveStatus(((DeviceInfo) dto.getData()).getDeviceAddress());
        }
        MelodyThreads.SerialExecutors.notifyExecutor.execute(this::refreshEarphoneList);
    }

    /** Reads the bonded devices again and marks the known ones bonded (EarphoneCallback kind 0). */
    public void refreshBondedDevice(BluetoothReceiveDTO<?> dto) {
        // The reason only labels the log lines of the callback.
        String reason = dto != null ? "event 0x" + Integer.toHexString(dto.getEventId()) : "refresh";
        // The bonded-device read runs on the serial executor; a failure of the read or of the
        // callback is only logged.
        CompletableFuture.supplyAsync(BondDevicesSupplier.BOND_DEVICES, MelodyThreads.SerialExecutors.serialExecutor)
                .thenAccept(new EarphoneCallback(this, reason, 0))
                .exceptionally(e -> {
                    Logger2.warn(TAG, "refreshBondDevices " + e);
                    return null;
                });
    }

    /**
     * The headset (HFP) profile of an earphone newly connected. An earphone without SPP sends no
     * connection event of its own, so its headset link is its connection; the name the system
     * knows is kept, and the address is published as the connected one.
     */
    public void onHeadsetConnected(Context ctx, String address, String name) {
        DeviceInfo deviceInfo = address != null ? deviceInfoCache.get(address) : null;
        Logger2.info(TAG, "onHeadsetConnected spp=" + (deviceInfo != null && deviceInfo.isSupportSpp()) + " " + Logger2.maskAddress(address));
        // An earphone with SPP reports its own connection, so its headset link does not set state
        // 2; with no cached report the earphone is treated as having no SPP.
        if (deviceInfo == null || !deviceInfo.isSupportSpp()) {
            updateConnectionState(address, 2);
        }
        if (!TextUtils.isEmpty(name)) {
            EarphoneStatus status = earphoneStatusMap.get(address);
            // A stored name wins; the system name is saved, through setDeviceName and bindDevice,
            // only for a record that has none.
            if (status != null && TextUtils.isEmpty(status.getName())) {
                saveDeviceName(ctx, address, name);
            }
        }
        // Posted whether or not the state changed, so observers of connectedAddress see every
        // headset connect.
        LiveDataExtensionsKt.postValueSafely(connectedAddress, address);
    }

    /** True when the bond of address was started from the discovery popup. */
    public boolean isDialogPaired(String address) {
        return address != null && dialogPairedAddresses.contains(address);
    }

    /** The earphone's link (reason names which) came up: a connect waiting for it is done. */
    public void onDeviceConnected(DeviceInfo deviceInfo, String reason) {
        // Completing the waiting future is all that happens here; with no future, no reconnect is
        // waiting and the event is only logged.
        CompletableFuture<DeviceInfo> future = connectFutures.get(deviceInfo.getDeviceAddress());
        Logger2.info(TAG, "onDeviceConnected " + reason + " pending=" + (future != null) + " " + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
        if (future != null) {
            future.complete(deviceInfo);
        }
    }

    /** The capability report of a connected earphone came: it is no longer waited for. */
    public void onCapabilityReady(DeviceInfo deviceInfo, String reason) {
        String address = deviceInfo.getDeviceAddress();
        // An address that was never waited for logs 0 ms.
        Long since = capabilityPending.remove(address);
        Logger2.info(TAG, reason + " waited " + (since != null ? SystemClock.elapsedRealtime() - since : 0) + "ms " + Logger2.maskAddress(address));
        // notify is true, so the record is published even when it was already marked ready.
        updateEarphone(true, address, Boolean.TRUE, (ready, status) -> status.setCapabilityReady(ready));
        LiveDataExtensionsKt.postValueSafely(connectedAddress, address);
    }

    public void onDeviceDisconnected(String address) {
        // Only keys that start with this address plus "_" match, so other earphones' commands
        // stay; cancel(false) ends each future without interrupting anything.
        setCommandFutures.entrySet().removeIf(entry -> {
            if (entry.getKey().startsWith(address + "_")) {
                entry.getValue().cancel(false);
                return true;
            }
            return false;
        });
        newlyConnected.remove(address);
        // The connection state itself is not written here; the record is only republished.
        notifyEarphoneChanged(address);
    }

    /** Called when Bluetooth turns off: every record is reset to disconnected. */
    public void resetState() {
        // The records are kept: each has its commands cancelled and is republished, and the two
        // shared live data are emptied afterwards.
        for (String address : earphoneStatusMap.keySet()) {
            onDeviceDisconnected(address);
        }
        activeEarphone.updateValue(null);
        connectedEarphone.updateValue(null);
        capabilityPending.clear();
    }

    public SentinelLiveData<NoiseReductionDTO> getNoiseResult(String address) {
        // One result live data per address, created on first request and never removed here.
        return noiseResults.computeIfAbsent(address, key -> new SentinelLiveData<>());
    }

    /**
     * Publishes the record of address on the notify executor. Notifications that were overtaken by
     * a newer one are skipped by EarphoneChangeNotifier.
     */
    public void notifyEarphoneChanged(String address) {
        if (address == null) {
            return;
        }
        NotifyVersion version = notifyVersions.computeIfAbsent(address, key -> new NotifyVersion());
        int sequence;
        synchronized (version) {
            // The increment happens under the version's lock, so two callers never take the same
            // number.
            sequence = ++version.requested;
        }
        MelodyThreads.SerialExecutors.notifyExecutor.execute(new EarphoneChangeNotifier(this, version, sequence, address));
        // The list refresh is queued after the notifier on the same executor, so it comes after
        // the record's publish.
        MelodyThreads.SerialExecutors.notifyExecutor.execute(this::refreshEarphoneList);
    }

    /**
     * Built afresh on each call from every record, in the map's iteration order.
     */
    public List<EarphoneDTO> getEarphoneList() {
        return earphoneStatusMap.values().stream().map(EarphoneStatus::toEarphoneDTO).collect(Collectors.toList());
    }

    private void refreshEarphoneList() {
        List<EarphoneDTO> list = getEarphoneList();
        earphoneList.updateValue(list);
        // connectedEarphone gets the first connected entry in the map's iteration order, or null
        // when no record is at state 2.
        List<EarphoneDTO> connected = list.stream().filter(dto -> dto.getConnectionState() == 2).collect(Collectors.toList());
        connectedEarphone.updateValue(connected.isEmpty() ? null : connected.get(0));
        String last = lastAddress;
        EarphoneDTO fallback = last != null ? getEarphoneDTO(last) : null;
        // The active earphone wins; with none, the last connected address stands in.
        EarphoneDTO current = activeEarphone.getValue() != null ? activeEarphone.getValue() : fallback;
        EarphoneDTO published = defaultEarphone.getValue();
        // Its observer (ConnectedPopupObserver) takes each value for a connection: only another
        // earphone or another connection state is published, not every change of the record.
        if (current == null || published == null || !TextUtils.equals(current.getMacAddress(), published.getMacAddress())
                || current.getConnectionState() != published.getConnectionState()) {
            // Example: with A at state 2 published and A at state 2 current after a new battery
            // level, nothing is published; A at state 0, or B, is published. A null on either side
            // always publishes.
            defaultEarphone.updateValue(current);
        }
    }

    /**
     * Sends one command through supplier and keeps its future for the earphone's answer. A second
     * command with the same key cancels the first one's future.
     */
    @SuppressWarnings("unchecked")
    private CompletableFuture<SetCommandDTO> sendCommand(String address, int command, Supplier<Object> supplier) {
        // An invalid address fails at once and the supplier never runs, so no intent is sent and
        // no future is stored.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return FutureWrapper.failedFuture(app.livedata.MelodyException.create("invalid address"));
        }
        CompletableFuture<SetCommandDTO> future = (CompletableFuture<SetCommandDTO>) supplier.get();
        CompletableFuture<SetCommandDTO> old = setCommandFutures.put(buildCommandKey(address, command), future);
        // The identity check keeps a supplier that returns the stored future again from cancelling
        // it.
        if (old != null && old != future) {
            old.cancel(false);
        }
        return future;
    }

    private CompletableFuture<SetCommandDTO> sendAddressCommand(String address, int command, Bundle extras) {
        return sendCommand(address, command, () -> {
            // param_address is put before the extras, so an extras entry with that key would
            // replace it.
            Intent intent = BtsdkUtils.newServiceIntent(context, command);
            intent.putExtra("param_address", address);
            if (extras != null) {
                intent.putExtras(extras);
            }
            BtsdkUtils.sendServiceIntent(context, intent);
            // This 5 s FutureWrapper is the future the answer or the timeout completes;
            // sendCommand stores it under this command's key.
            return new FutureWrapper<SetCommandDTO>(5L, TimeUnit.SECONDS);
        });
    }

    /**
     * All feature switches of one address share one key, so a second switch of any feature, sent
     * before the first is answered, cancels the first one's future.
     */
    private CompletableFuture<SetCommandDTO> sendFeature(String address, int feature, boolean enabled, boolean silent) {
        // Every feature switch is answered under its code, 4116 (set 1024).
        return sendCommand(address, BtsdkUtils.CODE_FEATURE_STATUS, new SetDeviceFlagsTask(address, feature, enabled, silent));
    }

    /** BluetoothDevice.connect()/disconnect() are hidden; they are called by reflection. */
    private boolean invokeDevice(String address, String method) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // getMethod finds the public no-argument method by name; a missing method or a refused
            // call is logged and gives false.
            Method m = BluetoothDevice.class.getMethod(method);
            Object result = m.invoke(device);
            // Any non-Integer return, null included, counts as success; an Integer counts only
            // when it is 0.
            return !(result instanceof Integer) || (Integer) result == 0;
        } catch (ReflectiveOperationException | SecurityException e) {
            Logger2.warn(TAG, method + " failed: " + e);
            return false;
        }
    }

    // ---- queries --------------------------------------------------------------------------------

    @Override
    public EarphoneDTO getEarphoneByAddress(String address) {
        return getEarphoneDTO(address);
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> observeEarphone(String address) {
        // The live data is created on first request and seeded with the current record only while
        // it holds no value, so a later observer does not reset what was already published.
        SentinelLiveData<EarphoneDTO> data = earphoneDataMap.computeIfAbsent(address, key -> new SentinelLiveData<>());
        EarphoneDTO current = getEarphoneDTO(address);
        if (current != null && data.getValue() == null) {
            data.updateValue(current);
        }
        return data;
    }

    @Override
    public EarphoneDTO getLastEarphone() {
        String last = lastAddress;
        return last != null ? getEarphoneDTO(last) : null;
    }

    @Override
    public EarphoneDTO getCurrentEarphone() {
        return activeEarphone.getValue();
    }

    @Override
    public EarphoneDTO getDefaultEarphone() {
        EarphoneDTO active = activeEarphone.getValue();
        // Falls back to the last connected earphone when none is active; with neither, the result
        // is null.
        return active != null ? active : getLastEarphone();
    }

    @Override
    public ScannedDeviceDTO getEarphoneConfig(String address) {
        // Only devices kept by checkDevice are found; a null address gives null.
        return address == null ? null : scannedDevices.get(address);
    }

    @Override
    public Map<String, EquipmentEntity> getDeviceStates() {
        // Each entity is built fresh from the record, not read from the table, and carries only
        // address, name, product and colour.
        Map<String, EquipmentEntity> result = new HashMap<>();
        for (EarphoneStatus status : earphoneStatusMap.values()) {
            EquipmentEntity entity = new EquipmentEntity();
            entity.setMacAddress(status.getMacAddress());
            entity.setName(status.getName());
            entity.setProductId(status.getProductId());
            entity.setColorId(status.getColorId());
            result.put(status.getMacAddress(), entity);
        }
        return result;
    }

    @Override
    public List<String> getDeviceAddresses() {
        // A copy of the keys, so callers can iterate while records are added or removed.
        return new ArrayList<>(earphoneStatusMap.keySet());
    }

    @Override
    public boolean isDeviceSupported(String address) {
        EarphoneStatus status = address == null ? null : earphoneStatusMap.get(address);
        // An earphone counts as supported once any product id is stored for it.
        return status != null && !TextUtils.isEmpty(status.getProductId());
    }

    @Override
    public boolean hasFeature(String address, int feature) {
        EarphoneStatus status = address == null ? null : earphoneStatusMap.get(address);
        // feature is matched against the capability list of the last full device-info report; with
        // no such report the answer is false.
        return status != null && status.getEarCapability() != null && status.getEarCapability().contains(feature);
    }

    @Override
    public boolean isDeviceConnected(String address) {
        EarphoneStatus status = address == null ? null : earphoneStatusMap.get(address);
        return status != null && status.getConnectionState() == 2;
    }

    @Override
    public boolean isDeviceBonded(String address) {
        EarphoneStatus status = address == null ? null : earphoneStatusMap.get(address);
        // Read from the record, not from the adapter as the client implementation does.
        return status != null && status.isDeviceBonded();
    }

    @Override
    public boolean isServiceReady() {
        return serviceReady;
    }

    @Override
    public BoxCoverActionDTO getBoxCoverAction() {
        return boxCoverAction.getValue();
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> observeConnectedEarphone() {
        return connectedEarphone;
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> observeCurrentEarphone() {
        return activeEarphone;
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> observeActiveEarphone() {
        return activeEarphone;
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> observeDefaultEarphone() {
        return defaultEarphone;
    }

    @Override
    public EarphoneLiveData<EarphoneDTO> subscribeEarphoneState() {
        return connectedEarphone;
    }

    @Override
    public EarphoneLiveData<List<EarphoneDTO>> observeEarphoneList() {
        return earphoneList;
    }

    @Override
    public EarphoneLiveData<List<EarphoneListItem>> observeDeviceList() {
        return compactnessLiveData;
    }

    @Override
    public EarphoneLiveData<BoxCoverActionDTO> observeBoxCoverAction() {
        return boxCoverAction;
    }

    @Override
    public EarphoneLiveData<Integer> observeBoxStatus() {
        // The Bluetooth adapter state (10 off, 13 turning off) the pages close on.
        return bluetoothState;
    }

    @Override
    public EarphoneLiveData<DeviceEventDTO> observeDeviceEvent() {
        return deviceEvent;
    }

    @Override
    public EarphoneLiveData<NoiseReductionDTO> observeDeviceStatus(String address) {
        return getNoiseResult(address);
    }

    @Override
    public CompletableFuture<NoiseReductionDTO> requestDeviceStatus(String address) {
        // The same future is kept in noiseExistFuture for the answer and returned; it ends after 5
        // s if no answer comes.
        CompletableFuture<NoiseReductionDTO> future = new FutureWrapper<>(5L, TimeUnit.SECONDS);
        noiseExistFuture = future;
        Intent intent = BtsdkUtils.newServiceIntent(context, 4119);
        intent.putExtra("param_address", address);
        BtsdkUtils.sendServiceIntent(context, intent);
        return future;
    }

    @Override
    public CompletableFuture<String> queryDeviceInfo(String address, String key) {
        DeviceInfo info = address == null ? null : deviceInfoCache.get(address);
        if (info == null) {
            return CompletableFuture.completedFuture(null);
        }
        // The cached report is turned into JSON and back into a map, so key is the report's JSON
        // field name; a missing report or key gives a future completed with null.
        Map<?, ?> map = JsonUtils.fromJson(JsonUtils.toJson(info), Map.class);
        Object value = map != null ? map.get(key) : null;
        return CompletableFuture.completedFuture(value != null ? String.valueOf(value) : null);
    }

    @Override
    public CompletableFuture<List<EarToneDTO>> getEarTonesAsync(String address) {
        EarphoneDTO earphone = getEarphoneDTO(address);
        List<EarToneDTO> tones = earphone != null ? earphone.getEarTone() : null;
        // Read from the record at once; an unknown address or a record with no tones gives an
        // empty list.
        return CompletableFuture.completedFuture(tones != null ? tones : Collections.emptyList());
    }

    // ---- commands -------------------------------------------------------------------------------

    @Override
    public CompletableFuture<SetCommandDTO> setFunctionEnabled(String address, int type, boolean enabled) {
        return sendFeature(address, type, enabled, false);
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceModeAsync(String address, int mode, boolean enabled) {
        return sendFeature(address, mode, enabled, false);
    }

    @Override
    public CompletableFuture<SetCommandDTO> setGameModeMainEnable(String address, int type, boolean first, boolean second) {
        // first is the enable flag, and second goes on as sendFeature's silent flag.
        return sendFeature(address, type, first, second);
    }

    @Override
    public CompletableFuture<SetCommandDTO> setFindMode(String address, boolean enabled) {
        // SetDeviceBooleanTask sends the find-mode code (4109); the future is kept under it.
        return sendCommand(address, BtsdkUtils.CODE_FIND_MODE, new SetDeviceBooleanTask(address, enabled));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceTwoValues(String address, int first, int second) {
        // Callers pass (modeType, protocolIndex); the earphone takes the protocol index, which
        // is also what it reports back as the current mode.
        return sendCommand(address, 4110, new NoiseModeSupplier(address, second, 1));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceIntPairAsync(String address, int first, int second) {
        // The future waits under 4170.
        return sendCommand(address, 4170, new SetGameStatusTask(address, first, second));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceTwoIntsAsync(String address, int first, int second) {
        Bundle extras = new Bundle();
        extras.putInt("param_type", first);
        extras.putInt("param_value", second);
        // The extras keys param_type and param_value carry first and second; 4176 is both the
        // intent code and the future's key.
        return sendAddressCommand(address, 4176, extras);
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceThreeParams(String address, int first, int second, int third) {
        // Kind 1 of AudioParamSupplier, answered under 4162; setDeviceFourParams uses kind 0 under
        // 4160.
        return sendCommand(address, 4162, new AudioParamSupplier(address, first, second, third, 1));
    }

    /** The codec of the high-resolution audio page (HighAudioDetailFragment): type, hi-res switch, capability. */
    @Override
    public CompletableFuture<SetCommandDTO> setDeviceFourParams(String address, int first, int second, int third) {
        return sendCommand(address, 4160, new AudioParamSupplier(address, first, second, third, 0));
    }

    /** The spatial audio (ZendeDex) type the spatial page shows (SpatialTypeObserver): 4164. */
    @Override
    public CompletableFuture<SetCommandDTO> setDeviceIntProperty(String address, int value) {
        return sendCommand(address, 4164, new NoiseModeSupplier(address, value, 2));
    }

    /** The headset spatial type picked on the spatial page (HeadsetZendeDexNewSource): 4138. */
    @Override
    public CompletableFuture<SetCommandDTO> setDeviceStatusAsync(String address, int value) {
        return sendCommand(address, 4138, new DeviceCommandSupplier(address, value, 0));
    }

    /** The equalizer mode type picked in CustomEqFragment: 4111 with an EqualizerModeInfo. */
    @Override
    public CompletableFuture<SetCommandDTO> setDeviceValueAsync(String address, int value) {
        return sendCommand(address, 4111, new EarphoneCommandTask(value, address));
    }

    @Override
    public CompletableFuture<SetCommandDTO> syncDeviceStatus(String address, int value) {
        return sendCommand(address, 4123, new NoiseModeSupplier(address, value, 0));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceOptionAsync(String address, int value) {
        // syncDeviceStatus and this call both wait under 4123, so either one cancels the other's
        // pending future.
        return sendCommand(address, 4123, new DeviceCommandSupplier(address, value, 1));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceByteValue(String address, byte value) {
        // The byte goes to SetDialogRecoveryTimeTask unchanged; the future waits under 4133.
        return sendCommand(address, 4133, new SetDialogRecoveryTimeTask(address, value));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceRemark(String address, int type, String remark) {
        // Type and remark go to SetAccountKeyTask; the answer comes under 4166.
        return sendCommand(address, 4166, new SetAccountKeyTask(address, type, remark));
    }

    /** Guide mode: no id in the code names it, and 34 is the neck monitor's; 41 is one that no switch uses. */
    @Override
    public CompletableFuture<SetCommandDTO> setWelleVelMode(String address, boolean enabled) {
        return sendFeature(address, 41, enabled, false);
    }

    @Override
    public CompletableFuture<SetCommandDTO> setSppConnection(String address, boolean enabled) {
        // The record is marked 2 or 0 and published before the link call; no command future is
        // kept, and the returned future is already completed with null.
        updateEarphone(true, address, enabled ? 2 : 0, (state, status) -> status.setSppOverGattConnectionState(state));
        HeadsetCommandManager.InstanceHolder.INSTANCE.directConnectSpp(address, enabled);
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<SetCommandDTO> setDeviceAutoConnect(String address, boolean enabled) {
        // The SPP-over-GATT state report completes it (app.discovery.DispatchRunnable kind 3).
        return sendCommand(address, HeadsetCommandService.CMD_SET_BLUETOOTH_ENABLED, () -> {
            HeadsetCommandManager.InstanceHolder.INSTANCE.directConnectSpp(address, enabled);
            // The future waits under the CMD_SET_BLUETOOTH_ENABLED key until the state report or
            // the 5 s timeout.
            return new FutureWrapper<SetCommandDTO>(5L, TimeUnit.SECONDS);
        });
    }

    @Override
    public CompletableFuture<SetCommandDTO> startTelraLor(String address) {
        // Shares key 4115 with refreshDevice, so either one cancels the other's pending future.
        return sendCommand(address, 4115, new AddressCommandSupplier(address, 0));
    }

    @Override
    public CompletableFuture<SetCommandDTO> uploadToneFileAsync(String address, ToneFileVerifyInformationDTO info) {
        Bundle extras = new Bundle();
        extras.putString("param_tone_file_vertify", JsonUtils.toJson(info));
        return sendAddressCommand(address, 4159, extras);
    }

    @Override
    public void setNoiseReductionInfo(Context ctx, String address, NoiseReductionInfoDTO info) {
        Bundle extras = new Bundle();
        // Packed by position: type, action, level, then the supported noise-reduction mode.
        extras.putIntArray("param_noise_reduction_info", new int[]{info.getType(), info.getAction(), info.getLevel(), info.getSupportNoiseReductionMode()});
        sendAddressCommand(address, HeadsetCommandService.CMD_SET_NOISE_REDUCTION_INFO, extras);
    }

    @Override
    public void setKeyFunctions(Context ctx, String address, int type, List<KeyFunctionInfoDTO> keyFunctions) {
        // ResultMapper.E: the first commit's mapping of a KeyFunctionInfoDTO to the protocol's KeyFunctionInfo.
        Bundle extras = new Bundle();
        // The mapped list is collected into an ArrayList because putSerializable needs a
        // Serializable value.
        extras.putSerializable("param_key_function_list", (ArrayList) keyFunctions.stream().map(ResultMapper.E).collect(Collectors.toCollection(ArrayList::new)));
        sendAddressCommand(address, HeadsetCommandService.CMD_SET_KEY_FUNCTIONS, extras);
    }

    @Override
    public void setDeviceSetting(String address, int value) {
        // No future is returned; the one sendAddressCommand keeps under 4130 only waits for the
        // answer or the timeout.
        sendAddressCommand(address, 4130, singleInt("param_noise_action", value));
    }

    @Override
    public void setDeviceParameter(String address, int value) {
        // The game sound type goes as param_game_sound_type under 4173.
        sendAddressCommand(address, 4173, singleInt("param_game_sound_type", value));
    }

    @Override
    public void setDeviceFlag(String address, boolean enabled) {
        // Feature 6 is sent with silent set; its future takes the shared feature key and is not
        // returned.
        sendFeature(address, 6, enabled, true);
    }

    @Override
    public void setDeviceEnabled(String address, boolean enabled) {
        // A null address applies to every known earphone.
        List<String> targets = address != null ? Collections.singletonList(address) : getDeviceAddresses();
        for (String target : targets) {
            // Every target is published whether or not it changed; an invalid address is skipped
            // by resolveStatus.
            updateEarphone(true, target, enabled, (value, status) -> status.setCapabilityReady(value));
        }
    }

    @Override
    public void setDeviceTimestamp(String address, long timestamp) {
        // resolveStatus may create a record for a new valid address, and then the location saved
        // is whatever a new record holds.
        EarphoneStatus status = resolveStatus(address);
        if (status != null) {
            locationRepository.saveLocation(address, status.getLocationLatitude(), status.getLocationLongitude(), status.getLocationAddress(), status.getCountryName(), timestamp);
        }
    }

    @Override
    public void setDeviceName(Context ctx, String address, String name) {
        // Published even when the name stays the same.
        updateEarphone(true, address, name, (value, status) -> status.setName(value));
        // The earphone's record is saved under the new name (a connected earphone gets its record here).
        bindDevice(ctx, address);
    }

    public void saveDeviceName(Context ctx, String address, String name) {
        setDeviceName(ctx, address, name);
    }

    @Override
    public void updateDeviceAlias(Context ctx, String address, String alias) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            try {
                // The system alias is set first; a refused call is logged, and the name is still
                // stored below.
                adapter.getRemoteDevice(address).setAlias(alias);
            } catch (SecurityException e) {
                Logger2.warn(TAG, "setAlias failed: " + e);
            }
        }
        setDeviceName(ctx, address, alias);
    }

    @Override
    public void saveEarTone(String address, String first, String second, int value) {
        // Only value reaches the record, as its equalizer type; first and second are not used
        // here.
        updateEarphone(true, address, value, (v, status) -> status.setEqType(v));
    }

    @Override
    public void saveEarToneSetting(String address, String first, String second, int value) {
        saveEarTone(address, first, second, value);
    }

    @Override
    public void bindDevice(Context ctx, String address) {
        EarphoneStatus status = resolveStatus(address);
        if (status != null && equipmentDao != null) {
            EquipmentEntity entity = new EquipmentEntity();
            entity.setMacAddress(address);
            entity.setName(status.getName());
            entity.setProductId(status.getProductId());
            entity.setColorId(status.getColorId());
            // The entity is a snapshot of the record at this moment, and DispatchTask kind 6 runs
            // it on the serial executor; a missing DAO or an invalid address writes nothing.
            MelodyThreads.SerialExecutors.serialExecutor.execute(new DispatchTask(this, entity, 6));
        }
    }

    @Override
    public void unbindDevice(String address) {
        removeDeviceRecord(address);
    }

    @Override
    public void initDevice(Context ctx, String address) {
        resolveStatus(address);
        // resolveStatus creates the record before the version request is sent.
        requestDeviceVersion(address);
    }

    @Override
    public void initDeviceState(Context ctx, String address, String productId) {
        updateEarphone(false, address, productId, (value, status) -> {
            // A stored product id is never replaced; the given one only fills an empty record.
            if (TextUtils.isEmpty(status.getProductId())) {
                status.setProductId(value);
            }
        });
    }

    @Override
    public void requestDeviceVersion(String address) {
        // A null extras sends the intent with the address alone.
        sendAddressCommand(address, 4118, null);
    }

    @Override
    public void refreshDevice(String address) {
        sendAddressCommand(address, 4115, null);
    }

    @Override
    public void refreshEarphone(String address) {
        notifyEarphoneChanged(address);
    }

    @Override
    public void reconnect(String address) {
        // A new connect: the failure (5) of the last one no longer holds, so a failure of this one is a change.
        EarphoneStatus status = earphoneStatusMap.get(address);
        // Example: a record at 5 moves to 3 first, so a second failure back to 5 counts as a
        // change and is published.
        if (status != null && status.getConnectionState() == 5) {
            updateConnectionState(address, 3);
        }
        if (invokeDevice(address, "connect")) {
            // Only a successful connect call registers a future; computeIfAbsent keeps the first
            // one when reconnect repeats before the link comes up.
            connectFutures.computeIfAbsent(address, key -> {
                CompletableFuture<DeviceInfo> future = new CompletableFuture<>();
                future.whenComplete(new DiscoveryCompletionConsumer(this, key, "reconnect", 1));
                return future;
            });
        }
    }

    @Override
    public void disconnect(String address) {
        invokeDevice(address, "disconnect");
    }

    @Override
    public void forceDisconnect(String address) {
        // The address is marked before the call and unmarked again when the call fails.
        pendingDisconnects.add(address);
        if (!invokeDevice(address, "disconnect")) {
            pendingDisconnects.remove(address);
        }
    }

    @Override
    public void onCompactDialogConfirmed(String address) {
        startTelraLor(address);
    }

    @Override
    public void removeDeviceRecord(String address) {
        if (equipmentDao != null && address != null) {
            EquipmentEntity entity = new EquipmentEntity();
            entity.setMacAddress(address);
            MelodyThreads.SerialExecutors.serialExecutor.execute(() -> equipmentDao.delete(Collections.singletonList(entity)));
        }
    }

    @Override
    public void removeEarphone(String address) {
        // The hearing page calls it when it opens, for the earphone it shows: a connected earphone
        // keeps its record (a later report would make it again without its connection).
        if (isDeviceConnected(address)) {
            return;
        }
        // The table delete is queued before the in-memory record is cleared.
        removeDeviceRecord(address);
        clearDeviceCache(address);
    }

    @Override
    public void clearDeviceCache(String address) {
        if (address == null) {
            return;
        }
        // Record, cached report, scan entry and popup mark are removed first; onDeviceDisconnected
        // then cancels the address's commands and republishes it.
        earphoneStatusMap.remove(address);
        deviceInfoCache.remove(address);
        scannedDevices.remove(address);
        dialogPairedAddresses.remove(address);
        onDeviceDisconnected(address);
    }

    @Override
    public void clearCache() {
        // Records and their live data stay; only cached reports and scan results are dropped.
        deviceInfoCache.clear();
        scannedDevices.clear();
    }

    @Override
    public void resetAllDevices() {
        // resetState runs first, while the records still exist, so each one is republished before
        // the map is emptied.
        resetState();
        earphoneStatusMap.clear();
    }

    /** FirmwareUpgradeFragment calls it to read the firmware versions (its log: requestDeviceVersion): 4118. */
    @Override
    public void cancelDeviceTask(String address) {
        requestDeviceVersion(address);
    }

    @Override
    public void pauseDeviceTask(String address) {
        // The four upgrade steps differ only in param_upgrade_type (start 1, pause 2, resume 3,
        // finish 4); they share key 4106, so each newer step cancels the older step's pending
        // future.
        sendAddressCommand(address, 4106, singleInt("param_upgrade_type", 2));
    }

    @Override
    public void resumeDeviceTask(String address) {
        sendAddressCommand(address, 4106, singleInt("param_upgrade_type", 3));
    }

    @Override
    public void startDeviceTask(String address) {
        sendAddressCommand(address, 4106, singleInt("param_upgrade_type", 1));
    }

    @Override
    public void finishDeviceTask(String address) {
        sendAddressCommand(address, 4106, singleInt("param_upgrade_type", 4));
    }

    @Override
    public void startDeviceScan() {
        // A new scan starts from an empty list of scanned devices.
        scannedDevices.clear();
    }

    @Override
    public void stopDeviceScan(String address) {
        if (address != null) {
            scannedDevices.remove(address);
        }
    }

    @Override
    public void onServiceStart() {
        serviceReady = true;
    }

    @Override
    public void onServiceStop() {
        serviceReady = false;
        // Stopping also cancels all pending commands and clears the active and connected earphone.
        resetState();
    }

    private static Bundle singleInt(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    // ---- Messenger requests of EarphoneRepositoryClientImpl --------------------------------------

    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        String address = data != null ? data.getString("macAddress") : null;
        MessengerServerHelper helper = MessengerServerHelper.INSTANCE;
        switch (message.what) {
            // Codes 3001–3009 and 3037 bind a listener to a live data instead of answering once.
            case 3001: return helper.startListen(message, observeEarphoneList());
            case 3002: return helper.startListen(message, observeDeviceList());
            case 3003: return helper.startListen(message, observeActiveEarphone());
            case 3004: return helper.startListen(message, observeConnectedEarphone());
            case 3005: return helper.startListen(message, observeDefaultEarphone());
            case 3006: return helper.startListen(message, observeBoxCoverAction());
            case 3007: return helper.startListen(message, observeBoxStatus());
            case 3008: return helper.startListen(message, observeDeviceEvent());
            case 3009: return helper.startListen(message, observeDeviceStatus(address));
            case 3037: return helper.startListen(message, observeEarphone(address));
            default:
                // Example: 3014 and 3063 go to command, while 3060–3062 and anything from 3074 up
                // return false; 3031–3033 also take this path.
                if ((message.what >= 3010 && message.what < 3060) || (message.what > 3062 && message.what < 3074)) {
                    return helper.complete(message, command(message.what, address, data));
                }
                return false;
        }
    }

    /** Runs one client command; the argument keys are those EarphoneRepositoryClientImpl writes. */
    private CompletableFuture<?> command(int what, String address, Bundle data) {
        // A key the client did not write reads as 0 or false.
        int arg1 = data.getInt("arg1");
        int arg2 = data.getInt("arg2");
        int arg3 = data.getInt("arg3");
        boolean flag1 = data.getBoolean("flag1");
        boolean flag2 = data.getBoolean("flag2");
        switch (what) {
            case 3010: return setFunctionEnabled(address, arg1, flag1);
            case 3011: return setDeviceModeAsync(address, arg1, flag1);
            case 3012: return setGameModeMainEnable(address, arg1, flag1, flag2);
            case 3013: return setFindMode(address, flag1);
            case 3014: return setDeviceTwoValues(address, arg1, arg2);
            case 3015: return setDeviceIntPairAsync(address, arg1, arg2);
            case 3016: return setDeviceTwoIntsAsync(address, arg1, arg2);
            case 3017: return setDeviceThreeParams(address, arg1, arg2, arg3);
            case 3018: return setDeviceFourParams(address, arg1, arg2, arg3);
            case 3019: return setDeviceIntProperty(address, arg1);
            case 3020: return setDeviceStatusAsync(address, arg1);
            case 3021: return setDeviceValueAsync(address, arg1);
            case 3022: return syncDeviceStatus(address, arg1);
            case 3023: return setDeviceOptionAsync(address, arg1);
            case 3024: return setDeviceByteValue(address, (byte) arg1);
            case 3025: return setDeviceRemark(address, arg1, data.getString("arg4"));
            case 3026: return setWelleVelMode(address, flag1);
            case 3027: return setSppConnection(address, flag1);
            case 3028: return setDeviceAutoConnect(address, flag1);
            case 3029: return startTelraLor(address);
            case 3030: return uploadToneFileAsync(address, JsonUtils.fromJson(data.getString("arg4"), ToneFileVerifyInformationDTO.class));
            case 3031: return requestDeviceStatus(address);
            case 3032: return getEarTonesAsync(address);
            case 3033: return queryDeviceInfo(address, data.getString("arg4"));
            default:
                // The void calls complete at once with null, before any work they queued has run.
                return CompletableFuture.completedFuture(runVoid(what, address, data, arg1, flag1));
        }
    }

    /** Void client calls; the reply carries no value. */
    private Object runVoid(int what, String address, Bundle data, int arg1, boolean flag1) {
        String text = data.getString("arg4");
        switch (what) {
            case 3034: setDeviceSetting(address, arg1); break;
            case 3035: setDeviceParameter(address, arg1); break;
            case 3036: setDeviceFlag(address, flag1); break;
            case 3038: setDeviceEnabled(address, flag1); break;
            case 3039: setDeviceTimestamp(address, data.getLong("arg5")); break;
            case 3040: setDeviceName(context, address, text); break;
            case 3041: updateDeviceAlias(context, address, text); break;
            case 3042: saveEarTone(address, text, data.getString("arg6"), arg1); break;
            case 3043: saveEarToneSetting(address, text, data.getString("arg6"), arg1); break;
            case 3044: bindDevice(context, address); break;
            case 3045: unbindDevice(address); break;
            case 3046: initDevice(context, address); break;
            case 3047: initDeviceState(context, address, text); break;
            case 3048: requestDeviceVersion(address); break;
            case 3049: refreshDevice(address); break;
            case 3050: refreshEarphone(address); break;
            case 3051: reconnect(address); break;
            case 3052: disconnect(address); break;
            case 3053: forceDisconnect(address); break;
            case 3054: onCompactDialogConfirmed(address); break;
            case 3055: removeDeviceRecord(address); break;
            case 3056: removeEarphone(address); break;
            case 3057: clearDeviceCache(address); break;
            case 3058: clearCache(); break;
            case 3059: resetAllDevices(); break;
            case 3063: cancelDeviceTask(address); break;
            case 3065: pauseDeviceTask(address); break;
            case 3066: resumeDeviceTask(address); break;
            case 3068: startDeviceTask(address); break;
            case 3069: finishDeviceTask(address); break;
            case 3070: startDeviceScan(); break;
            case 3071: stopDeviceScan(address); break;
            case 3072: setNoiseReductionInfo(context, address, JsonUtils.fromJson(text, NoiseReductionInfoDTO.class)); break;
            case 3073: setKeyFunctions(context, address, arg1, JsonUtils.fromJsonOfType(text, KEY_FUNCTION_LIST)); break;
            // Codes inside the accepted range with no case here, such as 3064 and 3067, are only
            // logged.
            default: Logger2.warn(TAG, "unknown request " + what); break;
        }
        return null;
    }

    /**
     * A scanned earphone is kept for the discovery notice when its product is in the whitelist and
     * it is near enough for that product (checkDeviceConfig); otherwise it is dropped from the
     * scanned devices. A kept earphone the repository does not know yet gets a record with its
     * advertised name, product and colour.
     */
    @Override
    public boolean checkDevice(ble.rssi.EarphoneDevice device, float rssi) {
        if (device == null || device.getAddress() == null) {
            return false;
        }
        diagnosis.ProductConfig config = app.zaldario.WhitelistRepository.getInstance().getWhitelistByKey(device.getProductId(), device.getName());
        // checkDeviceConfig is false for a null config, so config is non-null inside the consumer
        // below.
        if (!checkDeviceConfig(device, config, rssi)) {
            scannedDevices.remove(device.getAddress());
            return false;
        }
        // The scan entry is reused for the address; each scan overwrites its name and sets both
        // signal fields to the raw value.
        ScannedDeviceDTO scanned = scannedDevices.computeIfAbsent(device.getAddress(), a -> new ScannedDeviceDTO());
        scanned.address = device.getAddress();
        scanned.deviceName = device.getName();
        scanned.rssi = rssi;
        scanned.adjustRssi = rssi;
        // The discovery popup lists the repository's earphones: a new one gets its record from the scan.
        updateEarphone(false, device.getAddress(), device, (scan, status) -> {
            // Only a record with no name takes the scan's name, product and colour; a known
            // earphone keeps its own.
            if (TextUtils.isEmpty(status.getName())) {
                status.setName(scan.getName());
                status.setProductId(config.getId());
                status.setColorId(scan.getColor());
            }
        });
        return true;
    }

    /** A product's minRssi is the weakest signal that still counts as near; 0 sets no limit. */
    @Override
    public boolean checkDeviceConfig(ble.rssi.EarphoneDevice device, diagnosis.ProductConfig config, float rssi) {
        // Example: with minRssi -70, a signal of -65 passes and -80 fails.
        return device != null && config != null && (config.getMinRssi() == 0 || rssi >= config.getMinRssi());
    }

    @Override
    public java.util.Collection<ScannedDeviceDTO> getDiscoveredDevices() {
        // The map's live values view, so it changes as scans add or drop devices.
        return scannedDevices.values();
    }

    /**
     * Gson type of the key-function list that runVoid parses from arg4 for code 3073.
     */
    public static final java.lang.reflect.Type KEY_FUNCTION_LIST = new com.google.gson.reflect.TypeToken<List<KeyFunctionInfoDTO>>() {
    }.getType();
}
