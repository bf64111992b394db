/*
 * Runs one of many small deferred jobs, chosen by an integer type code, so that a single Runnable
 * class can carry work for live data, a database layer, Bluetooth repositories, device cards,
 * capsule display and UI items. Each instance holds a target and a payload whose runtime classes
 * depend on taskType, and run casts both and does the work inline on whatever thread executes it.
 * Some branches create further instances. Type 15 submits a type 16 task to the common
 * ForkJoinPool, and type 13 queues a fresh type 13 task on the agent while its service is unbound.
 * Any taskType not matched by cases 0 to 28 falls to the default branch.
 */
package app.dispatch;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;


import com.coloros.oppopods.R;
import com.oplus.melody.alive.component.health.module.CallbackConsumer;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.model.db.AddressGroupingConsumer;
import com.oplus.melody.model.db.BaseDao;
import com.oplus.melody.model.db.DeviceAddressCrypto;
import com.oplus.melody.model.db.EquipmentEntity;
import com.oplus.melody.model.db.HearingEnhancementEncryptDao;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.ConversionFunction;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.ZalleDorUpdater;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.ui.component.control.guide.GuideConstants;
import com.oplus.melody.ui.component.control.guide.ObveToStatusLogger;
import com.oplus.melody.ui.component.detail.DetailMainActivity;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;
import com.oplus.melody.ui.component.detail.collectlogs.CollectLogsItem;
import com.oplus.melody.ui.component.detail.fitdetection.FitDetectionItem;
import com.oplus.melody.ui.component.detail.hearingenhancement.HearingEnhancementItem;
import com.oplus.melody.ui.component.detail.voiceassist.VoiceAssistItem;
import com.oplus.mydevices.sdk.device.BatteryInfo;
import com.oplus.mydevices.sdk.device.BatteryType;
import com.oplus.mydevices.sdk.device.DeviceInfo;
import com.oplus.mydevices.sdk.device.UseState;
import com.oplus.mydevices.sdk.linkage.CapsuleType;

import config.FontScaleConfig;
import app.wellevel.WelleVelViewModel;
import app.bluetooth.service.BluetoothServiceBase;
import app.devicecard.DeviceAliasCache;
import app.devicecard.DeviceCardInfo;
import app.devicecard.DeviceCardReceiver;
import app.devicecard.EarDeviceCardRepositoryImpl;
import app.earphone2.ResultDispatcher;
import app.headset.shoot.HeadSetShootFragment;
import app.headset.shoot.HeadSetStatus;
import app.briromex.BriroMexUtils;
import app.briromex.HearingEnhancementDetectingFragment;
import app.briromex.HearingEnhancementDetectingFragment2;
import app.briromex.HearingEnhancementViewModel;
import helper.MediaUris;
import app.helper.MelodyPreferences;
import app.livedata.BluetoothHelper;
import app.noise.NoiseReductionUtils;
import app.settings.VoiceAssistFragment;
import app.track.AppTrackHelper;
import bluetooth.util.BluetoothUtil;
import btsdk.util.BtsdkUtils;
import capsule.CapsuleData;
import capsule.MyDeviceInterfaceAgent;
import firmware.FirmwareUpgradeManager;
import telralor.TelraLorFragment;
import ge.ActivityLauncher;
import gamesound.LocalGameSoundRepository;
import app.util.ByteArrays;
import observer.SentinelLiveData;
import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoFilterHelper;
import java.util.Collections;
import feature.EqFeature;
import obtatix.ui.ObtaTixListAdapter;
import privacy.PrivacyObservable;
import app.zenmode.scene.ZenModeSceneAdapter;
import sync.triangle.RelatedDeviceUtils;
import sync.triangle.SyncExecutor;
import triangle.HostTriangleRepository;
import util.AppContext;
import util.IntentUtils;
import util.Logger2;
import livedata.EarphoneLiveData;
import observer.ValueObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All three fields are final and set once in the constructor. Which branch of run executes is
 * fixed by taskType when the task is built.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 28 pick a named case, and every other value, negative
     * ones included, runs the default branch.
     */
    public final int taskType;
    /**
     * Object the branch acts on. Its expected class differs per taskType, so a target of the wrong
     * class fails with ClassCastException at the cast in run. Case 16 tolerates null, and the
     * other branches either dereference it or check it explicitly.
     */
    public final Object target;
    /**
     * Argument for the branch, cast to a class that depends on taskType. Only case 13 checks it
     * for null and returns quietly. Case 15 handles a null view model, and most other branches
     * dereference it directly.
     */
    public final Object payload;

    /**
     * Arguments arrive as target, payload, type, which differs from the field order. The tasks
     * this class creates for itself in cases 13 and 15 follow this order.
     */
    public DispatchTask(Object targetValue, Object payloadValue, int type) {
        taskType = type;
        target = targetValue;
        payload = payloadValue;
    }

    @Override
    public final void run() {
        int type = taskType;
        // Locals shared across cases. showTypeTwo is the value sent for the second capsule show
        // type in case 13. isTws is cleared in case 9 for single-body devices. changed is a 0/1
        // flag set during encryption in case 3. earphoneDto is never assigned and stays the
        // fallback in case 16. oldInfo keeps the existing device entry in case 9.
        int showTypeTwo = 2;
        boolean isTws = true;
        int changed = 0;
        EarphoneDTO earphoneDto = null;
        DeviceInfo oldInfo = null;
        switch (type) {
            case 0: {
                SearchHelper helper = (SearchHelper) this.target;
                String sql = (String) payload;
                // Both checks run before the callback, so a null helper or SQL throws and the
                // callback is never reached.
                BtsdkUtils.requireNonNullArg(helper, "this$0");
                BtsdkUtils.requireNonNullArg(sql, "$sql");
                // Answers the query callback with the given SQL and an empty result list, without
                // touching any database.
                helper.queryCallback.onQuery(sql, Collections.emptyList());
                return;
            }
            case 1: {
                EarphoneLiveData self = (EarphoneLiveData) this.target;
                ValueObserver observer = (ValueObserver) payload;
                BtsdkUtils.requireNonNullArg(self, "$self");
                BtsdkUtils.requireNonNullArg(observer, "$observer");
                // Detaches the observer from the live data. No value is read or changed.
                self.removeObserver(observer);
                return;
            }
            case 2: {
                EarphoneLiveData self = (EarphoneLiveData) this.target;
                Object value = payload;
                BtsdkUtils.requireNonNullArg(self, "$self");
                // The describe calls build the log text only when debug logging is on, so the set
                // itself costs no formatting otherwise.
                if (Logger2.isDebugEnabled()) {
                    Logger2.debug("LiveDataHelper", "setValueOnMainThread " + FontScaleConfig.describe(self) + " valueCode=" + FontScaleConfig.describe(value));
                }
                // Stores the payload as the new live data value. Observers are notified through
                // the live data itself.
                self.setValue(value);
                return;
            }
            case 3: {
                HearingEnhancementEncryptDao dao = (HearingEnhancementEncryptDao) this.target;
                List entities = (List) payload;
                Objects.requireNonNull(dao);
                // The encryption pass runs only when privacy is agreed and the list has at least
                // one entry. A null or empty list skips the pass and leaves changed at 0.
                if (PrivacyObservable.INSTANCE.isAgreed() && entities != null && !entities.isEmpty()) {
                    for (HearingEnhancementEntity entity : (List<HearingEnhancementEntity>) entities) {
                        // Only addresses that are valid Bluetooth MAC strings and are not already
                        // encrypted get rewritten, so a second pass over the same list finds
                        // nothing to change. For example, a list with one raw address and one
                        // encrypted address rewrites just the first and sets changed to 1.
                        if (BluetoothAdapter.checkBluetoothAddress(entity.getAddress()) && !DeviceAddressCrypto.isEncrypted(entity.getAddress())) {
                            entity.setAddress(DeviceAddressCrypto.encrypt(entity.getAddress()));
                            changed = 1;
                        }
                    }
                    if (changed != 0) {
                        // The log line includes the whole entity list after encryption, so only
                        // encrypted addresses appear in it.
                        Logger2.logWithThrowable("HearingEnhancementEncryptDao", "checkOrUpdateEncryptData, entities: " + entities, null);
                        // The whole list is written back, unchanged entries included. Nothing is
                        // written when no delegate is set.
                        BaseDao baseDao = dao.delegate;
                        if (baseDao != null) {
                            baseDao.update(entities);
                        }
                    }
                }
                // This path runs when no address was encrypted in this pass, including when
                // privacy is not accepted. After an encryption pass, the live data update and
                // grouped dispatch are skipped, and the list is only handed to update on the
                // delegate, if one is set.
                if (changed == 0) {
                    // The map is filled by AddressGroupingConsumer while walking the entities, and
                    // afterwards each entry is handed to ResultDispatcher with the dao.
                    HashMap map = new HashMap();
                    entities.forEach(new AddressGroupingConsumer(map, 1));
                    // Publishes a new ArrayList holding the entities, so later changes to the
                    // entities list itself do not alter the published list.
                    dao.allEntitiesLiveData.updateValue(new ArrayList(entities));
                    map.forEach(new ResultDispatcher(dao, 3));
                }
                return;
            }
            case 4: {
                EarphoneLiveData liveData = (SentinelLiveData) this.target;
                Object value = payload;
                Object notSet = SentinelLiveData.NOT_SET;
                Objects.requireNonNull(liveData);
                if (Logger2.isDebugEnabled()) {
                    Logger2.debug("MelodyLiveData", "updateValue " + FontScaleConfig.describe(liveData) + " valueCode=" + FontScaleConfig.describe(value));
                }
                // Same value update as case 2, reached through a SentinelLiveData target and
                // logged under a different tag.
                liveData.setValue(value);
                return;
            }
            case 5: {
                EarphoneRepositoryServerImpl repo = (EarphoneRepositoryServerImpl) this.target;
                Context context = (Context) payload;
                Objects.requireNonNull(repo);
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                // With no adapter or Bluetooth off, only an error is logged and every stored
                // connection state is left as it was.
                if (!BluetoothHelper.instance.isAdapterEnabled(defaultAdapter)) {
                    Logger2.logAtLevel(Log.ERROR, "EarphoneRepository", "initHeadsetConnectionState adapter is null! or bluetooth off");
                } else {
                    BluetoothServiceBase service = BluetoothServiceBase.getInstance();
                    // Walks every bonded device and skips null entries. Each device is then
                    // checked against the shared Bluetooth service instance.
                    for (BluetoothDevice device : BluetoothUtil.getBondedDevices(defaultAdapter)) {
                        if (device == null) {
                            continue;
                        }
                        int state;
                        // A device the service reports as connected is recorded as state 2
                        // directly. Any other device takes whatever getConnectionState returns for
                        // profile argument 1.
                        if (service.isDeviceConnected(device)) {
                            state = 2;
                        } else {
                            state = service.getConnectionState(device, 1);
                        }
                        Logger2.info("EarphoneRepository", "initHeadsetConnectionState " + state + " address=" + Logger2.maskAddress(device.getAddress()));
                        // onHeadsetConnected runs only when updateConnectionState returns true and
                        // the state is 2. A connected device for which the update returns false is
                        // therefore not announced again.
                        if (repo.updateConnectionState(device.getAddress(), state, ZalleDorUpdater.headsetConnectionStateUpdater) && state == 2) {
                            repo.onHeadsetConnected(context, device.getAddress(), device.getName());
                        }
                    }
                }
                return;
            }
            case 6: {
                EarphoneRepositoryServerImpl repo = (EarphoneRepositoryServerImpl) this.target;
                EquipmentEntity equipment = (EquipmentEntity) payload;
                Objects.requireNonNull(repo);
                // The masked address and name are logged only with debug logging on. The insert or
                // update happens in every case.
                if (Logger2.debugLogEnabled) {
                    Logger2.info("EarphoneRepository", "insertOrUpdate " + Logger2.maskAddress(equipment.getMacAddress()) + " name='" + Logger2.maskName(equipment.getName()) + "' productId=" + equipment.getProductId() + " color=" + equipment.getColorId());
                }
                repo.equipmentDao.insertOrUpdate(equipment);
                return;
            }
            case 7: {
                EarphoneRepositoryServerImpl repo = (EarphoneRepositoryServerImpl) this.target;
                String address = (String) payload;
                // newlyConnected works as a per-address flag. A missing or false entry makes this
                // task do nothing.
                Boolean flag = repo.newlyConnected.get(address);
                if (flag != null && flag) {
                    EarphoneDTO dto = repo.getEarphoneByAddress(address);
                    if (dto != null) {
                        // The flag is cleared only when an earphone record exists. An address
                        // without a record keeps its true flag, so a later task can still trigger
                        // the update.
                        repo.newlyConnected.put(address, Boolean.FALSE);
                        FirmwareUpgradeManager.getInstance().updateZalleDor(address, dto);
                    }
                }
                return;
            }
            case 8: {
                LocalGameSoundRepository repo = (LocalGameSoundRepository) this.target;
                com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo info = (com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo) payload;
                int mode = LocalGameSoundRepository.MODE_DEFAULT;
                Objects.requireNonNull(repo);
                // Requests game sound info for the address carried in the device info. A null
                // payload throws here.
                repo.requestGameSoundInfo(info.getDeviceAddress());
                return;
            }
            case 9: {
                EarDeviceCardRepositoryImpl repo = (EarDeviceCardRepositoryImpl) this.target;
                DeviceCardInfo card = (DeviceCardInfo) payload;
                int defaultValue = EarDeviceCardRepositoryImpl.DEFAULT_VALUE;
                Objects.requireNonNull(repo);
                // Three guards run in order, and each one logs and stops. They are basic functions
                // not accepted, a name rejected by passByName, and a true result from
                // removeLeOnlyDevice.
                if (!MelodyPreferences.isBasicFunctionsAccepted()) {
                    Logger2.warn("EarDeviceCardRepository", "notifyDeviceStatusChanged not accepted privacy statement");
                } else if (!repo.passByName(card.getName())) {
                    Logger2.warn("EarDeviceCardRepository", "notifyDeviceStatusChanged not acme device");
                } else if (repo.removeLeOnlyDevice(card.getAddress())) {
                    Logger2.warn("EarDeviceCardRepository", "notifyDeviceStatusChanged It is a LeOnly device, return.");
                } else {
                    String address = card.mAddress;
                    Objects.requireNonNull(DeviceInfoManager.getInstance());
                    // A cached single-body type (neckband, speaker) marks the device as not TWS,
                    // which changes the battery types below.
                    com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo typeInfo = DeviceInfoManager.getInstance().getDeviceInfo(address);
                    if (typeInfo != null && util.EarphoneUtils.isSingleDevice(typeInfo.getType())) {
                        isTws = false;
                    }
                    // Left, right and box entries are always built, but each is added only when
                    // isValidBatteryLevel accepts its level. For example, left 80, right 75 and a
                    // rejected box level give a two-entry list.
                    ArrayList batteries = new ArrayList();
                    BatteryInfo leftBattery = new BatteryInfo();
                    leftBattery.setBatteryType(BatteryType.LEFT);
                    leftBattery.setValue(card.getLeftBatteryLevel());
                    leftBattery.setCharge(card.isLeftCharging());
                    if (repo.isValidBatteryLevel(card.getLeftBatteryLevel())) {
                        batteries.add(leftBattery);
                    }
                    BatteryInfo rightBattery = new BatteryInfo();
                    rightBattery.setBatteryType(BatteryType.RIGHT);
                    rightBattery.setValue(card.getRightBatteryLevel());
                    rightBattery.setCharge(card.isRightCharging());
                    if (repo.isValidBatteryLevel(card.getRightBatteryLevel())) {
                        batteries.add(rightBattery);
                    }
                    BatteryInfo boxBattery = new BatteryInfo();
                    boxBattery.setBatteryType(BatteryType.BOX);
                    boxBattery.setValue(card.getBoxBatteryLevel());
                    boxBattery.setCharge(card.isBoxCharging());
                    if (repo.isValidBatteryLevel(card.getBoxBatteryLevel())) {
                        batteries.add(boxBattery);
                    }
                    // For a non-TWS device every kept entry is retyped SINGLE. A neckband with
                    // only a valid left level therefore reports one SINGLE battery instead of
                    // LEFT.
                    if (!isTws && batteries.size() > 0) {
                        for (BatteryInfo battery : (ArrayList<BatteryInfo>) batteries) {
                            battery.setBatteryType(BatteryType.SINGLE);
                        }
                    }
                    if (Logger2.debugLogEnabled) {
                        Logger2.logWithThrowable("EarDeviceCardRepository", "m_bt_bat.getSdkBatteryList, addr: " + card.mAddress + ", isTwsHeadset: " + isTws + ", batteries: " + batteries, null);
                    }
                    // The model id joins product and color ids with an ampersand. For example,
                    // product 123 and color 2 give "123&2".
                    String modelId = card.mProductId + "&" + card.mColorId;
                    String deviceAddress = card.mAddress;
                    DeviceAliasCache aliasCache = DeviceAliasCache.INSTANCE;
                    BtsdkUtils.requireNonNullArg(deviceAddress, "address");
                    BluetoothHelper helper = BluetoothHelper.instance;
                    BluetoothDevice device = helper.getRemoteDevice(deviceAddress);
                    // The name is the resolved alias when the adapter returns a device, otherwise
                    // null. Use state is USED when both buds are in ear or SolvoRia is not
                    // supported, and UNUSED only when it is supported and the buds are not both in
                    // ear.
                    DeviceInfo deviceInfo = repo.createDeviceInfo(modelId, deviceAddress, device != null ? DeviceAliasCache.resolveAlias(device) : null, card.isConnected(), batteries, MediaUris.getImageUri(card.mAddress, card.mProductId, card.mColorId), MediaUris.getVideoUri(card.mAddress, card.mProductId, card.mColorId), (card.mBothInEar || !card.mSupportSolvoRia) ? UseState.USED : UseState.UNUSED, card.mMultiConnSwitchOpen);
                    if (deviceInfo == null) {
                        Logger2.logAtLevel(Log.ERROR, "EarDeviceCardRepository", "notifyDeviceStatusChanged card information lost");
                    } else {
                        // The bond check runs only while the adapter is enabled. With it off, the
                        // card skips the check and goes straight to the noise shortcut and
                        // registry update below.
                        if (helper.isAdapterEnabled(repo.bluetoothAdapter)) {
                            String bondAddress = card.mAddress;
                            BluetoothDevice bondedDevice;
                            // The labelled blocks search the bonded set for an address equal to
                            // the card's. A match leaves bondedDevice set through break matched.
                            // An empty card address, a null or empty set, or an iterator run to
                            // the end all fall through to the null assignment.
                            matched:
                            {
                                exhausted:
                                {
                                    if (!TextUtils.isEmpty(bondAddress)) {
                                        Set bondedSet = ByteArrays.getBondedDevices(repo.bluetoothAdapter);
                                        if (bondedSet != null && bondedSet.size() != 0) {
                                            Iterator iterator = bondedSet.iterator();
                                            do {
                                                if (!iterator.hasNext()) {
                                                    break exhausted;
                                                }
                                                bondedDevice = (BluetoothDevice) iterator.next();
                                            } while (!bondAddress.equals(bondedDevice.getAddress()));
                                            break matched;
                                        }
                                        Logger2.info("EarDeviceCardRepository", "isDeviceBound allBondedDevices is null");
                                    }
                                }
                                bondedDevice = null;
                            }
                            if (bondedDevice == null) {
                                // An unbonded card whose bond status is BOND_NONE also removes its
                                // existing device manager entry, unless the account bond list
                                // holds it. Any other bond status only logs. Both paths return
                                // without adding or updating.
                                if (card.getBondStatus() == BluetoothDevice.BOND_NONE) {
                                    Logger2.logAtLevel(Log.ERROR, "EarDeviceCardRepository", "headset not bond");
                                    com.oplus.mydevices.sdk.MyDeviceManager sdkManager = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE;
                                    DeviceInfo existingInfo = sdkManager.findDevice(card.getAddress());
                                    if (existingInfo != null && !repo.isInAccountBondDeviceList(existingInfo)) {
                                        sdkManager.removeDevice(existingInfo);
                                        Logger2.logWithThrowable("EarDeviceCardRepository", "notifyDeviceStatusChanged headset not bond, remove, name:" + deviceInfo.getName() + " addr:" + deviceInfo.getMacAddress(), null);
                                    }
                                    return;
                                }
                                Logger2.logWithThrowable("EarDeviceCardRepository", "not bounded name:" + card.getName() + " addr:" + card.getAddress(), null);
                                return;
                            }
                        }
                        // Noise reduction shortcuts are refreshed before the registry update, and
                        // only for cards that support noise reduction.
                        if (card.isSupportNoiseReduction()) {
                            NoiseReductionUtils.updateNoiseShortcuts(AppContext.context, card.getProductId(), deviceInfo, card.getCurrentNoiseReductionMode(), card.getNoiseReductionModeList());
                        }
                        com.oplus.mydevices.sdk.MyDeviceManager sdkManager = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE;
                        DeviceInfo existingInfo = sdkManager.findDevice(card.getAddress());
                        if (Logger2.debugLogEnabled) {
                            Logger2.logWithThrowable("EarDeviceCardRepository", "m_bt_bat.updateHeadSet deviceStatus name:" + deviceInfo.getName() + " macAddress:" + deviceInfo.getMacAddress() + " battery:" + deviceInfo.getBatteryInfoList() + " color: " + deviceInfo.getModelId() + " connection:" + deviceInfo.getConnection() + " useState:" + deviceInfo.getUseState() + " feature:" + deviceInfo.getFeature() + " linkageVersion:" + deviceInfo.getLinkageVersion() + " mSupportSolvoRia:" + card.mSupportSolvoRia, null);
                        }
                        // An existing entry whose device id equals its MAC address is removed, and
                        // because oldInfo stays null it is then added again below as a new device.
                        // Any other existing entry becomes oldInfo and is updated in place.
                        if (existingInfo != null && existingInfo.getDeviceId().equals(existingInfo.getMacAddress())) {
                            Logger2.warn("EarDeviceCardRepository", "notifyDeviceStatusChanged for new device id change remove: " + Logger2.maskAddress(existingInfo.getMacAddress()));
                            sdkManager.removeDevice(existingInfo);
                        } else {
                            oldInfo = existingInfo;
                        }
                        // A pending bond removal for this address blocks both add and update. The
                        // registry is left as it is after any removal made just above.
                        if (Boolean.TRUE.equals(repo.pendingRemovals.get(card.getAddress()))) {
                            Logger2.warn("EarDeviceCardRepository", "notifyDeviceStatusChanged device is removing bond, return!");
                        } else if (oldInfo != null) {
                            Logger2.warn("EarDeviceCardRepository", "notifyDeviceStatusChanged update old device: " + Logger2.maskAddress(deviceInfo.getMacAddress()));
                            // The secondary type is fixed on the old entry, but the update call
                            // sends the newly built deviceInfo.
                            repo.fixDeviceSecondaryType(oldInfo);
                            sdkManager.updateDevice(deviceInfo);
                        } else {
                            Logger2.warn("EarDeviceCardRepository", "notifyDeviceStatusChanged add device: " + Logger2.maskAddress(deviceInfo.getMacAddress()));
                            sdkManager.addDevice(deviceInfo);
                        }
                    }
                }
                return;
            }
            case 10: {
                DeviceCardReceiver receiver = (DeviceCardReceiver) this.target;
                Intent intent = (Intent) payload;
                int defaultType = DeviceCardReceiver.TYPE_DEFAULT;
                Objects.requireNonNull(receiver);
                String action = intent.getAction();
                // Without privacy agreement every action is logged as ignored and nothing else
                // happens.
                if (!PrivacyObservable.INSTANCE.isAgreed()) {
                    Logger2.logAtLevel(Log.WARN, "EarDeviceCardRepository", "onReceive: IGNORE " + intent.getAction());
                } else {
                    Logger2.warn("EarDeviceCardRepository", "onReceive: " + intent.getAction());
                    if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                        // A missing state extra reads as 0. STATE_ON schedules the delayed init
                        // and STATE_OFF posts an update. Other states, such as the turning ones,
                        // are only logged.
                        int state = IntentUtils.getIntExtra(intent, "android.bluetooth.adapter.extra.STATE", 0);
                        Logger2.warn("EarDeviceCardRepository", "ACTION_STATE_CHANGED, blueState " + state);
                        if (state == BluetoothAdapter.STATE_ON) {
                            receiver.host.scheduleDelayedInit();
                        } else if (state == BluetoothAdapter.STATE_OFF) {
                            receiver.host.postUpdate();
                        }
                    } else {
                        // Every action other than adapter state change must carry a device extra.
                        // Without one the intent is dropped with an error log.
                        BluetoothDevice device = (BluetoothDevice) IntentUtils.getParcelableExtra(intent, "android.bluetooth.device.extra.DEVICE", BluetoothDevice.class);
                        if (device == null) {
                            Logger2.logAtLevel(Log.ERROR, "EarDeviceCardRepository", "Device is null when receive bond state change.");
                        } else if (receiver.host.removeLeOnlyDevice(device.getAddress())) {
                            Logger2.warn("EarDeviceCardRepository", "onReceive It is a LeOnly device, return.");
                        } else {
                            Objects.requireNonNull(action);
                            // Only the custom bond state action and ALIAS_CHANGED do work here.
                            // Any other action that reaches this point is ignored after the
                            // LE-only check.
                            if (!action.equals("oplus.bluetooth.device.action.BOND_STATE_CHANGED")) {
                                if (action.equals("android.bluetooth.device.action.ALIAS_CHANGED")) {
                                    DeviceAliasCache aliasCache = DeviceAliasCache.INSTANCE;
                                    String alias = DeviceAliasCache.resolveAlias(device);
                                    com.oplus.mydevices.sdk.MyDeviceManager sdkManager = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE;
                                    DeviceInfo existingInfo = sdkManager.findDevice(device.getAddress());
                                    if (existingInfo != null) {
                                        // A null alias is stored as an empty name. When the
                                        // manager has no entry for the address, nothing is
                                        // updated.
                                        existingInfo.setName(alias == null ? "" : alias);
                                        receiver.host.fixDeviceSecondaryType(existingInfo);
                                        sdkManager.updateDevice(existingInfo);
                                        Logger2.logWithThrowable("EarDeviceCardRepository", "change name, update '" + alias + "' addr:" + device.getAddress(), null);
                                    }
                                }
                            } else {
                                // The pending-removal mark is cleared for every bond change,
                                // before the bond state is read. This lets case 9 add or update
                                // this address again.
                                receiver.host.pendingRemovals.remove(device.getAddress());
                                if (BluetoothHelper.instance.getBondState(device) == BluetoothDevice.BOND_NONE) {
                                    com.oplus.mydevices.sdk.MyDeviceManager sdkManager = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE;
                                    DeviceInfo existingInfo = sdkManager.findDevice(device.getAddress());
                                    // Removal is skipped when no entry exists or when the account
                                    // bond list holds the entry. Only the error is logged in both
                                    // cases.
                                    if (existingInfo == null || receiver.host.isInAccountBondDeviceList(existingInfo)) {
                                        Logger2.logAtLevel(Log.ERROR, "EarDeviceCardRepository", "device info not exist, no need to remove " + Logger2.maskAddress(device.getAddress()));
                                    } else {
                                        sdkManager.removeDevice(existingInfo);
                                        Logger2.warn("EarDeviceCardRepository", "registerHeadsetBondStatus remove: " + Logger2.maskAddress(device.getAddress()));
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 11:
                ((MyDeviceInterfaceAgent) this.target).manualDisconnect((String) payload);
                return;
            case 12: {
                HostTriangleRepository repo = (HostTriangleRepository) this.target;
                com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo info = (com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo) payload;
                int initialState = HostTriangleRepository.INITIAL_STATE;
                Objects.requireNonNull(repo);
                // The host is told the auto switch link state only for devices that support it.
                // For other devices a log line is all that happens.
                if (RelatedDeviceUtils.supportsAutoSwitchLink(info)) {
                    boolean isOpened = RelatedDeviceUtils.isAutoSwitchLinkOpened(info);
                    Logger2.info("TriangleHeadsetRepository", "syncHostIsAutoSwitchLinkOpened isOpened:" + isOpened + ", address:" + Logger2.maskAddress(info.getDeviceAddress()));
                    repo.presenter.syncHostAutoSwitchLinkOpened(info.getDeviceAddress(), isOpened);
                } else {
                    Logger2.info("TriangleHeadsetRepository", "syncHostIsAutoSwitchLinkOpened supportAutoSwitchLink is false!");
                }
                return;
            }
            case 13: {
                SyncExecutor executor = (SyncExecutor) this.target;
                CapsuleData capsule = (CapsuleData) payload;
                Objects.requireNonNull(executor);
                // A null capsule is logged as an error and nothing is shown or queued.
                if (capsule == null) {
                    Logger2.logAtLevel(Log.ERROR, "SyncExecutor", "syncShowCapsule capsuleInfo is null!");
                } else {
                    MyDeviceInterfaceAgent agent = executor.deviceAgent;
                    Objects.requireNonNull(agent);
                    Logger2.info("MyDeviceInterfaceAgent", new StringBuilder().append("safeShowCapsule mBound:").append(agent.bound).append(" mDevicesInterface is null:").append(agent.devicesInterface == null).toString());
                    // While the agent is unbound, a new type 13 task with the same executor and
                    // capsule is queued in pendingTasks and a bind is requested. The capsule is
                    // not shown in this run.
                    if (!agent.bound) {
                        agent.pendingTasks.offer(new DispatchTask(executor, capsule, 13));
                        agent.safeBindService();
                    } else {
                        // The keep-bind time is reset before showing, on every bound call.
                        agent.resetKeepBindTime();
                        CapsuleType capsuleType = agent.convertCapsuleType(capsule.getCapsuleType());
                        // The show type is mapped by ordinal. Ordinal 0 sends 1, ordinal 1 sends
                        // showTypeTwo (2), and any other ordinal sends 0.
                        int ordinal = capsule.getCapsuleShowType().ordinal();
                        agent.showCapsule(capsuleType, ordinal != 0 ? ordinal != 1 ? 0 : showTypeTwo : 1, capsule.getAddress(), capsule.getImageUri(), capsule.getVideoUri(), capsule.getTitle(), capsule.getSubTitle(), capsule.getBatteryList());
                    }
                }
                return;
            }
            case 14: {
                List addresses = (List) this.target;
                DeviceInfo info = (DeviceInfo) payload;
                // Empty addresses and addresses filtered for AutoSwitchLink are skipped. Each
                // remaining address gets its own bundle carrying the linkage version computed from
                // that address and the device feature.
                for (String address : (List<String>) addresses) {
                    if (TextUtils.isEmpty(address)) {
                        continue;
                    }
                    RenmeZoFilterHelper filterHelper = RenmeZoFilterHelper.getInstance();
                    FilterFunctionParser.GameModeType modeType = FilterFunctionParser.GameModeType.AUTO_SWITCH_LINK;
                    if (filterHelper.needFilter(address, "AutoSwitchLink")) {
                        Logger2.info("SyncExecutor", "syncHostTriangleVersionInfo lea is on!");
                        continue;
                    }
                    int hostVersion = SyncExecutor.getLinkageVersion(address, info.getFeature());
                    Logger2.info("SyncExecutor", "syncHostTriangleVersionInfo address:" + Logger2.maskAddress(address) + ", host version:" + hostVersion);
                    Bundle bundle = new Bundle();
                    bundle.putInt("param_host_triangle_version", hostVersion);
                    // Sends one bundle per address through the app context, so n usable addresses
                    // produce n sends.
                    BtsdkUtils.sendHostTriangleInfo(AppContext.context, address, bundle);
                }
                return;
            }
            case 15: {
                GuideConstants.GuideHost host = (GuideConstants.GuideHost) this.target;
                WelleVelViewModel viewModel = (WelleVelViewModel) payload;
                int flag = GuideConstants.Constants.ObveToGuide.MULTI_CONNECT_FLAG;
                String address = host.getAddress();
                // Nothing runs when the host has no address. Otherwise the dialog preference for
                // that address is cleared first, whether or not a view model is present.
                if (address != null) {
                    MelodyPreferences.setShouldShowTurnAutoSwitchLinkOnDialog(address, false);
                    if (viewModel != null) {
                        // Mode 17 is set to true only when a view model is present. A null future
                        // skips the logging chain.
                        CompletableFuture future = EarphoneRepository.getInstance().setDeviceModeAsync(address, 17, true);
                        if (future != null) {
                            ObveToStatusLogger logger = ObveToStatusLogger.INSTANCE;
                            // The result is handed to ObveToStatusLogger on an async thread, and
                            // failures anywhere in the chain go to logGuideError.
                            CompletableFuture loggedFuture = future.thenAcceptAsync(new CallbackConsumer(value -> {
                                logger.invoke((com.oplus.melody.model.repository.earphone.SetCommandDTO) value);
                                return kotlin.Unit.INSTANCE;
                            }, 6));
                            if (loggedFuture != null) {
                                loggedFuture.exceptionally(ConversionFunction.logGuideError);
                            }
                        }
                    }
                    // The click tracking is submitted as a type 16 task on the common ForkJoinPool
                    // even when the view model is null, so this branch does not wait for it.
                    ForkJoinPool.commonPool().execute(new DispatchTask(viewModel, address, 16));
                }
                return;
            }
            case 16: {
                WelleVelViewModel viewModel = (WelleVelViewModel) this.target;
                String address = (String) payload;
                int flag = GuideConstants.Constants.ObveToGuide.MULTI_CONNECT_FLAG;
                BtsdkUtils.requireNonNullArg(address, "$this_apply");
                // With a null view model, mac is null and productId falls back to earphoneDto,
                // which is null in this method, so both reach trackFunClick as null.
                String mac = viewModel != null ? viewModel.getDeviceMac() : null;
                String productId = java.util.Optional.ofNullable(viewModel != null ? viewModel.getEarphone(address) : earphoneDto).map(EarphoneDTO::getProductId).orElse(null);
                EqFeature feature = EqFeature.AUTO_SWITCH_LINK_OPEN_MULTI_GUIDE;
                AppTrackHelper.trackFunClick(mac, address, productId, 46, "1");
                return;
            }
            case 17: {
                Activity activity = (DetailMainActivity) this.target;
                Bundle bundle = (Bundle) payload;
                // The launch with request code 1002 is skipped once the activity is finishing or
                // destroyed. A late task therefore does not start anything from a dead activity.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ActivityLauncher.launch(activity, bundle, 1002);
                }
                return;
            }
            case 18:
                AutoFirmwareUpdateItem.refreshState((AutoFirmwareUpdateItem) this.target, (String) payload);
                return;
            case 19: {
                HeadSetShootFragment fragment = (HeadSetShootFragment) this.target;
                EarphoneDTO earphone = (EarphoneDTO) payload;
                int defaultFlag = HeadSetShootFragment.DEFAULT_FLAG;
                Objects.requireNonNull(fragment);
                // Wraps the earphone in a new HeadSetStatus on each call and passes it to the
                // fragment.
                fragment.onStatusChanged(new HeadSetStatus(earphone));
                return;
            }
            case 20: {
                CollectLogsItem item = (CollectLogsItem) this.target;
                EarphoneDTO earphone = (EarphoneDTO) payload;
                BtsdkUtils.requireNonNullArg(item, "this$0");
                BtsdkUtils.requireNonNullArg(earphone, "$it");
                // Only the connection state of the earphone is forwarded. The rest of the DTO is
                // not used.
                item.onEarphoneConnectionChanged(earphone.getConnectionState());
                return;
            }
            case 21: {
                ObtaTixListAdapter.ThemeViewHolder holder = (ObtaTixListAdapter.ThemeViewHolder) this.target;
                ObtaTixListAdapter adapter = (ObtaTixListAdapter) payload;
                BtsdkUtils.requireNonNullArg(holder, "$viewHolder");
                BtsdkUtils.requireNonNullArg(adapter, "this$0");
                // Splits the item width, minus the fixed external width, evenly between the two
                // name labels. For example, a 600 px item and a 100 px dimension give each label a
                // max width of 250 px. Integer division drops an odd pixel.
                int maxWidth = (holder.itemView.getWidth() - adapter.context.getResources().getDimensionPixelOffset(R.dimen.melody_ui_personal_dress_tag_name_external_width)) / 2;
                holder.popNameText.setMaxWidth(maxWidth);
                holder.toneNameText.setMaxWidth(maxWidth);
                return;
            }
            case 22:
                FitDetectionItem.updateEarphone((FitDetectionItem) this.target, (EarphoneDTO) payload);
                return;
            case 23:
                HearingEnhancementItem.updateEarphone((HearingEnhancementItem) this.target, (EarphoneDTO) payload);
                return;
            case 24: {
                VoiceAssistFragment fragment = (VoiceAssistFragment) this.target;
                Boolean enabled = (Boolean) payload;
                // The switch is set to the opposite of the payload. A null payload throws when it
                // is unboxed.
                fragment.voiceAssistPref.setChecked(!enabled);
                return;
            }
            case 25: {
                VoiceAssistItem item = (VoiceAssistItem) this.target;
                EarphoneDTO earphone = (EarphoneDTO) payload;
                BtsdkUtils.requireNonNullArg(item, "this$0");
                BtsdkUtils.requireNonNullArg(earphone, "$it");
                // Forwards only the connection state of the earphone, the same way case 20 does
                // for the log collection item.
                item.onConnectionChange(earphone.getConnectionState());
                return;
            }
            case 26: {
                ZenModeSceneAdapter.ZenModeSceneHolder holder = (ZenModeSceneAdapter.ZenModeSceneHolder) this.target;
                String id = (String) payload;
                // A position of -1 means the id was not found, and then only the error is logged.
                int position = ZenModeSceneAdapter.findPosition(holder.adapter, id);
                if (position == -1) {
                    Logger2.logAtLevel(Log.ERROR, "ZenModeSceneAdapter", "onError, position is invalid");
                } else {
                    // Clears the loading mark of the found item and refreshes only that row.
                    holder.adapter.items.get(position).loading = false;
                    holder.adapter.notifyItemChanged(position);
                }
                return;
            }
            case 27: {
                TelraLorFragment.TelraLorFragmentRef ref = (TelraLorFragment.TelraLorFragmentRef) this.target;
                String address = (String) payload;
                TelraLorFragment fragment = ref.fragment;
                int modeFlag = TelraLorFragment.MODE_FLAG;
                // Refreshes the fragment held by the reference for the given address.
                fragment.refreshForAddress(address);
                return;
            }
            case 28: {
                HearingEnhancementDetectingFragment fragment = (HearingEnhancementDetectingFragment) this.target;
                ArrayList infoList = (ArrayList) payload;
                // A detection id of zero or below is replaced by a fresh random id. Once set,
                // repeated runs on the same fragment reuse that id.
                if (fragment.detectionId <= 0) {
                    fragment.detectionId = BriroMexUtils.secureRandomInt();
                }
                // The detection record is created before the info list is saved, using the
                // fragment's stored ear scan result.
                fragment.createDetectionRecord(2, null, null, 2, fragment.earScanResult);
                Logger2.info("HearingEnhancementDetectingFragment", "getProcessHearingDetectionFilterData, detectingInfoList:" + infoList);
                HearingEnhancementViewModel viewModel = fragment.viewModel;
                // Saves the list under the view model's own address and the fragment's detection
                // id.
                viewModel.saveHearingDetectInfo(viewModel.address, fragment.detectionId, infoList);
                return;
            }
            default: {
                // Every taskType outside 0 to 28 lands here, so its target must be a
                // HearingEnhancementDetectingFragment2. The steps mirror case 28 with a different
                // log tag.
                HearingEnhancementDetectingFragment2 fragment = (HearingEnhancementDetectingFragment2) this.target;
                ArrayList infoList = (ArrayList) payload;
                // Same id rule as case 28. An id of zero or below gets a fresh random value, and a
                // positive id is kept across runs.
                if (fragment.detectionId <= 0) {
                    fragment.detectionId = BriroMexUtils.secureRandomInt();
                }
                fragment.createDetectionRecord(2, null, null, 2, fragment.earScanResult);
                Logger2.info("HearingEnhancementDetectingFragmentV2", "getProcessHearingDetectionFilterData, detectingInfoList:" + infoList);
                HearingEnhancementViewModel viewModel = fragment.viewModel;
                // Saves under the view model's address with the fragment's detection id, after the
                // record above has been created.
                viewModel.saveHearingDetectInfo(viewModel.address, fragment.detectionId, infoList);
                return;
            }
        }
    }
}
