/*
 * Routes one observed value to one of many handlers, chosen by an integer selector fixed at
 * construction, and applies it to a stored target object. Each case casts the target and the
 * incoming value to the types it expects, then updates that target's fields or views, queues work
 * on an executor or handler, or forwards to a static onDataChanged helper of a UI item. Several
 * cases hand work to the serial executor, the ForkJoin common pool, a scheduled executor or the
 * triangle handler, so their effects land after onChanged returns. Selectors 0 to 28 have explicit
 * cases; any other int falls through to the voice-assist handler. If the selector and the target's
 * class do not match, the first cast throws ClassCastException.
 */
package app.headset;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;


import app.util.ByteArrays;
import app.model.card.DetailSourceInfo;
import app.model.card.EarDeviceInfo;
import app.codec.HighAudioDetailFragment;
import collections.CollectionUtils;
import btsdk.util.BtsdkUtils;
import diagnosis.ProductConfig;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.devicecard.EarDeviceCardRepositoryImpl;
import app.devices.ConnectedDeviceRepository;
import app.devicestate.DeviceState;
import capsule.ActionRunnable;
import app.dispatch.DispatchRunnable;
import app.dispatch.DispatchTask;

import app.listener.ZaldaRioFragment;
import app.listener.ZaldaRioVO;
import app.listener.NeckZaldaRioFragment;
import events.DeviceEventTask;
import renmezo.filter.RenmeZoFilterHelper;
import firmware.FirmwareStatus;
import firmware.FirmwareUpgradeManager;
import app.helper.HeadsetTipFormatter;
import observer.ValueObserver;
import app.device.control.ObveToDeviceStore;
import app.earphone.ui.PersonalNoiseSnapshot;
import privacy.PrivacyObservable;
import app.earphone2.ResultDispatcher;
import seize.FragmentHost;
import app.headset.shoot.HeadSetShootFragment;
import app.detail2.MultiCaseSupplier;
import sync.triangle.RelatedDeviceUtils;
import sync.triangle.SyncExecutor;
import sync.triangle.TriangleHandler;
import sync.triangle.TriangleSupportTask;
import logging.LogBuilder;
import app.track.AppTrackHelper;
import app.track.FirmwareTracker;
import triangle.HostTriangleRepository;
import triangle.MyDeviceInfoObserver;
import triangle.PrivacyStatementObserver;
import triangle.TriangleMyDeviceRepositoryImpl;
import upgrade.HearingEnhanceUtils;
import util.AppContext;
import util.EarphoneUtils;
import util.Logger2;
import util.ReceiverRegistrar;
import util.SolvoRiaHelper;
import app.settings.VoiceAssistFragment;
import voice.VoiceAssistStatus;
import app.zaldario.WhitelistRepository;

import com.coloros.oppopods.R;
import com.oplus.melody.alive.component.health.module.AddressTask;
import com.oplus.melody.btsdk.ota.FeatureSwitchInfo;
import com.oplus.melody.btsdk.protocol.commands.StatusInfo;
import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformationElement;
import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformations;
import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.component.discovery.DiscoveryActionConsumer;
import com.oplus.melody.component.discovery.DiscoveryDevice;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.component.discovery.DiscoveryFirmwareCallbacks;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.db.AddressGroupingConsumer;
import com.oplus.melody.model.db.ConnectedDeviceEncryptDao;
import com.oplus.melody.model.db.DeviceAddressCrypto;
import com.oplus.melody.model.db.DeviceInfoEntity;
import com.oplus.melody.model.db.EquipmentEntity;
import com.oplus.melody.model.db.HearingEnhancementEncryptDao;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.db.ObtaTixSeries;
import com.oplus.melody.model.repository.earphone.DeviceRecordUpdater;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import diagnosis.BeanCopier;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.model.repository.headsettip.HeadsetTipCleanDTO;
import com.oplus.melody.model.repository.briromex.HearingDetectionHelper;
import com.oplus.melody.model.repository.obtatix.DressSeriesDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;

import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.FirmwareUpgradeDeamonService;
import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;
import com.oplus.melody.ui.component.detail.earphonefunctionsettings.EarphoneControlsItem;
import com.oplus.melody.ui.component.detail.equalizer.EqualizerItem;
import com.oplus.melody.ui.component.detail.fitdetection.FitDetectionItem;
import com.oplus.melody.ui.component.detail.hearingenhancement.HearingEnhancementItem;
import com.oplus.melody.ui.component.detail.multiconnection.MultiDevicesConnectItem;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem2;
import com.oplus.melody.ui.component.detail.spinehealth.SpineHealthItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

// Shared observer whose behaviour is selected by "type"; "target" is the object the change is delivered to.
public final class ChangeObserver implements ValueObserver {

    /**
     * Selector read by the switch in onChanged. Values 0 through 28 pick an explicit case, and
     * every other value, negatives included, reaches the default voice-assist branch. It is final,
     * so one instance serves exactly one handler for its whole life.
     */
    public final int type;

    /**
     * Receiver of every change. Its runtime class must be the one the selected case casts to:
     * HeadsetTipNotifyManager for 0, HostTriangleRepository for 11, VoiceAssistFragment for the
     * default, and so on.
     */
    public final Object target;

    /**
     * Nothing is validated here. A wrong target for the given type only fails when onChanged first
     * runs.
     */
    public ChangeObserver(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Handler for selector 17. It acts only on a non-null status whose address equals the target's
     * mAddress and whose upgrade state equals 1048584. A non-zero finish status is logged as a
     * warning and stops there. Otherwise it asks FirmwareUpgradeManager for the current upgrade
     * state of that address, and only a result of 0 schedules onUpgradeFinished. Each read of
     * mAddress is checked separately, so an unset address throws through throwUninitialized before
     * it is compared or logged.
     */
    private final void onUpgradeStateChanged(Object value) {
        HearingEnhanceUtils briroMexUtils = (HearingEnhanceUtils) this.target;
        FirmwareStatus firmwareStatus = (FirmwareStatus) value;
        BtsdkUtils.requireNonNullArg(briroMexUtils, "this$0");
        // A null status returns at once, without reading mAddress, so an unset address goes
        // unnoticed in that case.
        if (firmwareStatus != null) {
            String address = briroMexUtils.mAddress;
            if (address == null) {
                BtsdkUtils.throwUninitialized("mAddress");
                throw null;
            }
            // address is non-null by this point, so TextUtils.equals needs the status address to
            // match exactly. For example, a status for another earphone while this target tracks
            // its own address is ignored.
            if (TextUtils.equals(address, firmwareStatus.getMAddress()) && firmwareStatus.getMUpgradeState() == 1048584) {
                // Non-zero finish status: the code logs at level 5 with a masked address and
                // returns, so no completion task is scheduled for this change.
                if (firmwareStatus.getMUpgradeFinishStatus() != 0) {
                    StringBuilder finishBuilder = LogBuilder.of("onFirmwareUpgradeStateChanged upgradeFinishStatus=");
                    finishBuilder.append(firmwareStatus.getMUpgradeFinishStatus());
                    finishBuilder.append(" address=");
                    String logAddress = briroMexUtils.mAddress;
                    if (logAddress == null) {
                        BtsdkUtils.throwUninitialized("mAddress");
                        throw null;
                    }
                    Logger2.log(5, "UpgradeNotifyManager", finishBuilder.append(Logger2.maskAddress(logAddress)).toString());
                    return;
                }
                String upgradeAddress = briroMexUtils.mAddress;
                if (upgradeAddress == null) {
                    BtsdkUtils.throwUninitialized("mAddress");
                    throw null;
                }
                // The state comes fresh from the manager singleton, not from the status object.
                // Any value other than 0 ends the handler after the debug log.
                int upgradeState = FirmwareUpgradeManager.getInstance().getUpgradeState(upgradeAddress);
                StringBuilder stateBuilder = new StringBuilder().append("onFirmwareUpgradeStateChanged upgradeType=").append(upgradeState).append(" address=");
                String logAddress = briroMexUtils.mAddress;
                if (logAddress == null) {
                    BtsdkUtils.throwUninitialized("mAddress");
                    throw null;
                }
                Logger2.debug("UpgradeNotifyManager", stateBuilder.append(Logger2.maskAddress(logAddress)).toString());
                if (upgradeState == 0) {
                    // The task runs 15 seconds later on the shared scheduler and holds
                    // briroMexUtils until then.
                    MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(briroMexUtils::onUpgradeFinished, 15L, TimeUnit.SECONDS);
                }
            }
        }
    }

    /**
     * Handler for selector 24. It copies the boolean value onto the fragment's apply button, so
     * the button follows the observed flag.
     */
    private final void onApplyEnableChanged(Object value) {
        HighAudioDetailFragment highAudioDetailFragment = (HighAudioDetailFragment) this.target;
        // Unboxing runs before the requireNonNull on the fragment, so a null value throws
        // NullPointerException here first.
        boolean enabled = (Boolean) value;
        Objects.requireNonNull(highAudioDetailFragment);
        Logger2.debug("HighAudioDetailFragment", "onApplyEnableChanged: " + enabled);
        highAudioDetailFragment.applyButton.setEnabled(enabled);
    }

    /**
     * Handler for selector 27. Every state other than 2 dismisses the current dialog if one
     * exists, and state 2 leaves it open. A null value throws at intValue.
     */
    private final void onDialogStateChanged(Object value) {
        PersonalNoiseItem2 personalNoiseItem2 = (PersonalNoiseItem2) this.target;
        Integer state = (Integer) value;
        Objects.requireNonNull(personalNoiseItem2);
        if (state.intValue() != 2) {
            androidx.appcompat.app.AppCompatDialog dialog = personalNoiseItem2.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Default handler, used for any selector without its own case. It sets each existing
     * preference's enabled flag from the connection state and its checked flag from the status. It
     * then reports function-click tracking when at least one preference's old checked state
     * already equalled the new status.
     */
    private final void onVoiceAssistStatusChanged(Object value) {
        VoiceAssistFragment voiceAssistFragment = (VoiceAssistFragment) this.target;
        VoiceAssistStatus voiceAssistStatus = (VoiceAssistStatus) value;
        Objects.requireNonNull(voiceAssistFragment);
        Logger2.debug("VoiceAssistFragment", "onVoiceAssistStatusChanged " + voiceAssistStatus.isVoiceAssistEnable() + " " + voiceAssistStatus.isVoiceCommandEnable());
        // Both flags stay false when the matching preference is null. A missing preference
        // therefore never triggers tracking on its own.
        boolean assistMatches = false;
        boolean commandMatches = false;
        if (voiceAssistFragment.voiceAssistPref != null) {
            // The comparison runs before setChecked, so it uses the checked state from before this
            // update. Example: checked true and status enable true gives true, while checked false
            // and enable true gives false.
            assistMatches = voiceAssistFragment.voiceAssistPref.isChecked() == voiceAssistStatus.isVoiceAssistEnable();
            voiceAssistFragment.voiceAssistPref.setEnabled(voiceAssistStatus.isConnected());
            voiceAssistFragment.voiceAssistPref.setChecked(voiceAssistStatus.isVoiceAssistEnable());
        }
        if (voiceAssistFragment.voiceCommandPref != null) {
            // Same rule for the voice-command preference: its checked state is read before it is
            // overwritten below.
            if (voiceAssistFragment.voiceCommandPref.isChecked() == voiceAssistStatus.isVoiceCommandEnable()) {
                commandMatches = true;
            }
            voiceAssistFragment.voiceCommandPref.setEnabled(voiceAssistStatus.isConnected());
            voiceAssistFragment.voiceCommandPref.setChecked(voiceAssistStatus.isVoiceCommandEnable());
        }
        // When either flag is true, both tracking calls fire: code 17 with the assist flag and
        // code 18 with the command flag, each sent as "1" or "0".
        if (assistMatches || commandMatches) {
            String productId = voiceAssistFragment.productId;
            String address = voiceAssistFragment.address;
            // The third tracking argument is the firmware version of the earphone the repository
            // holds for the fragment's address. The lookup is repeated for the second call.
            String deviceKey = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(voiceAssistFragment.address));
            AppTrackHelper.trackFunClick(productId, address, deviceKey, 17, String.valueOf(voiceAssistStatus.isVoiceAssistEnable() ? 1 : 0));
            String commandProductId = voiceAssistFragment.productId;
            String commandAddress = voiceAssistFragment.address;
            String commandDeviceKey = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(voiceAssistFragment.address));
            AppTrackHelper.trackFunClick(commandProductId, commandAddress, commandDeviceKey, 18, String.valueOf(voiceAssistStatus.isVoiceCommandEnable() ? 1 : 0));
        }
    }

    /**
     * Dispatches on the final type field. Every case ends in return or a break, so exactly one
     * handler runs per change and no case falls into the next.
     */
    @Override
    public final void onChanged(Object value) {
        switch (this.type) {
            case 0: {
                // Picks the enabled clean tip with the smallest time and notifies its address.
                // Example: enabled at 300, disabled at 100, enabled at 200 gives the tip at 200.
                // If no tip is enabled, the handler only logs.
                HeadsetTipNotifyManager headsetTipNotifyManager = (HeadsetTipNotifyManager) this.target;
                List<HeadsetTipCleanDTO> list = (List) value;
                BtsdkUtils.requireNonNullArg(headsetTipNotifyManager, "this$0");
                // A null list throws here, before any filtering or logging.
                BtsdkUtils.requireNonNullArg(list, "list");
                Logger2.info("HeadsetTipNotifyManager", "tipCleanLiveData:" + HeadsetTipFormatter.format(list));
                ArrayList enabledTips = new ArrayList();
                for (Object tip : list) {
                    if (((HeadsetTipCleanDTO) tip).getEnable()) {
                        enabledTips.add(tip);
                    }
                }
                Iterator iterator = enabledTips.iterator();
                // The first enabled tip is the starting candidate, and an empty filtered list
                // leaves earliest null.
                Object earliest = iterator.hasNext() ? iterator.next() : null;
                if (iterator.hasNext()) {
                    long time = ((HeadsetTipCleanDTO) earliest).getTime();
                    do {
                        Object candidate = iterator.next();
                        long candidateTime = ((HeadsetTipCleanDTO) candidate).getTime();
                        // The comparison is strict, so on equal times the tip met first in list
                        // order is kept.
                        if (time > candidateTime) {
                            earliest = candidate;
                            time = candidateTime;
                        }
                    } while (iterator.hasNext());
                }
                HeadsetTipCleanDTO headsetTipCleanDTO = (HeadsetTipCleanDTO) earliest;
                Logger2.info("HeadsetTipNotifyManager", "notifyTipCleanDto:" + HeadsetTipFormatter.formatItem(headsetTipCleanDTO));
                // earliest stays null only when no tip was enabled. The log line above still runs
                // with that null.
                if (headsetTipCleanDTO != null) {
                    headsetTipNotifyManager.notifyCleanTip(headsetTipCleanDTO.getAddress());
                }
                return;
            }
            case 1: {
                // Firmware observer for the discovery dialog. It starts an async filter check for
                // an update offer when the current device qualifies. Otherwise it hides the
                // firmware hint unless the hint has been overridden.
                DiscoveryDialogActivity.ConnectedViewState connectedViewState = (DiscoveryDialogActivity.ConnectedViewState) this.target;
                FirmwareDTO firmwareDTO = (FirmwareDTO) value;
                DiscoveryDialogActivity discoveryDialogActivity = connectedViewState.activity;
                DiscoveryDevice currentDevice = discoveryDialogActivity.getCurrentDevice();
                // All conditions must hold: a current device exists, OTA is enabled and auto-OTA
                // is off, the device reports a software version, the product ids match, and the
                // installed version compares lower than the offered one. If any check fails,
                // control reaches the hide path below.
                if (currentDevice != null && currentDevice.isOtaEnabled() && !currentDevice.isAutoOtaOn() && !TextUtils.isEmpty(currentDevice.getSoftwareVersion()) && TextUtils.equals(firmwareDTO.getProductId(), currentDevice.getProductId()) && ByteArrays.compareVersions(currentDevice.getSoftwareVersion(), firmwareDTO.getSoftwareVersion()) < 0) {
                    // Whether to show the offer is left to the filter helper under the
                    // "firmwareUpdate" key. The callbacks receive the view state, the firmware DTO
                    // and the device, and this handler returns without touching the hint.
                    RenmeZoFilterHelper.getInstance().needFilterAsync(currentDevice.getId(), "firmwareUpdate", new DiscoveryFirmwareCallbacks(connectedViewState, firmwareDTO, currentDevice));
                    return;
                }
                Logger2.info("DiscoveryDialogActivity", "mFirmwareObserver.onChanged hide " + firmwareDTO);
                // When hintOverridden is set, the hint is left as it is even though no update
                // qualifies.
                if (connectedViewState.hintOverridden) {
                    return;
                }
                // 8 is View.GONE, so the hint also stops taking layout space.
                connectedViewState.firmwareHintView.setVisibility(8);
                return;
            }
            case 2: {
                // Encrypts plaintext device addresses and names once privacy has been agreed. If
                // any entry needed it, the original and encrypted lists go to a common-pool task
                // and this pass publishes nothing. Otherwise the list is grouped by address,
                // posted to mDevicesLiveData, and each group is dispatched.
                ConnectedDeviceEncryptDao connectedDeviceEncryptDao = (ConnectedDeviceEncryptDao) this.target;
                List devices = (List) value;
                Objects.requireNonNull(connectedDeviceEncryptDao);
                boolean needEncrypt = false;
                // If privacy is not agreed or the list is null or empty, the loop is skipped and
                // needEncrypt stays false, which leads straight to the publish branch.
                if (PrivacyObservable.INSTANCE.isAgreed() && devices != null && !devices.isEmpty()) {
                    ArrayList encryptedDevices = new ArrayList();
                    Iterator iterator = devices.iterator();
                    while (iterator.hasNext()) {
                        DeviceInfoEntity deviceInfoEntity = (DeviceInfoEntity) iterator.next();
                        // Only encryptedEntity, produced by BeanCopier.copyOf, receives encrypted
                        // values. The setters below never touch deviceInfoEntity.
                        DeviceInfoEntity encryptedEntity = BeanCopier.copyOf(deviceInfoEntity, DeviceInfoEntity.class);
                        // The address is encrypted only when it passes BluetoothAdapter's address
                        // format check and is not already encrypted. Rows stored in encrypted form
                        // are therefore left as they are.
                        if (BluetoothAdapter.checkBluetoothAddress(deviceInfoEntity.getMacAddress()) && !DeviceAddressCrypto.isEncrypted(deviceInfoEntity.getMacAddress())) {
                            encryptedEntity.setMacAddress(DeviceAddressCrypto.encrypt(deviceInfoEntity.getMacAddress()));
                            needEncrypt = true;
                        }
                        // Empty names and names already encrypted are left unchanged. Either field
                        // changing sets needEncrypt.
                        if (!TextUtils.isEmpty(deviceInfoEntity.getName()) && !DeviceAddressCrypto.isEncrypted(deviceInfoEntity.getName())) {
                            encryptedEntity.setName(DeviceAddressCrypto.encrypt(deviceInfoEntity.getName()));
                            needEncrypt = true;
                        }
                        // Every entity is added whether or not it changed, so encryptedDevices
                        // matches devices in size and order.
                        encryptedDevices.add(encryptedEntity);
                    }
                    if (needEncrypt) {
                        // One task receives the DAO, both lists and selector 3. It is queued only
                        // when at least one field actually changed.
                        ForkJoinPool.commonPool().execute(new DispatchRunnable(connectedDeviceEncryptDao, devices, encryptedDevices, 3));
                    }
                }
                // Publishing happens only when nothing needed encrypting, so plaintext rows are
                // never posted on the pass that found them.
                if (!needEncrypt) {
                    HashMap groupedDevices = new HashMap();
                    devices.forEach(new AddressGroupingConsumer(groupedDevices, 0));
                    // postValue hands the list to LiveData, which delivers it on the main thread
                    // later, not within this call.
                    connectedDeviceEncryptDao.mDevicesLiveData.postValue(devices);
                    groupedDevices.forEach(new ResultDispatcher(connectedDeviceEncryptDao, 2));
                }
                return;
            }
            case 3: {
                // Forwards the entity list untouched to a DispatchTask with selector 3 on the
                // serial executor. The work runs after this call and in order with other tasks on
                // that executor.
                HearingEnhancementEncryptDao hearingEnhancementEncryptDao = (HearingEnhancementEncryptDao) this.target;
                List entities = (List) value;
                Objects.requireNonNull(hearingEnhancementEncryptDao);
                MelodyThreads.SerialExecutors.serialExecutor.execute(new DispatchTask(hearingEnhancementEncryptDao, entities, 3));
                return;
            }
            case 4: {
                // Replaces the repository's connected-device cache in full with the new list. It
                // then maps the entities on the serial executor and posts the result as the
                // devices LiveData value.
                ConnectedDeviceRepository connectedDeviceRepository = (ConnectedDeviceRepository) this.target;
                List connected = (List) value;
                BtsdkUtils.requireNonNullArg(connectedDeviceRepository, "this$0");
                // clear followed by addAll means entries missing from the new list drop out of the
                // cache. Nothing is merged.
                connectedDeviceRepository.connectedDevices.clear();
                connectedDeviceRepository.connectedDevices.addAll(connected);
                BtsdkUtils.requireNonNull(connected);
                // Mapping runs on the serial executor, and its output list is posted
                // asynchronously. connectedDevices is already updated by the time the LiveData
                // changes.
                MelodyThreads.SerialExecutors.serialExecutor.execute(() -> connectedDeviceRepository.getDevices().postValue(((List<com.oplus.melody.model.db.DeviceInfoEntity>) connected).stream().map(app.devices.DeviceEntityMapper.INSTANCE::invoke).collect(java.util.stream.Collectors.toList())));
                return;
            }
            case 5: {
                // Merges each equipment row into deviceMap under its MAC address.
                // DeviceRecordUpdater decides the merged value through Map.compute.
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = (EarphoneRepositoryServerImpl) this.target;
                List equipments = (List) value;
                Objects.requireNonNull(earphoneRepositoryServerImpl);
                for (EquipmentEntity equipmentEntity : (List<EquipmentEntity>) equipments) {
                    earphoneRepositoryServerImpl.deviceMap.compute(equipmentEntity.getMacAddress(), new DeviceRecordUpdater(earphoneRepositoryServerImpl, equipmentEntity));
                }
                // The refresh runs once after the whole list is merged, not per row, and it also
                // runs for an empty list.
                ObtaTixRepository.getInstance().refresh();
                return;
            }
            case 6: {
                // Stores each hearing-enhancement entity in entityMap by uid. The lambda ignores
                // the old value, so every entry listed is replaced. If the same uid appears twice,
                // the later entity wins, and uids absent from the list stay in the map.
                HearingDetectionHelper hearingDetectionHelper = (HearingDetectionHelper) this.target;
                List entities = (List) value;
                Objects.requireNonNull(hearingDetectionHelper);
                // A null list throws here at size, before the map is touched.
                Logger2.info("HearingEnhancementRepository", "HearingEnhancementRepository, entities.size: " + entities.size());
                for (HearingEnhancementEntity hearingEnhancementEntity : (List<HearingEnhancementEntity>) entities) {
                    hearingDetectionHelper.entityMap.compute(hearingEnhancementEntity.getUid(), (uid, old) -> hearingEnhancementEntity);
                }
                Logger2.info("HearingEnhancementRepository", "HearingEnhancementRepository, mEntityMap.size: " + hearingDetectionHelper.entityMap.size());
                return;
            }
            case 7: {
                ObveToDeviceStore obveToDeviceStore = (ObveToDeviceStore) this.target;
                // Handles only one multi-connect event id and ignores everything else. It posts
                // the payload to mInfoLiveData and records connect tracking when at least two
                // listed devices are in connection state 2.
                BluetoothReceiveDTO bluetoothReceiveDTO = (BluetoothReceiveDTO) value;
                Objects.requireNonNull(obveToDeviceStore);
                if (bluetoothReceiveDTO != null) {
                    int eventId = bluetoothReceiveDTO.getEventId();
                    if (eventId == 1048626) {
                        MultiConnectInformations obveToInformations = (MultiConnectInformations) bluetoothReceiveDTO.getData();
                        // The debug string is built only when debug logging is on.
                        if (Logger2.debugEnabled) {
                            Logger2.debugWithThrowable("MultiDevicesConnectRepository", "multi devices connect, connectList:" + obveToInformations.getObveToInformationList(), null);
                        }
                        // The multi-connect info is posted before the tracking checks, so
                        // observers get it even when no earphone matches the address.
                        LiveDataExtensionsKt.postValueSafely(obveToDeviceStore.mInfoLiveData, obveToInformations);
                        EarphoneDTO earphoneByAddress = EarphoneRepository.getInstance().getEarphoneByAddress(obveToInformations.getAddress());
                        // Tracking needs a known earphone and at least two listed elements. The
                        // count of elements in state 2 is taken next.
                        if (earphoneByAddress != null && obveToInformations.getObveToInformationList() != null && obveToInformations.getObveToInformationList().size() >= 2) {
                            int connectedCount = 0;
                            for (MultiConnectInformationElement element : obveToInformations.getObveToInformationList()) {
                                if (element.getConnectionState() == 2) {
                                    connectedCount++;
                                }
                            }
                            // Example: three elements with states 2, 2 and 0 give connectedCount
                            // 2. Each of the two connected elements with a non-empty name and
                            // address is tracked, and each call carries the count 2.
                            if (connectedCount >= 2) {
                                for (MultiConnectInformationElement element : obveToInformations.getObveToInformationList()) {
                                    if (element.getConnectionState() == 2 && !TextUtils.isEmpty(element.getDeviceName()) && !TextUtils.isEmpty(element.getAddress())) {
                                        FirmwareTracker.trackFirmwareConnectDevices(earphoneByAddress.getProductId(), earphoneByAddress.getMacAddress(), EarCapabilityUtils.getFirmwareVersion(earphoneByAddress), 0, connectedCount, element.getDeviceName(), element.getAddress());
                                    }
                                }
                            }
                        }
                        // This end log is inside the event-id check, so other events log nothing.
                        Logger2.info("MultiDevicesConnectRepository", "filterBluetoothData end, eventId: 0x" + Integer.toHexString(eventId));
                    }
                }
                return;
            }
            case 8: {
                // Builds the dress-series list from database rows. Rows are grouped by product id
                // and color, with keys kept in first-seen order by the LinkedHashMap. Each group
                // becomes one DressSeriesDTO holding a SeriesData per row. The list is then
                // stored, logged when debug is on, and loadFuture is completed.
                ObtaTixRepository obtaTixRepository2 = (ObtaTixRepository) this.target;
                List entities = (List) value;
                BtsdkUtils.requireNonNullArg(obtaTixRepository2, "this$0");
                BtsdkUtils.requireNonNullArg(entities, "entities");
                LinkedHashMap groups = new LinkedHashMap();
                for (Object entity : entities) {
                    ObtaTixSeries obtaTixSeries = (ObtaTixSeries) entity;
                    // Example: rows (A, red, s1), (B, blue, s2), (A, red, s3) give groups A_red
                    // [s1, s3] and B_blue [s2]. That yields two DTOs in that order, with series
                    // kept in row order.
                    String key = obtaTixSeries.getMProductId() + "_" + obtaTixSeries.getMColorId();
                    List group = (List) groups.get(key);
                    // A group is created together with its first row, so every list stored in
                    // groups has at least one element.
                    if (group == null) {
                        group = new ArrayList();
                        groups.put(key, group);
                    }
                    group.add(entity);
                }
                ArrayList<DressSeriesDTO> seriesDtoList = new ArrayList<>(groups.size());
                for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                    DressSeriesDTO dressSeriesDTO = new DressSeriesDTO();
                    // get(0) is always present because of the grouping rule above. Product id and
                    // color come from the group's first row.
                    dressSeriesDTO.setProductId(((ObtaTixSeries) ((List) entry.getValue()).get(0)).getMProductId());
                    dressSeriesDTO.setColor(((ObtaTixSeries) ((List) entry.getValue()).get(0)).getMColorId());
                    List seriesList = dressSeriesDTO.getSeriesList();
                    Iterable groupEntities = (Iterable) entry.getValue();
                    ArrayList seriesDataList = new ArrayList(CollectionUtils.sizeOrDefault(groupEntities, 10));
                    for (ObtaTixSeries series : (Iterable<ObtaTixSeries>) groupEntities) {
                        DressSeriesDTO.SeriesData seriesData = new DressSeriesDTO.SeriesData();
                        seriesData.setPrimaryId(series.getPrimaryId());
                        seriesData.setId(series.getId());
                        seriesData.setIdentifyId(series.getIdentifyId());
                        Map<String, String> seriesName = series.getSeriesName();
                        // Null maps and lists are skipped. Non-null contents are added into the
                        // SeriesData's own containers, not assigned as references.
                        if (seriesName != null) {
                            seriesData.getSeriesName().putAll(seriesName);
                        }
                        Map<String, String> summary = series.getSummary();
                        if (summary != null) {
                            seriesData.getSummary().putAll(summary);
                        }
                        seriesData.setPriority(series.getPriority());
                        seriesData.setThemeCount(series.getThemeCount());
                        seriesData.setBannerImgUrl(series.getBannerImgUrl());
                        seriesData.setCreateTime(series.getCreateTime());
                        seriesData.setUpdateTime(series.getUpdateTime());
                        seriesData.setBottomColor(series.getBottomColor());
                        List<String> themeIdList = series.getThemeIdList();
                        if (themeIdList != null) {
                            seriesData.getThemeIdList().addAll(themeIdList);
                        }
                        seriesDataList.add(seriesData);
                    }
                    seriesList.addAll(seriesDataList);
                    seriesDtoList.add(dressSeriesDTO);
                }
                // The field is assigned only after the full list is built, so a reader never sees
                // a partly filled list through it.
                obtaTixRepository2.seriesDtoList = seriesDtoList;
                if (Logger2.debugEnabled) {
                    StringBuilder logBuilder = new StringBuilder();
                    logBuilder.append("mSeriesDtoList db:");
                    // The log reads back from the field just assigned, so it describes exactly
                    // what was stored.
                    Iterable storedList = obtaTixRepository2.seriesDtoList;
                    ArrayList descriptions = new ArrayList(CollectionUtils.sizeOrDefault(storedList, 10));
                    for (DressSeriesDTO dressSeriesDTO : (Iterable<DressSeriesDTO>) storedList) {
                        StringBuilder itemBuilder = new StringBuilder();
                        itemBuilder.append("productId:");
                        itemBuilder.append(dressSeriesDTO.getProductId());
                        itemBuilder.append(" color:");
                        itemBuilder.append(dressSeriesDTO.getColor());
                        itemBuilder.append(" series:");
                        Iterable seriesList = dressSeriesDTO.getSeriesList();
                        ArrayList seriesDescriptions = new ArrayList(CollectionUtils.sizeOrDefault(seriesList, 10));
                        for (DressSeriesDTO.SeriesData seriesData : (Iterable<DressSeriesDTO.SeriesData>) seriesList) {
                            seriesDescriptions.add("seriesId:" + seriesData.getId() + " themeIdList:" + seriesData.getThemeIdList());
                        }
                        itemBuilder.append(seriesDescriptions);
                        descriptions.add(itemBuilder.toString());
                    }
                    logBuilder.append(descriptions);
                    Logger2.info("ObtaTixRepository", logBuilder.toString());
                }
                // Completing with null marks the load as done. Under CompletableFuture rules,
                // later calls to complete on a finished future change nothing, so only the first
                // change signals waiters.
                obtaTixRepository2.loadFuture.complete(null);
                return;
            }
            case 9: {
                // The value is ignored. Every change, whatever it carries, calls
                // scheduleDelayedInit on the card repository.
                EarDeviceCardRepositoryImpl earDeviceCardRepositoryImpl = (EarDeviceCardRepositoryImpl) this.target;
                earDeviceCardRepositoryImpl.scheduleDelayedInit();
                return;
            }
            case 10: {
                // Screen-state handler. It logs the new state and posts a TriangleSupportTask
                // carrying the flag to the triangle handler, so the sync runs on that handler's
                // thread.
                FragmentHost fragmentHost = (FragmentHost) this.target;
                // A null value throws at unboxing before anything is logged.
                boolean screenOn = (Boolean) value;
                Objects.requireNonNull(fragmentHost);
                Logger2.info("ScreenStateManager", "onScreenStateChange screenOn=" + screenOn);
                // Fails early if the SyncExecutor singleton is not set. The instance itself is not
                // used here.
                Objects.requireNonNull(SyncExecutor.SingletonHolder.INSTANCE);
                Logger2.info("SyncExecutor", "syncHostScreenOnInfo 11 isScreenOn = " + screenOn);
                TriangleHandler.SingletonHolder.INSTANCE.handler.post(new TriangleSupportTask(screenOn));
                return;
            }
            case 11: {
                // Processes Bluetooth events for triangle sync. Only payloads that are DeviceInfo
                // are handled, and the inner switch routes by event id. Unlisted ids fall to
                // default and are ignored. Shared per-address maps track the low-battery notice
                // state (linkOpenedStates) and the last known in-ear state (manualOccupyStates).
                HostTriangleRepository hostTriangleRepository = (HostTriangleRepository) this.target;
                BluetoothReceiveDTO receiveDTO = (BluetoothReceiveDTO) value;
                Objects.requireNonNull(hostTriangleRepository);
                // instanceof is already false for null, so any non-DeviceInfo payload skips the
                // whole switch.
                if (receiveDTO != null && receiveDTO.getData() != null && receiveDTO.getData() instanceof DeviceInfo) {
                    DeviceInfo deviceInfo = (DeviceInfo) receiveDTO.getData();
                    switch (receiveDTO.getEventId()) {
                        case 1048588: {
                            // Battery branch. It needs a presenter, a non-empty address and name,
                            // a non-zero product id and a whitelist config. Any missing one ends
                            // the branch silently.
                            if (hostTriangleRepository.presenter == null) {
                                break;
                            }
                            DeviceInfo batteryDeviceInfo = (DeviceInfo) receiveDTO.getData();
                            if (batteryDeviceInfo == null || TextUtils.isEmpty(batteryDeviceInfo.getDeviceAddress()) || TextUtils.isEmpty(batteryDeviceInfo.getDeviceName()) || batteryDeviceInfo.getProductId() == 0) {
                                break;
                            }
                            ProductConfig productConfig = WhitelistRepository.getInstance().getWhitelistByType(batteryDeviceInfo.getProductId(), batteryDeviceInfo.getDeviceName());
                            if (productConfig == null) {
                                break;
                            }
                            // The product id was already required to be non-zero, so this always
                            // takes the ByteArrays.toIdString branch.
                            String productId = batteryDeviceInfo.getProductId() == 0 ? productConfig.getId() : ByteArrays.toIdString(batteryDeviceInfo.getProductId());
                            boolean showCapsule = true;
                            // Battery levels are reported per side for TWS configs and as one
                            // level otherwise. Both paths use the same rule for the low-battery
                            // notice.
                            if (EarphoneUtils.isTws(productConfig)) {
                                int leftLevel = EarCapabilityUtils.getBatteryLevel(1, batteryDeviceInfo.getBatteryInfo());
                                int rightLevel = EarCapabilityUtils.getBatteryLevel(2, batteryDeviceInfo.getBatteryInfo());
                                Logger2.debugWithThrowable("TriangleHeadsetRepository", "onBatteryDataChange leftBatteryLevel = " + leftLevel + ", rightBatteryLevel = " + rightLevel + ", mHasShowLowBatteryCapsule = " + hostTriangleRepository.linkOpenedStates, null);
                                boolean lowBattery;
                                // Both sides above 10 re-arm the notice by storing FALSE. The
                                // notice can only fire after the address has been seen above the
                                // threshold at least once.
                                if (leftLevel > 10 && rightLevel > 10) {
                                    hostTriangleRepository.linkOpenedStates.put(batteryDeviceInfo.getDeviceAddress(), Boolean.FALSE);
                                    lowBattery = false;
                                } else {
                                    // A side counts as low only within 1 to 10. A level of 0 is
                                    // ignored, so a side reporting 0 does not trigger the notice.
                                    lowBattery = (leftLevel != 0 && leftLevel <= 10) || (rightLevel != 0 && rightLevel <= 10);
                                }
                                // The notice fires only when the address is armed (FALSE) and then
                                // flips to TRUE. Example: left 8, right 50 while armed shows the
                                // notice once. Left 7 next time does not, and both sides at 60
                                // re-arm it.
                                if (lowBattery && hostTriangleRepository.linkOpenedStates.containsKey(batteryDeviceInfo.getDeviceAddress()) && Boolean.FALSE.equals(hostTriangleRepository.linkOpenedStates.get(batteryDeviceInfo.getDeviceAddress()))) {
                                    hostTriangleRepository.linkOpenedStates.put(batteryDeviceInfo.getDeviceAddress(), Boolean.TRUE);
                                } else {
                                    showCapsule = false;
                                }
                            } else {
                                int mainLevel = EarCapabilityUtils.getBatteryLevel(1, batteryDeviceInfo.getBatteryInfo());
                                Logger2.debugWithThrowable("TriangleHeadsetRepository", "onBatteryDataChange mainBatteryLevel = " + mainLevel + ", mHasShowLowBatteryCapsule = " + hostTriangleRepository.linkOpenedStates, null);
                                boolean lowBattery;
                                // Single-level devices: above 10 re-arms, 1 to 10 counts as low, 0
                                // is ignored.
                                if (mainLevel > 10) {
                                    hostTriangleRepository.linkOpenedStates.put(batteryDeviceInfo.getDeviceAddress(), Boolean.FALSE);
                                    lowBattery = false;
                                } else {
                                    lowBattery = mainLevel != 0;
                                }
                                // The same rule as the TWS path: one notice per drop below the
                                // threshold, re-armed only after the level rises above 10.
                                if (lowBattery && hostTriangleRepository.linkOpenedStates.containsKey(batteryDeviceInfo.getDeviceAddress()) && Boolean.FALSE.equals(hostTriangleRepository.linkOpenedStates.get(batteryDeviceInfo.getDeviceAddress()))) {
                                    hostTriangleRepository.linkOpenedStates.put(batteryDeviceInfo.getDeviceAddress(), Boolean.TRUE);
                                } else {
                                    showCapsule = false;
                                }
                            }
                            if (showCapsule) {
                                // The capsule task runs on the serial executor with the device
                                // info, config and resolved product id.
                                MelodyThreads.SerialExecutors.serialExecutor.execute(new DeviceEventTask(batteryDeviceInfo, productConfig, productId));
                            }
                            break;
                        }
                        case 1048592:
                            // Connection-state event. States 2 and 3 clear the low-battery arm
                            // state for the address, and every state except 2 also clears the
                            // stored in-ear state. Example: state 3 clears both maps, while state
                            // 2 clears only linkOpenedStates.
                            if (!TextUtils.isEmpty(deviceInfo.getDeviceAddress())) {
                                int deviceConnectState = deviceInfo.getDeviceConnectState();
                                Logger2.info("TriangleHeadsetRepository", "EVENT_ID_BT_CONNECTION_STATE: connectState:" + deviceConnectState);
                                if (deviceConnectState == 2) {
                                    hostTriangleRepository.linkOpenedStates.remove(deviceInfo.getDeviceAddress());
                                } else if (deviceConnectState == 3) {
                                    hostTriangleRepository.linkOpenedStates.remove(deviceInfo.getDeviceAddress());
                                }
                                if (deviceConnectState != 2) {
                                    hostTriangleRepository.manualOccupyStates.remove(deviceInfo.getDeviceAddress());
                                }
                            }
                            break;
                        case 1048598: {
                            // Ear-status event. It needs an address; an empty one is logged as an
                            // error and ignored.
                            if (TextUtils.isEmpty(deviceInfo.getDeviceAddress())) {
                                Logger2.log(6, "TriangleHeadsetRepository", "EVENT_ID_BT_EAR_STATUS adr is empty!");
                                break;
                            }
                            // The previous in-ear value is read before the new one is stored. A
                            // null result means no earlier report exists for this address.
                            Boolean lastInEar = hostTriangleRepository.manualOccupyStates.get(deviceInfo.getDeviceAddress());
                            List<StatusInfo> statusInfo = deviceInfo.getStatusInfo();
                            // The earphone counts as in ear if any status entry reports in-ear. A
                            // null or empty list counts as not in ear.
                            boolean currInEar = false;
                            if (statusInfo != null) {
                                for (StatusInfo info : statusInfo) {
                                    if (info.isInEar()) {
                                        currInEar = true;
                                        break;
                                    }
                                }
                            }
                            // The new value is stored before any support checks, so the next event
                            // always has a baseline, even when this one stops early.
                            hostTriangleRepository.manualOccupyStates.put(deviceInfo.getDeviceAddress(), currInEar);
                            // With no earlier value there is no transition to sync, so the first
                            // report only seeds the map.
                            if (lastInEar == null) {
                                Logger2.log(5, "TriangleHeadsetRepository", "EVENT_ID_BT_EAR_STATUS lastWearObj is null! adr = " + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                                break;
                            }
                            ProductConfig productConfig = WhitelistRepository.getInstance().getWhitelistByType(deviceInfo.getProductId(), deviceInfo.getDeviceName());
                            boolean supportBelnoLor = false;
                            if (productConfig != null && productConfig.getFunction() != null && EarphoneUtils.isSupported(productConfig.getFunction().getSolvoRia())) {
                                // Only the first wear-detection switch entry decides the result.
                                Iterator iterator = BtsdkUtils.nullToEmptyList(deviceInfo.getFeatureSwitchInfo()).iterator();
                                while (iterator.hasNext()) {
                                    FeatureSwitchInfo featureSwitchInfo = (FeatureSwitchInfo) iterator.next();
                                    if (featureSwitchInfo != null && featureSwitchInfo.getFeatureType() == 4) {
                                        supportBelnoLor = featureSwitchInfo.getStatus() == 1;
                                        Logger2.debug("TriangleHeadsetRepository", "wear check switch opened " + supportBelnoLor);
                                        break;
                                    }
                                }
                            } else {
                                Logger2.debug("TriangleHeadsetRepository", "isSupportBelnoLor: dev not support wear check");
                            }
                            // Sync goes ahead only if the device supports wear detection, the
                            // switch entry found above has status 1, and SolvoRiaHelper reports
                            // the feature enabled for the address.
                            if (!supportBelnoLor) {
                                Logger2.info("TriangleHeadsetRepository", "EVENT_ID_BT_EAR_STATUS isSupportBelnoLor is false, adr = " + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                                break;
                            }
                            if (!SolvoRiaHelper.isSolvoRiaEnabled(deviceInfo.getDeviceAddress())) {
                                Logger2.info("TriangleHeadsetRepository", "EVENT_ID_BT_EAR_STATUS isSwitchOpened is false, adr = " + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                                break;
                            }
                            Logger2.info("TriangleHeadsetRepository", "EVENT_ID_BT_EAR_STATUS lastInEar:" + lastInEar + " currInEar:" + currInEar + " address:" + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                            // The repository receives both the previous and current in-ear values,
                            // so it can tell the direction of the change.
                            TriangleMyDeviceRepository.getInstance().syncHeadsetWear(deviceInfo.getDeviceAddress(), lastInEar, currInEar);
                            break;
                        }
                        case 1048601:
                            Logger2.info("TriangleHeadsetRepository", "EVENT_ID_BT_EAR_SWITCH_FEATURE supportTriangle:" + deviceInfo.getSupportTriangle() + " address:" + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                            // Device info is stored only when the device reports triangle support.
                            // Other reports of this event change nothing.
                            if (deviceInfo.getSupportTriangle()) {
                                hostTriangleRepository.updateDeviceInfo(deviceInfo);
                            }
                            break;
                        case 1048640:
                            Logger2.info("TriangleHeadsetRepository", "EVENT_ID_BT_GET_SUPPORT_RELATED receive support related info");
                            // When related-device support is reported, a DispatchTask with
                            // selector 28 is posted to the triangle handler after a 200 ms delay,
                            // carrying the presenter and address.
                            if (RelatedDeviceUtils.supportsRelated(deviceInfo)) {
                                SyncExecutor syncExecutor = hostTriangleRepository.presenter;
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                Objects.requireNonNull(syncExecutor);
                                TriangleHandler.SingletonHolder.INSTANCE.handler.postDelayed(new app.dispatch2.DispatchTask(syncExecutor, deviceAddress, 28), 200L);
                            }
                            break;
                        case 1048659:
                            Logger2.info("TriangleHeadsetRepository", "EVENT_ID_BT_GET_SUPPORT_TRIANGLE supportTriangle:" + deviceInfo.getSupportTriangle() + " address:" + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                            // Triangle-support event. In this order it posts the screen-on sync,
                            // updates the device info, posts an AddressTask and posts a SyncTask.
                            // Posts to the same handler run in the order queued, while
                            // updateDeviceInfo runs immediately on this thread.
                            if (deviceInfo.getSupportTriangle()) {
                                SyncExecutor syncExecutor = hostTriangleRepository.presenter;
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                // The screen state is captured now, so the queued consumer sends
                                // the state at event time, not at run time.
                                boolean screenOn = DeviceState.getInstance().isScreenOn();
                                Objects.requireNonNull(syncExecutor);
                                if (!TextUtils.isEmpty(deviceAddress)) {
                                    // The lambda reads the address from deviceInfo again when it
                                    // runs, and passes it as a one-element list.
                                    TriangleHandler.SingletonHolder.INSTANCE.handler.post(() -> new sync.triangle.HostScreenOnConsumer(screenOn).accept(java.util.Collections.singletonList(deviceInfo.getDeviceAddress())));
                                }
                                hostTriangleRepository.updateDeviceInfo(deviceInfo);
                                syncExecutor = hostTriangleRepository.presenter;
                                deviceAddress = deviceInfo.getDeviceAddress();
                                Objects.requireNonNull(syncExecutor);
                                if (!TextUtils.isEmpty(deviceAddress)) {
                                    TriangleHandler.SingletonHolder.INSTANCE.handler.post(new AddressTask(deviceAddress, 2));
                                }
                                Objects.requireNonNull(hostTriangleRepository.presenter);
                                TriangleHandler.SingletonHolder.INSTANCE.handler.post(new tasks.SyncTask(hostTriangleRepository.presenter, 2));
                            }
                            break;
                        case 1048660: {
                            // Triangle-info event. The flags default to -1, the version to 0 and
                            // both booleans to false when the payload has no TriangleInfo. That
                            // way the debug log prints stable values.
                            TriangleInfo triangleInfo = deviceInfo.getTriangleInfo();
                            int hfpIdleState = -1;
                            int a2dpIdleState;
                            int autoSwitchLinkOpenState;
                            int setPhoneNoActiveCommandState;
                            boolean earphoneStatusReply = false;
                            boolean anotherDeviceConnected = false;
                            int version;
                            if (triangleInfo != null) {
                                earphoneStatusReply = triangleInfo.isEarphoneStatusReply();
                                hfpIdleState = triangleInfo.isEarphoneHfpIdleState();
                                a2dpIdleState = triangleInfo.isEarphoneA2dpIdleState();
                                autoSwitchLinkOpenState = triangleInfo.isAnotherDeviceAutoSwitchLinkOpenState();
                                setPhoneNoActiveCommandState = triangleInfo.isSetPhoneNoActiveCommandState();
                                List<MultiConnectInformationElement> multiConnectionInfo = deviceInfo.getMultiConnectionInfo();
                                if (!BtsdkUtils.isEmptyOrNull(multiConnectionInfo)) {
                                    for (MultiConnectInformationElement element : multiConnectionInfo) {
                                        // Another device counts as connected when any non-null
                                        // multi-connect element has flag 0 and connection state 2.
                                        // The first match ends the scan.
                                        if (element != null && element.getFlag() == 0 && element.getConnectionState() == 2) {
                                            anotherDeviceConnected = true;
                                            break;
                                        }
                                    }
                                }
                                version = triangleInfo.getVersion();
                                triangleInfo.getRelativeDeviceName();
                            } else {
                                a2dpIdleState = -1;
                                autoSwitchLinkOpenState = -1;
                                setPhoneNoActiveCommandState = -1;
                                version = 0;
                            }
                            if (Logger2.debugEnabled) {
                                Logger2.info("TriangleHeadsetRepository", "EVENT_ID_BT_GET_TRIANGLE_INFO isEarphoneHfpIdle:" + hfpIdleState
                                        + ", isEarphoneA2dpIdle = " + a2dpIdleState
                                        + ", isEarphoneStatusReply = " + earphoneStatusReply
                                        + ", isAutoSwitchLinkOpenState = " + autoSwitchLinkOpenState
                                        + ", isAnotherDeviceConnected = " + anotherDeviceConnected
                                        + ", isSetPhoneNoActiveCommandState = " + setPhoneNoActiveCommandState
                                        + ", supportTriangle:" + deviceInfo.getSupportTriangle()
                                        + ", version:" + version
                                        + ", address:" + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                            }
                            if (deviceInfo.getSupportTriangle()) {
                                // Status sync is serialized on the repository instance. The break
                                // statements inside leave the switch and release the monitor.
                                synchronized (hostTriangleRepository) {
                                    String deviceAddress = deviceInfo.getDeviceAddress();
                                    // An empty address or missing TriangleInfo stops the sync even
                                    // though triangle support is reported.
                                    if (TextUtils.isEmpty(deviceAddress) || triangleInfo == null) {
                                        break;
                                    }
                                    // Status is synced only when the earphone marked this as a
                                    // status reply. The set-unactive sync follows only when its
                                    // command state equals 1.
                                    if (triangleInfo.isEarphoneStatusReply()) {
                                        TriangleMyDeviceRepository.getInstance().syncEarphoneStatus(deviceAddress, triangleInfo, anotherDeviceConnected);
                                        if (triangleInfo.isSetPhoneNoActiveCommandState() == 1) {
                                            TriangleMyDeviceRepository.getInstance().syncSetUnActive(deviceAddress, triangleInfo, anotherDeviceConnected);
                                            MelodyThreads.SerialExecutors.serialExecutor.execute(() -> Logger2.info("TriangleHeadsetRepository", "syncSetUnActive sent, follow-up task lost in the build: " + Logger2.maskAddress(deviceAddress)));
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 1048662:
                            Logger2.info("TriangleHeadsetRepository", "EVENT_ID_BT_ACCOUNT_KEY_EVENT");
                            // The account-key event is handed to a DispatchTask with selector 26
                            // on the serial executor, carrying the repository and the device info.
                            MelodyThreads.SerialExecutors.serialExecutor.execute(new app.dispatch2.DispatchTask(hostTriangleRepository, deviceInfo, 26));
                            break;
                        case 1048663: {
                            int screenOffBroadcastDelayTime = deviceInfo.getScreenOffBroadcastDelayTime();
                            Logger2.info("TriangleHeadsetRepository", "EVENT_ID_BT_SCREEN_OFF_BROADCAST_DELAY_TIME_RESULT delayTime:" + screenOffBroadcastDelayTime + " address:" + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                            // A reported delay of exactly 10 ends the branch. Any other value goes
                            // on, but only when an address is present.
                            if (screenOffBroadcastDelayTime != 10) {
                                SyncExecutor syncExecutor = hostTriangleRepository.presenter;
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                Objects.requireNonNull(syncExecutor);
                                if (TextUtils.isEmpty(deviceAddress)) {
                                    break;
                                }
                                TriangleHandler.SingletonHolder.INSTANCE.handler.post(() -> Logger2.info("TriangleHeadsetRepository", "screen-off broadcast delay should be 10, no set command is known: " + Logger2.maskAddress(deviceAddress)));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                return;
            }
            case 12: {
                TriangleMyDeviceRepositoryImpl triangleMyDeviceRepositoryImpl = (TriangleMyDeviceRepositoryImpl) this.target;
                // Permission callback. The flag is always stored in pendingRefresh. When it is
                // granted, the shared SyncExecutor becomes the agent, an ActionRunnable starts on
                // the common pool, and content observers are registered for the paired-device and
                // my-device-event URIs. A denied permission changes only the flag.
                boolean permissionGranted = (Boolean) value;
                BtsdkUtils.requireNonNullArg(triangleMyDeviceRepositoryImpl, "this$0");
                Logger2.info("TriangleMyDeviceRepository", "getBluetoothPermission value=" + permissionGranted);
                triangleMyDeviceRepositoryImpl.pendingRefresh = permissionGranted;
                if (permissionGranted) {
                    triangleMyDeviceRepositoryImpl.agent = SyncExecutor.SingletonHolder.INSTANCE;
                    // The runnable is queued before the observers are registered, so it may start
                    // before either observer exists.
                    ForkJoinPool.commonPool().execute(new ActionRunnable(triangleMyDeviceRepositoryImpl, 1));
                    try {
                        Context context = AppContext.context;
                        // throwUninitialized fires when the app context was never set. If it ever
                        // returns, throw null raises NullPointerException, so registration never
                        // runs with a null context.
                        if (context == null) {
                            BtsdkUtils.throwUninitialized("context");
                            throw null;
                        }
                        ReceiverRegistrar.register(context, triangleMyDeviceRepositoryImpl.pairedDeviceUri, true, new MyDeviceInfoObserver(triangleMyDeviceRepositoryImpl));
                        Context eventContext = AppContext.context;
                        if (eventContext == null) {
                            BtsdkUtils.throwUninitialized("context");
                            throw null;
                        }
                        // The second registration is reached only if the first did not throw. A
                        // SecurityException from the first skips it too.
                        ReceiverRegistrar.register(eventContext, triangleMyDeviceRepositoryImpl.myDeviceEventUri, true, new PrivacyStatementObserver(triangleMyDeviceRepositoryImpl));
                    } catch (SecurityException e) {
                        // The SecurityException is logged and swallowed, so pendingRefresh and the
                        // agent keep their new values.
                        Logger2.log(6, "TriangleMyDeviceRepository", "observerProvider", e);
                    }
                }
                return;
            }
            case 13: {
                ZaldaRioFragment zaldaRioFragment = (ZaldaRioFragment) this.target;
                // Image-source handler. A null value resets both ear images to the default
                // drawables and leaves the stored source info untouched.
                DetailSourceInfo detailSourceInfo = (DetailSourceInfo) value;
                if (detailSourceInfo == null) {
                    zaldaRioFragment.leftImageView.setImageResource(R.drawable.melody_ui_image_ear_left_default);
                    zaldaRioFragment.rightImageView.setImageResource(R.drawable.melody_ui_image_ear_right_default);
                    return;
                }
                // The source info and both lottie lists are stored before the images are chosen.
                // findResourceByType below reads those fields.
                zaldaRioFragment.resourceManager = detailSourceInfo;
                if (Logger2.debugEnabled) {
                    Logger2.debug("ZaldaRioFragment", "refreshImage: left=" + detailSourceInfo.getLeftLottieRes());
                    Logger2.debug("ZaldaRioFragment", "refreshImage: right=" + detailSourceInfo.getRightLottieRes());
                }
                // Files for static images are resolved against the source root path. Either result
                // may be null, which decides the branch below.
                File leftFile = ByteArrays.resolveFile(zaldaRioFragment.getContext(), detailSourceInfo.getLeftImageRes(), detailSourceInfo.getRootPath());
                File rightFile = ByteArrays.resolveFile(zaldaRioFragment.getContext(), detailSourceInfo.getRightImageRes(), detailSourceInfo.getRootPath());
                zaldaRioFragment.leftResources = detailSourceInfo.getLeftLottieRes();
                zaldaRioFragment.rightResources = detailSourceInfo.getRightLottieRes();
                // When bindPreviewImages returns true for the resources matching
                // selectedResourceIndex, the static images are hidden (GONE) and the bound
                // previews are used instead.
                if (zaldaRioFragment.bindPreviewImages(zaldaRioFragment.findResourceByType(zaldaRioFragment.leftResources, detailSourceInfo.getRootPath(), zaldaRioFragment.selectedResourceIndex), zaldaRioFragment.findResourceByType(zaldaRioFragment.rightResources, detailSourceInfo.getRootPath(), zaldaRioFragment.selectedResourceIndex))) {
                    zaldaRioFragment.leftImageView.setVisibility(8);
                    zaldaRioFragment.rightImageView.setVisibility(8);
                } else if (leftFile != null && rightFile != null) {
                    zaldaRioFragment.leftImageView.setImageURI(Uri.fromFile(leftFile));
                    zaldaRioFragment.rightImageView.setImageURI(Uri.fromFile(rightFile));
                    zaldaRioFragment.leftImageView.setVisibility(0);
                    zaldaRioFragment.rightImageView.setVisibility(0);
                    zaldaRioFragment.leftLottieView.setVisibility(8);
                    zaldaRioFragment.rightLottieView.setVisibility(8);
                } else {
                    // When either file is missing, Glide loads each side. A null model shows the
                    // fallback drawable and a failed load shows the error drawable, both the
                    // side's default image.
                    com.bumptech.glide.Glide.with(zaldaRioFragment).load(leftFile).fallback(R.drawable.melody_ui_image_ear_left_default).error(R.drawable.melody_ui_image_ear_left_default).into(zaldaRioFragment.leftImageView);
                    com.bumptech.glide.Glide.with(zaldaRioFragment).load(rightFile).fallback(R.drawable.melody_ui_image_ear_right_default).error(R.drawable.melody_ui_image_ear_right_default).into(zaldaRioFragment.rightImageView);
                }
                return;
            }
            case 14: {
                NeckZaldaRioFragment neckZaldaRioFragment = (NeckZaldaRioFragment) this.target;
                // Neck-device control handler. Only the first control entry is used, and its
                // action becomes currentIndex.
                ZaldaRioVO zaldaRioVO = (ZaldaRioVO) value;
                Objects.requireNonNull(neckZaldaRioFragment);
                if (zaldaRioVO != null) {
                    List<ZaldaRioVO.ControlInfo> control = zaldaRioVO.getControl();
                    if (control != null && control.size() > 0) {
                        ZaldaRioVO.ControlInfo controlItem = control.get(0);
                        EarDeviceInfo earDeviceInfo = neckZaldaRioFragment.resourceManager;
                        // The resource image is tried only while currentIndex is still -1, which
                        // in practice means the first event. When it shows, the control image is
                        // hidden.
                        if (earDeviceInfo != null && neckZaldaRioFragment.currentIndex == -1 && neckZaldaRioFragment.showResourceImage(neckZaldaRioFragment.findResource(neckZaldaRioFragment.resources, earDeviceInfo.getRootPath(), controlItem.getAction()))) {
                            neckZaldaRioFragment.controlImage.setVisibility(8);
                        }
                        // currentIndex is updated even when the image call was skipped or failed.
                        // Example: first event with action 3 tries the image, then stores 3, and
                        // later events skip the attempt.
                        neckZaldaRioFragment.currentIndex = controlItem.getAction();
                    }
                }
                return;
            }
            case 15:
                ((AutoFirmwareUpdateItem) this.target).onEarphoneDataChanged((zalledor.EarphoneStatus) value);
                return;
            case 16: {
                FirmwareUpgradeDeamonService firmwareUpgradeDeamonService = (FirmwareUpgradeDeamonService) this.target;
                FirmwareStatus firmwareStatus = (FirmwareStatus) value;
                BtsdkUtils.requireNonNullArg(firmwareUpgradeDeamonService, "this$0");
                // The service stops when any status reaches upgrade state 1048584. Unlike selector
                // 17, no address is compared here.
                if (firmwareStatus != null && firmwareStatus.getMUpgradeState() == 1048584) {
                    firmwareUpgradeDeamonService.stopSelf();
                }
                return;
            }
            case 17:
                // Delegates to onUpgradeStateChanged, which needs a HearingEnhanceUtils target.
                onUpgradeStateChanged(value);
                return;
            case 18:
                // Forwards to the auto-switch-link item's static handler with the target and value
                // cast.
                AutoSwitchLinkItemUi.onDataChanged((AutoSwitchLinkItemUi) this.target, (app.ui.preference.AutoSwitchLinkVO) value);
                return;
            case 19: {
                HeadSetShootFragment headSetShootFragment = (HeadSetShootFragment) this.target;
                // Renme-zo switch handler. It acts only when the reported address equals the
                // fragment's address; a mismatch logs a warning.
                String address = (String) value;
                Objects.requireNonNull(headSetShootFragment);
                Logger2.debugWithThrowable("HeadSetShootFragment", "getRenmeZoSwitchStatusChanged, addr: " + address + ", mAddress: " + headSetShootFragment.address, null);
                if (!TextUtils.equals(address, headSetShootFragment.address)) {
                    Logger2.log(5, "HeadSetShootFragment", "getRenmeZoSwitchStatusChanged addr not same");
                } else {
                    // The supplier runs on the common pool, the default executor for supplyAsync
                    // without one. The consumer with selector 4 receives the result or the
                    // exception once it finishes.
                    CompletableFuture.supplyAsync(new MultiCaseSupplier(headSetShootFragment, address, 3)).whenComplete(new DiscoveryActionConsumer(headSetShootFragment, 4));
                }
                return;
            }
            case 20:
                // Forwards an Integer state to the earphone controls item.
                EarphoneControlsItem.onDataChanged((EarphoneControlsItem) this.target, (Integer) value);
                return;
            case 21:
                // Forwards the list to the equalizer item.
                EqualizerItem.onDataChanged((EqualizerItem) this.target, (List) value);
                return;
            case 22:
                // Forwards an Integer state to the fit-detection item.
                FitDetectionItem.onDataChanged((FitDetectionItem) this.target, (Integer) value);
                return;
            case 23:
                // Forwards the earphone DTO to the hearing-enhancement item.
                HearingEnhancementItem.onDataChanged((HearingEnhancementItem) this.target, (EarphoneDTO) value);
                return;
            case 24:
                // Delegates to onApplyEnableChanged, which needs a HighAudioDetailFragment target.
                onApplyEnableChanged(value);
                return;
            case 25:
                // Forwards the earphone DTO to the multi-device connect item.
                MultiDevicesConnectItem.onDataChanged((MultiDevicesConnectItem) this.target, (EarphoneDTO) value);
                return;
            case 26:
                // Forwards the personal-noise snapshot to the personal-noise item.
                PersonalNoiseItem.onDataChanged((PersonalNoiseItem) this.target, (PersonalNoiseSnapshot) value);
                return;
            case 27:
                // Delegates to onDialogStateChanged, which needs a PersonalNoiseItem2 target.
                onDialogStateChanged(value);
                return;
            case 28:
                // Forwards an Integer state to the spine-health item.
                SpineHealthItem.onDataChanged((SpineHealthItem) this.target, (Integer) value);
                return;
            default:
                // Every selector outside 0 to 28 lands here, so the target must be a
                // VoiceAssistFragment and the value a VoiceAssistStatus.
                onVoiceAssistStatusChanged(value);
                return;
        }
    }
}
