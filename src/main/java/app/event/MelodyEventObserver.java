/*
 * Routes one value-change callback to one of many handlers, chosen by the type fixed at
 * construction, and each handler casts both the held target and the incoming value to the classes
 * it expects. The Bluetooth-facing branches take a BluetoothReceiveDTO, switch on its event id,
 * and then update LiveData fields on the target, complete pending command futures, or queue work
 * on the ForkJoin common pool, the notify and serial executors, a scheduled executor or a handler.
 * The UI-facing branches update fields and views on fragments, dialogs and detail items. All state
 * lives on the target, so the only call order is construction first, then any number of onChanged
 * calls.
 */
package app.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;


import com.coloros.oppopods.R;
import com.oplus.melody.alive.component.zendedex.ZendeDexManager;
import com.oplus.melody.alive.component.speechfind.SpeechFindManager;
import com.oplus.melody.btsdk.parcel.BluetoothAdapterStateInfo;
import com.oplus.melody.btsdk.protocol.commands.EarScanResult;
import com.oplus.melody.btsdk.protocol.commands.JsonDataInfo;
import com.oplus.melody.btsdk.protocol.commands.PersonalizedNoiseReductionResult;
import com.oplus.melody.btsdk.protocol.commands.PersonalizedNoiseReductionResultExist;
import com.oplus.melody.btsdk.protocol.commands.SpineHistoryDataInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.EarScanStatusInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.FreqPacket;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.FreqPacketInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.HearingEnhancementInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.HearingStatusInfo;
import com.oplus.melody.btsdk.protocol.commands.zenmode.ZenModeFileInformation;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.btsdk.spp.common.parcel.SetCommandStateInfo;
import com.oplus.melody.btsdk.spp.common.parcel.UpgradeStateInfo;
import com.oplus.melody.component.discovery.DiscoveryCompletionConsumer;
import com.oplus.melody.component.discovery.DiscoveryDevice;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.component.discovery.DiscoveryStatusConsumer;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.BoxCoverActionDTO;
import com.oplus.melody.model.repository.earphone.DeviceSettings;
import com.oplus.melody.model.repository.earphone.DeviceStateConsumer;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneEventTask;
import com.oplus.melody.model.repository.earphone.ZalleDorUpdater;
import com.oplus.melody.model.repository.earphone.EarphoneModeStatus;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneStateConsumer;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;
import com.oplus.melody.model.repository.earphone.NoiseReductionDTO;
import com.oplus.melody.model.repository.earphone.ScannedDeviceDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.model.repository.briromex.EarScanResultDTO;
import com.oplus.melody.model.repository.briromex.EarScanStatusDTO;
import com.oplus.melody.model.repository.briromex.HearingDetectionHelper;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.briromex.BriroMexInfo;
import com.oplus.melody.model.repository.briromex.RestoreDataTask;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeFileInfo;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.melody.model.repository.zenmode.ZenModeResultConsumer;
import com.oplus.melody.mydevices.devicecard.DeviceCardManager;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;
import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;
import com.oplus.melody.ui.component.detail.equalizer.EqualizerItem;
import com.oplus.melody.ui.component.detail.firmwareversion.FirmwareVersionItem;
import com.oplus.melody.ui.component.detail.fitdetection.FitDetectionItem;
import com.oplus.melody.ui.component.detail.hearingenhancement.HearingEnhancementItem;
import com.oplus.melody.ui.component.detail.multiconnection.MultiDevicesConnectItem;
import com.oplus.melody.ui.component.detail.opsreduction.buttonseekbar.NoiseReductionButtonSeekBarView;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseCheckingDialog;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseEarCheckDialog;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseExistDialogFragment;
import com.oplus.melody.ui.component.detail.spatialaudio.SpatialAudioItem;

import app.util.ByteArrays;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import app.track.ClickEvent;
import app.track.CommandEvent;
import app.track.RssiGestureEvent;

import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.livedata.MessengerServerHelper;

import util.AppContext;
import util.DispatchSupplier;
import util.JsonUtils;
import util.Logger2;

import observer.ValueObserver;

import app.listener.ZaldaRioFragment;
import app.listener.NeckZaldaRioFragment;

import app.dispatch.ActionRunnable;
import app.dispatch.DispatchTask;
import app.earphone2.ResultDispatcher;
import app.dispatch4.ResultConsumer;
import app.callbacks.DispatchConsumer;
import app.task.SwitchRunnable;
import app.zaldario.WhitelistRepository;
import app.tracking.TrackUtils;
import app.earphone.RecommendState;
import app.helper.MelodyPreferences;
import app.helper.HeadsetTipFormatter;
import app.codec.HighAudioDetailFragment;
import app.devicecard.DeviceCardInfo;
import app.devicecard.EarDeviceCardRepositoryImpl;
import app.model.card.DetailSourceInfo;
import app.model.card.EarDeviceInfo;
import app.wellevel.CommandStatus;
import control.guide.ControlCommandReceiver;
import autoswitch.AccountDevice;
import device.model.DeviceConnectionEvent;
import renmezo.repository.RenmeZoRemoteRepository;
import gamesound.LocalGameSoundRepository;
import firmware.FirmwareUpgradeManager;
import btsdk.util.BtsdkUtils;
import diagnosis.BeanCopier;
import diagnosis.ProductConfig;
import ble.rssi.DeviceRssiTracker;
import ble.rssi.RssiTrackerWorker;
import logging.LogBuilder;
import app.util.BitUtils;
import config.FontScaleConfig;
import trackdata.FirmwareAllCmdData;
import devicetask.DeviceEventTask;
import app.event.TrackEvent;
import solvoRia.SolvoRiaFragment;
import capability.CapabilityConsumer;
import app.earphone.update.EarphoneUpdateConsumer;

/**
 * One observer class serves many value sources. type selects the branch in onChanged, and target
 * must be the object that branch casts it to, otherwise the cast throws ClassCastException at the
 * first change. Any type outside 0 to 28 falls to the default branch, which expects a
 * SolvoRiaFragment target and a String value.
 */
public final class MelodyEventObserver implements ValueObserver {
    /**
     * Object that the selected branch reads and writes. It is final, so one instance dispatches to
     * the same target for its whole life, and its runtime class has to match the cast in the
     * branch picked by type.
     */
    public final Object target;
    /**
     * Branch selector for onChanged. It is set once in the constructor and never changes, so every
     * call on one instance runs the same branch.
     */
    public final int type;

    /**
     * Each call runs exactly one branch and returns. Branches that read a BluetoothReceiveDTO
     * ignore a null value, while branches that unbox an Integer or Boolean, or read fields of a
     * DTO without a null check, need a non-null value.
     */
    @Override
    public final void onChanged(Object obj) {
        // Only the connection-state and headset-state events of branch 6 read or clear this flag.
        // It starts true on every call and is cleared when the new state adds nothing over the
        // cached status, which suppresses the follow-up work.
        boolean needNotify = true;
        switch (this.type) {
            case 0: {
                // Branch 0 handles spine events. History data is processed off the calling thread,
                // and fatigue and remind times are posted straight to LiveData.
                SpineHealthRepositoryImpl spineHealthRepositoryImpl = (SpineHealthRepositoryImpl) this.target;
                BluetoothReceiveDTO bluetoothReceiveDTO = (BluetoothReceiveDTO) obj;
                // Fails fast with a NullPointerException when the observer was built without a
                // target, before any event data is read.
                Objects.requireNonNull(spineHealthRepositoryImpl);
                if (bluetoothReceiveDTO != null) {
                    int eventId = bluetoothReceiveDTO.getEventId();
                    switch (eventId) {
                        // Spine history. An empty or null list is logged at level 6 and dropped.
                        // Otherwise the list and the DeviceInfo go to an ActionRunnable in mode 2
                        // on the common pool, so this callback returns without waiting.
                        case 1048666: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            List<SpineHistoryDataInfo> spineHistoryDatas = deviceInfo.getSpineHistoryDatas();
                            if (BtsdkUtils.isEmptyOrNull(spineHistoryDatas)) {
                                Logger2.log(6, "SpineHealthRepository", "no history data");
                                break;
                            }
                            ForkJoinPool.commonPool().execute(new ActionRunnable(spineHealthRepositoryImpl, spineHistoryDatas, deviceInfo, 2));
                            break;
                        }
                        case 1048667:
                            // getSpineFatigueTime feeds spineStateLiveData and, on the next event,
                            // getCervicalSpineRemindTime feeds spineCountLiveData. postValue
                            // allows either to be called from a non-main thread.
                            spineHealthRepositoryImpl.spineStateLiveData.postValue(((DeviceInfo) bluetoothReceiveDTO.getData()).getSpineFatigueTime());
                            break;
                        case 1048668:
                            spineHealthRepositoryImpl.spineCountLiveData.postValue(((DeviceInfo) bluetoothReceiveDTO.getData()).getCervicalSpineRemindTime());
                            break;
                        // Ids other than these three return before the end log. Only handled
                        // events are logged, for example 1048666 prints as 0x10005a.
                        default:
                            return;
                    }
                    Logger2.debug("SpineHealthRepository", "filterBluetoothData end, eventId: 0x" + Integer.toHexString(eventId));
                }
                return;
            }
            case 1: {
                ZendeDexManager zendeDexManager = (ZendeDexManager) this.target;
                List list = (List) obj;
                Objects.requireNonNull(zendeDexManager);
                // The list goes to syncZendeDexStatus on the common pool, so the observer thread
                // does not run the sync.
                ForkJoinPool.commonPool().execute(() -> zendeDexManager.syncZendeDexStatus(list));
                return;
            }
            case 2:
                // Branch 2 delegates the connection event to a static handler that receives the
                // manager as its first argument.
                SpeechFindManager.handleConnectionEvent((SpeechFindManager) this.target, (DeviceConnectionEvent) obj);
                return;
            case 3: {
                Message message = (Message) this.target;
                Bundle bundle = (Bundle) obj;
                // Branch 3 binds the observer to one Message. Each Bundle that arrives is sent
                // back as a reply to that same message through MessengerServerHelper.
                MessengerServerHelper.INSTANCE.reply(message, bundle);
                return;
            }
            case 4: {
                DiscoveryDialogActivity.ConnectedViewState connectedViewState = (DiscoveryDialogActivity.ConnectedViewState) this.target;
                List list = (List) obj;
                Objects.requireNonNull(connectedViewState);
                // Branch 4 logs the formatted tip list before deciding anything, so the debug log
                // shows tips even when they are dropped below.
                Logger2.debug("DiscoveryDialogActivity", "tipCleanLiveData:" + HeadsetTipFormatter.format(list));
                DiscoveryDialogActivity activity = connectedViewState.activity;
                DiscoveryDevice discoveryDevice = activity.getCurrentDevice();
                // The tips are processed only when a current device exists and neither
                // showBoundTip nor showCleanTip is set. In any other case the two flags are logged
                // and the list is dropped.
                if (discoveryDevice == null || connectedViewState.showBoundTip || connectedViewState.showCleanTip) {
                    Logger2.debug("DiscoveryDialogActivity", "mTipObserver mShowBoundTip:" + connectedViewState.showBoundTip + " mShowCleanTip:" + connectedViewState.showCleanTip);
                    return;
                }
                // Each tip element goes to a DiscoveryStatusConsumer in mode 0 along with the view
                // state and the device captured above.
                list.forEach(new DiscoveryStatusConsumer(connectedViewState, discoveryDevice, 0));
                return;
            }
            case 5: {
                // Branch 5 tracks a pending switch through switchMode. A value of 0 waits for a
                // headset or A2DP connection, 1 waits for the profile connection, and -1 means
                // nothing is pending.
                RenmeZoRemoteRepository renmeZoRemoteRepository = (RenmeZoRemoteRepository) this.target;
                BluetoothReceiveDTO bluetoothReceiveDTO = (BluetoothReceiveDTO) obj;
                Objects.requireNonNull(renmeZoRemoteRepository);
                if (bluetoothReceiveDTO != null) {
                    int eventId = bluetoothReceiveDTO.getEventId();
                    // Event 1048671 takes the else path below and posts the device address to
                    // switchStatus. Every other id goes through the inner switch.
                    if (eventId != 1048671) {
                        switch (eventId) {
                            case 1048594:
                            case 1048595: {
                                DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                                // Mode 0 completes when either the headset state or the A2DP state
                                // equals 2. For example, headset 0 with A2DP 2 completes, while
                                // both at 1 leaves the change pending.
                                if (renmeZoRemoteRepository.switchMode == 0 && deviceInfo != null && (deviceInfo.getDeviceHeadsetConnectState() == 2 || deviceInfo.getDeviceA2dpConnectState() == 2)) {
                                    Logger2.debug("m_bt_le.RenmeZoRepository", "filterBluetoothData, headsetState = " + deviceInfo.getDeviceHeadsetConnectState() + ", a2dpState = " + deviceInfo.getDeviceA2dpConnectState());
                                    renmeZoRemoteRepository.completePendingChange(deviceInfo.getDeviceAddress());
                                    // Setting -1 matches neither the 0 nor the 1 check. A later
                                    // connection event therefore cannot call completePendingChange
                                    // a second time for the same switch.
                                    renmeZoRemoteRepository.switchMode = -1;
                                }
                                break;
                            }
                            case 1048596: {
                                DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                                // Mode 1 completes only on a profile-connected report, and a null
                                // DeviceInfo leaves the switch pending.
                                if (renmeZoRemoteRepository.switchMode == 1 && deviceInfo != null && deviceInfo.isRenmeZoProfileConnected()) {
                                    Logger2.debug("m_bt_le.RenmeZoRepository", "filterBluetoothData, isRenmeZoProfileConnected = " + deviceInfo.isRenmeZoProfileConnected());
                                    renmeZoRemoteRepository.completePendingChange(deviceInfo.getDeviceAddress());
                                    renmeZoRemoteRepository.switchMode = -1;
                                }
                                break;
                            }
                            // Unknown ids return here, so the end log below covers only the four
                            // handled ids.
                            default:
                                return;
                        }
                    } else {
                        DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                        if (deviceInfo != null) {
                            // postValueSafely publishes the address of any device that reports
                            // 1048671, and it does so whatever switchMode holds.
                            LiveDataExtensionsKt.postValueSafely(renmeZoRemoteRepository.switchStatus, deviceInfo.getDeviceAddress());
                        }
                    }
                    Logger2.debug("m_bt_le.RenmeZoRepository", "filterBluetoothData end, eventId: 0x" + Integer.toHexString(eventId));
                }
                return;
            }
            case 6: {
                // Branch 6 is the main Bluetooth event filter for the earphone repository. It
                // covers command responses, adapter and profile states, firmware and dress
                // progress, bond changes, user interactions and many per-device setting updates.
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = (EarphoneRepositoryServerImpl) this.target;
                BluetoothReceiveDTO bluetoothReceiveDTO = (BluetoothReceiveDTO) obj;
                AtomicInteger requestCounter = EarphoneRepositoryServerImpl.REQUEST_COUNTER;
                Objects.requireNonNull(earphoneRepositoryServerImpl);
                if (bluetoothReceiveDTO != null) {
                    // The DTO is removed from pendingReceives while holding that list's own
                    // monitor. removeIf with == matches only this exact object, so another queued
                    // DTO with equal content stays in the list.
                    synchronized (earphoneRepositoryServerImpl.pendingReceives) {
                        earphoneRepositoryServerImpl.pendingReceives.removeIf(pending -> pending == bluetoothReceiveDTO);

                    }
                    int eventId = bluetoothReceiveDTO.getEventId();
                    // The per-event info log is built only when Logger2.DEBUG is set, which avoids
                    // string work on every event otherwise.
                    if (Logger2.DEBUG) {
                        Logger2.info("EarphoneRepository", "filterBluetoothData, eventId: 0x" + Integer.toHexString(eventId));
                    }
                    switch (eventId) {
                        case 1048576: {
                            // A set-command response resolves the future waiting for that address
                            // and command, then asks the device to re-read state for three kinds
                            // of successful set.
                            SetCommandStateInfo setCommandStateInfo = (SetCommandStateInfo) bluetoothReceiveDTO.getData();
                            if (setCommandStateInfo == null) {
                                break;
                            }
                            // Bit 15 is cleared so that a flagged response matches the key used
                            // for the request. For example, 0x8005 and 0x0005 both give command 5.
                            int command = setCommandStateInfo.mResponseCommand & ~0x8000;
                            // remove takes the future out of the map, so a second response with
                            // the same key finds nothing and cannot complete it again.
                            CompletableFuture<SetCommandDTO> future = earphoneRepositoryServerImpl.setCommandFutures.remove(earphoneRepositoryServerImpl.buildCommandKey(setCommandStateInfo.getAddress(), command));
                            // A future that is already done is left as it is. Only a pending one
                            // receives the address and set status.
                            if (future != null && !future.isDone()) {
                                Pattern pattern = EarCapabilityUtils.PATTERN;
                                SetCommandDTO setCommandDTO = new SetCommandDTO();
                                setCommandDTO.setAddress(setCommandStateInfo.getAddress());
                                setCommandDTO.setSetCommandStatus(setCommandStateInfo.getSetStatus());
                                future.complete(setCommandDTO);
                            }
                            // After a successful noise-reduction set, service intent 4119 with the
                            // address requests a fresh read. The EQ (4112) and the third (4134)
                            // checks below follow the same pattern and are independent, so more
                            // than one intent goes out when more than one holds.
                            if (setCommandStateInfo.isNoiseReductionRsp() && setCommandStateInfo.isSuccess()) {
                                Logger2.debug("EarphoneRepository", "afterNoiseSetCommandStateInfo: start get the new Noise reduction info from remote device");
                                Context context = AppContext.context;
                                String address = setCommandStateInfo.mAddress;
                                Intent intent = BtsdkUtils.newServiceIntent(context, 4119);
                                intent.putExtra("param_address", address);
                                BtsdkUtils.sendServiceIntent(context, intent);
                            }
                            if (setCommandStateInfo.isSetEqStatusRsp() && setCommandStateInfo.isSuccess()) {
                                Logger2.debug("EarphoneRepository", "afterEqSetCommandStateInfo: start get the new eq mode from remote device");
                                Context context = AppContext.context;
                                String address = setCommandStateInfo.mAddress;
                                Intent intent = BtsdkUtils.newServiceIntent(context, 4112);
                                intent.putExtra("param_address", address);
                                BtsdkUtils.sendServiceIntent(context, intent);
                            }
                            if (setCommandStateInfo.isSetBrivoLioRsp() && setCommandStateInfo.isSuccess()) {
                                Logger2.debug("EarphoneRepository", "after free dialog time SetCommandStateInfo: start get the new free dialog time");
                                Context context = AppContext.context;
                                String address = setCommandStateInfo.mAddress;
                                Intent intent = BtsdkUtils.newServiceIntent(context, 4134);
                                intent.putExtra("param_address", address);
                                BtsdkUtils.sendServiceIntent(context, intent);
                            }
                            break;
                        }
                        case 1048577: {
                            Context context = AppContext.context;
                            // Event 1048577 hands the application context to a DispatchTask in
                            // mode 5 on the serial notify executor.
                            MelodyThreads.SerialExecutors.notifyExecutor.execute(new DispatchTask(earphoneRepositoryServerImpl, context, 5));
                            break;
                        }
                        case 1048579: {
                            // Every adapter state is posted to bluetoothState. State 10 also feeds
                            // every cached status to DeviceStateConsumer mode 0 first, and only
                            // then clears deviceInfoCache and calls resetState, so the consumer
                            // runs while the statuses are still in place.
                            BluetoothAdapterStateInfo bluetoothAdapterStateInfo = (BluetoothAdapterStateInfo) bluetoothReceiveDTO.getData();
                            if (bluetoothAdapterStateInfo != null) {
                                Logger2.debug("EarphoneRepository", "filterBluetoothData: receive adapter state:" + bluetoothAdapterStateInfo.getState());
                                earphoneRepositoryServerImpl.bluetoothState.postValue(Integer.valueOf(bluetoothAdapterStateInfo.getState()));
                                int state = bluetoothAdapterStateInfo.getState();
                                Logger2.debug("EarphoneRepository", "onBluetoothStateChanged " + state);
                                if (state == 10) {
                                    earphoneRepositoryServerImpl.earphoneStatusMap.forEach(new DeviceStateConsumer(earphoneRepositoryServerImpl, 0));
                                    earphoneRepositoryServerImpl.deviceInfoCache.clear();
                                    earphoneRepositoryServerImpl.resetState();
                                }
                            }
                            break;
                        }
                        case 1048582: {
                            Parcelable data = bluetoothReceiveDTO.getData();
                            // These firmware and dress events test the Parcelable with instanceof,
                            // so a payload of another class is skipped instead of throwing
                            // ClassCastException.
                            if (data instanceof UpgradeStateInfo) {
                                FirmwareUpgradeManager.getInstance().onUpgradeStateChanged((UpgradeStateInfo) data);
                            }
                            break;
                        }
                        case 1048583: {
                            Parcelable data = bluetoothReceiveDTO.getData();
                            if (data instanceof UpgradeStateInfo) {
                                FirmwareUpgradeManager.getInstance().notifyUpgradeState((UpgradeStateInfo) data);
                            }
                            break;
                        }
                        case 1048584: {
                            Parcelable data = bluetoothReceiveDTO.getData();
                            // Upgrade start is deferred to the notify executor, and the type check
                            // runs inside the task on that thread.
                            MelodyThreads.SerialExecutors.notifyExecutor.execute(() -> { if (data instanceof UpgradeStateInfo) FirmwareUpgradeManager.getInstance().onUpgradeStart((UpgradeStateInfo) data); });

                            break;
                        }
                        case 1048585: {
                            Parcelable data = bluetoothReceiveDTO.getData();
                            if (data instanceof UpgradeStateInfo) {
                                ObtaTixRepository.getInstance().onDressStateChanged((UpgradeStateInfo) data);
                            }
                            break;
                        }
                        case 1048586: {
                            Parcelable data = bluetoothReceiveDTO.getData();
                            if (data instanceof UpgradeStateInfo) {
                                ObtaTixRepository.getInstance().onDressProgressChanged((UpgradeStateInfo) data);
                            }
                            break;
                        }
                        case 1048587: {
                            Parcelable data = bluetoothReceiveDTO.getData();
                            if (data instanceof UpgradeStateInfo) {
                                ObtaTixRepository.getInstance().onDressFinished((UpgradeStateInfo) data);
                            }
                            break;
                        }
                        case 1048588:
                            // refreshStatus runs before refreshExtraStatus for the same DTO.
                            earphoneRepositoryServerImpl.refreshStatus(bluetoothReceiveDTO);
                            earphoneRepositoryServerImpl.refreshExtraStatus(bluetoothReceiveDTO);
                            break;
                        case 1048589:
                        case 1048590:
                        case 1048591:
                            // For these three ids the EarphoneEventTask is queued first, but it
                            // runs on the notify executor, so it is not ordered against the two
                            // refresh calls made here on the calling thread.
                            MelodyThreads.SerialExecutors.notifyExecutor.execute(new EarphoneEventTask(earphoneRepositoryServerImpl, bluetoothReceiveDTO, 1));
                            earphoneRepositoryServerImpl.refreshStatus(bluetoothReceiveDTO);
                            earphoneRepositoryServerImpl.refreshExtraStatus(bluetoothReceiveDTO);
                            break;
                        case 1048592: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo != null) {
                                // Event 1048592 is the overall connection state. Profile slot 3 is
                                // updated and the info cached before the old status is compared.
                                int deviceConnectState = deviceInfo.getDeviceConnectState();
                                earphoneRepositoryServerImpl.updateProfileState(deviceInfo, 3);
                                earphoneRepositoryServerImpl.cacheDeviceInfo(deviceInfo);
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                // getOrDefault with null makes the first event for an address
                                // count as a change, since the equality test below needs an old
                                // status.
                                EarphoneStatus oldStatus = earphoneRepositoryServerImpl.earphoneStatusMap.getOrDefault(deviceAddress, null);
                                Pattern pattern = EarCapabilityUtils.PATTERN;
                                StringBuilder sb = new StringBuilder();
                                sb.append("refreshConnectionState, newState: ");
                                sb.append(deviceConnectState);
                                sb.append(", oldState: ");
                                sb.append(oldStatus != null ? Integer.valueOf(oldStatus.getConnectionState()) : null);
                                Logger2.debug("EarphoneRepository", sb.toString());
                                // Repeated states suppress notification. For example, old 2 and
                                // new 2 sets needNotify false, but updateConnectionState and
                                // notifyConnectionChanged still run.
                                if (oldStatus != null && oldStatus.getConnectionState() == deviceConnectState) {
                                    needNotify = false;
                                }
                                earphoneRepositoryServerImpl.updateConnectionState(deviceAddress, deviceConnectState);
                                // A new connection at state 2 marks the address in newlyConnected,
                                // sends service intent 4118, caches 4 in stateCache, applies box
                                // status 4 through updateEarphone, and drops any pending
                                // disconnect for the address.
                                if (needNotify && deviceConnectState == 2) {
                                    earphoneRepositoryServerImpl.newlyConnected.put(deviceAddress, Boolean.TRUE);
                                    BtsdkUtils.sendServiceIntent(AppContext.context, BtsdkUtils.newServiceIntent(AppContext.context, 4118).putExtra("param_address", deviceAddress));
                                    earphoneRepositoryServerImpl.stateCache.put(deviceAddress, 4);
                                    earphoneRepositoryServerImpl.updateEarphone(false, deviceAddress, 4, ZalleDorUpdater.boxStatusUpdater);
                                    earphoneRepositoryServerImpl.pendingDisconnects.remove(deviceAddress);
                                }
                                // States 3 and 2 both start the firmware upgrade check and post
                                // connectedAddress, but only when the state changed. For example,
                                // 0 to 3 runs this block but skips the block above.
                                if (needNotify && (deviceConnectState == 3 || deviceConnectState == 2)) {
                                    FirmwareUpgradeManager.getInstance().startUpgrade(deviceInfo.getDeviceAddress());
                                    LiveDataExtensionsKt.postValueSafely(earphoneRepositoryServerImpl.connectedAddress, deviceAddress);
                                }
                                earphoneRepositoryServerImpl.notifyConnectionChanged(deviceConnectState, deviceInfo);
                            }
                            // The device list is refreshed even when the DeviceInfo is null.
                            earphoneRepositoryServerImpl.refreshDeviceList(bluetoothReceiveDTO);
                            break;
                        }
                        case 1048593:
                            earphoneRepositoryServerImpl.refreshBondedDevice(bluetoothReceiveDTO);
                            break;
                        case 1048594: {
                            // Event 1048594 is the headset (HFP) state. The ACL state is written
                            // into the existing status object before the comparison, so it updates
                            // even when no notification follows.
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo != null) {
                                int deviceHeadsetConnectState = deviceInfo.getDeviceHeadsetConnectState();
                                earphoneRepositoryServerImpl.updateProfileState(deviceInfo, 2);
                                earphoneRepositoryServerImpl.cacheDeviceInfo(deviceInfo);
                                EarphoneStatus oldStatus = earphoneRepositoryServerImpl.earphoneStatusMap.getOrDefault(deviceInfo.getDeviceAddress(), null);
                                if (oldStatus != null) {
                                    oldStatus.setAclConnectionState(deviceInfo.getDeviceAclConnectState());
                                }
                                // needNotify stays true only for headset state 2 when there is no
                                // old status, or when the old status differs. With SPP support the
                                // test is whether the old headset state differs, and without SPP
                                // it is whether getHfpOrA2dpConnected was false. For example, SPP
                                // with old 0 and new 2 notifies, while non-SPP with HFP or A2DP
                                // already connected does not.
                                if (deviceHeadsetConnectState != 2 || oldStatus != null && (!deviceInfo.isSupportSpp() || oldStatus.getHeadsetConnectionState() == deviceHeadsetConnectState) && (deviceInfo.isSupportSpp() || oldStatus.getHfpOrA2dpConnected())) {
                                    needNotify = false;
                                }
                                if (deviceHeadsetConnectState == 2) {
                                    // The device name is saved on every headset state of 2, even a
                                    // repeat that does not notify.
                                    earphoneRepositoryServerImpl.saveDeviceName(AppContext.context, deviceInfo.getDeviceAddress(), deviceInfo.getDeviceName());
                                }
                                // The comparison log is built only at verbose level and masks the
                                // address.
                                if (Logger2.isVerboseEnabled()) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("refreshHeadSetConnectionState, oldHfpState = ");
                                    sb.append(oldStatus != null ? Integer.valueOf(oldStatus.getHeadsetConnectionState()) : null);
                                    sb.append(", oldAclState = ");
                                    sb.append(oldStatus != null ? Integer.valueOf(oldStatus.getAclConnectionState()) : null);
                                    sb.append(", hfpState = ");
                                    sb.append(deviceHeadsetConnectState);
                                    sb.append(", aclState = ");
                                    sb.append(deviceInfo.getDeviceAclConnectState());
                                    sb.append(", needNotify = ");
                                    sb.append(needNotify);
                                    sb.append(", addr = ");
                                    sb.append(Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                                    Logger2.verbose("EarphoneRepository", sb.toString());
                                }
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                Pattern pattern = EarCapabilityUtils.PATTERN;
                                // The headset state is stored unconditionally. The DeviceEventTask
                                // in mode 4, which gets the old status, is queued only when the
                                // change is new.
                                earphoneRepositoryServerImpl.updateHeadsetState(deviceAddress, deviceHeadsetConnectState);
                                if (needNotify) {
                                    MelodyThreads.SerialExecutors.notifyExecutor.execute(new DeviceEventTask(earphoneRepositoryServerImpl, deviceInfo, oldStatus, 4));
                                }
                                earphoneRepositoryServerImpl.notifyConnectionChanged(deviceHeadsetConnectState, deviceInfo);
                                earphoneRepositoryServerImpl.updateProfiles(deviceInfo);
                            }
                            // As with the connection event, the device list refresh runs even when
                            // the DeviceInfo is null.
                            earphoneRepositoryServerImpl.refreshDeviceList(bluetoothReceiveDTO);
                            break;
                        }
                        case 1048595: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo != null) {
                                // The A2DP state is cached and passed to updateEarphone with the
                                // A2DP connection-state updater. This call passes true as the
                                // first argument where the other updateEarphone calls in this
                                // branch pass false.
                                earphoneRepositoryServerImpl.cacheDeviceInfo(deviceInfo);
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                int deviceA2dpConnectState = deviceInfo.getDeviceA2dpConnectState();
                                Logger2.debug("EarphoneRepository", "onA2dpConnectChange " + deviceA2dpConnectState + " address=" + Logger2.maskAddress(deviceAddress));
                                earphoneRepositoryServerImpl.updateEarphone(true, deviceAddress, deviceA2dpConnectState, EarphoneUpdateConsumer.A2DP_CONNECTION_STATE);
                                earphoneRepositoryServerImpl.updateProfiles(deviceInfo);
                            }
                            earphoneRepositoryServerImpl.refreshDeviceList(bluetoothReceiveDTO);
                            break;
                        }
                        case 1048596: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo != null) {
                                Logger2.debugDetail("EarphoneRepository", "refreshRenmeZoConnectionState stateMap = " + deviceInfo.getDeviceRenmeZoConnectStateMap() + " addr = " + deviceInfo.getDeviceAddress(), null);
                                earphoneRepositoryServerImpl.cacheDeviceInfo(deviceInfo);
                                // The whole DeviceInfo, not just one state, goes to the renmeZo
                                // updater so that it can read the full connect-state map.
                                earphoneRepositoryServerImpl.updateEarphone(false, deviceInfo.getDeviceAddress(), deviceInfo, EarphoneStateConsumer.renmeZoUpdater);
                            }
                            break;
                        }
                        case 1048597:
                            earphoneRepositoryServerImpl.refreshDeviceList(bluetoothReceiveDTO);
                            break;
                        case 1048598:
                            earphoneRepositoryServerImpl.refreshDeviceInfo(bluetoothReceiveDTO);
                            break;
                        case 1048599: {
                            Logger2.debug("EarphoneRepository", "start refreshVersion: ");
                            // The version list is applied through refreshInfo before the
                            // newly-connected check, so the DispatchTask in mode 7 runs after the
                            // versions are in place.
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, ZalleDorUpdater.versionListUpdater);
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo == null) {
                                break;
                            }
                            String deviceAddress = deviceInfo.getDeviceAddress();
                            // newlyConnected is set in the connection-state branch above, and this
                            // branch reads it without clearing it. Any later version event for the
                            // same address queues the task again.
                            Boolean connected = earphoneRepositoryServerImpl.newlyConnected.get(deviceAddress);
                            if (connected != null && connected.booleanValue()) {
                                MelodyThreads.SerialExecutors.notifyExecutor.execute(new DispatchTask(earphoneRepositoryServerImpl, deviceAddress, 7));
                            }
                            break;
                        }
                        case 1048600:
                            Logger2.debug("EarphoneRepository", "start refreshHeadsetVersions: ");
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneStateConsumer.versionListUpdater);
                            break;
                        case 1048601:
                            // The switches of the read 269 (ResultDispatcher 1 hands each to EarphoneCallback 2).
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, new app.belnolor.ResultDispatcher(earphoneRepositoryServerImpl, bluetoothReceiveDTO, 1));
                            break;
                        // This and most of the events that follow differ only in the updater
                        // passed to refreshInfo along with the DTO. Adding a new setting event
                        // usually means adding a case of this shape.
                        case 1048602:
                            Logger2.debug("EarphoneRepository", "start refreshKeyFunction: ");
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, ZalleDorUpdater.keyFunctionUpdater);
                            break;
                        case 1048603:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, new DeviceStateConsumer(earphoneRepositoryServerImpl, 1));
                            break;
                        case 1048604:
                            Logger2.debug("EarphoneRepository", "start refreshNoiseReductionInfo: ");
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneUpdateConsumer.SWITCH_NOISE_REDUCTION_INFO);
                            break;
                        case 1048605:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneStateConsumer.noiseReductionUpdater);
                            break;
                        case 1048606:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneStateConsumer.noiseModeIndexUpdater);
                            break;
                        case 1048613: {
                            // Event 1048613 is a connect failure. The error state picks what is
                            // marked 5: error 4 marks the whole connection, errors 3 and 1 mark
                            // the headset and mark the connection only if A2DP is 5, 3 or 0, and
                            // error 2 marks the connection only if the headset is 5, 3 or 0.
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo != null) {
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                int deviceErrorState = deviceInfo.getDeviceErrorState();
                                int deviceHeadsetConnectState = deviceInfo.getDeviceHeadsetConnectState();
                                int deviceA2dpConnectState = deviceInfo.getDeviceA2dpConnectState();
                                Logger2.log(6, "EarphoneRepository", "filterBluetoothData: connect failed " + deviceErrorState + " hfpState:" + deviceHeadsetConnectState + " a2dpState:" + deviceA2dpConnectState + " " + Logger2.maskAddress(deviceAddress));
                                if (deviceErrorState == 4) {
                                    earphoneRepositoryServerImpl.updateConnectionState(deviceAddress, 5);
                                    break;
                                } else if (deviceErrorState == 3 || deviceErrorState == 1) {
                                    earphoneRepositoryServerImpl.updateHeadsetState(deviceAddress, 5);
                                    // For example, error 1 with A2DP at 2 marks only the headset
                                    // as 5, and the overall connection state is left as it was.
                                    if (deviceA2dpConnectState == 5 || deviceA2dpConnectState == 3 || deviceA2dpConnectState == 0) {
                                        earphoneRepositoryServerImpl.updateConnectionState(deviceAddress, 5);
                                        break;
                                    }
                                } else if (deviceErrorState == 2 && (deviceHeadsetConnectState == 5 || deviceHeadsetConnectState == 3 || deviceHeadsetConnectState == 0)) {
                                    earphoneRepositoryServerImpl.updateConnectionState(deviceAddress, 5);
                                    break;
                                }
                            }
                            break;
                        }
                        case 1048614:
                            earphoneRepositoryServerImpl.handleNotifyEvent(bluetoothReceiveDTO);
                            break;
                        case 1048616:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneUpdateConsumer.NOISE_REDUCTION_MODE_INDEX);
                            break;
                        case 1048617:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneStateConsumer.eqTypeUpdater);
                            break;
                        case 1048620: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            // A user interaction is posted twice, once as DeviceSettings built
                            // from the four event fields and once as the raw DeviceInfo, before
                            // any tracking is done.
                            if (!(deviceInfo == null || deviceInfo.getUserInteractionEventInfo() == null)) {
                                DeviceSettings deviceSettings = new DeviceSettings(deviceInfo.getUserInteractionEventInfo().getDeviceType(), deviceInfo.getUserInteractionEventInfo().getButtonAction(), deviceInfo.getUserInteractionEventInfo().getFunction(), deviceInfo.getUserInteractionEventInfo().getButton());
                                LiveDataExtensionsKt.postValueSafely(earphoneRepositoryServerImpl.userInteraction, deviceSettings);
                                LiveDataExtensionsKt.postValueSafely(earphoneRepositoryServerImpl.userInteractionInfo, deviceInfo);
                                EarphoneDTO earphoneDTO = earphoneRepositoryServerImpl.getEarphoneByAddress(deviceInfo.getDeviceAddress());
                                // Tracking needs a known earphone and an action of at least 1. An
                                // action of 0, or an unknown address, stops after the two posts.
                                if (earphoneDTO != null && deviceSettings.getAction() >= 1) {
                                    // average of the reported option values, kept as far as summed if reading fails
                                    int gapTime = 0;
                                    try {
                                        int[] options = deviceInfo.getUserInteractionEventInfo().getOptions();
                                        // A null or empty options array leaves gapTime at 0.
                                        // Otherwise integer division truncates, so {120, 80, 100}
                                        // gives 100 and {1, 2} gives 1.
                                        if (options != null && options.length > 0) {
                                            int length = options.length;
                                            int index = 0;
                                            while (index < length) {
                                                gapTime += options[index];
                                                index++;
                                            }
                                            gapTime /= options.length;
                                        }
                                    } catch (Exception e) {
                                        Logger2.logThrowable(5, "EarphoneRepository", "getUserInteractionEventInfo", e);
                                    }
                                    // clickValue is 100 for action 2 when
                                    // FontScaleConfig.isTakePhotoAvailable holds and the function is not
                                    // 14, 15 or 16. Otherwise it is the function plus 512; for
                                    // example, function 3 gives 515, which is logged as 0x203.
                                    int clickValue = deviceSettings.getAction() == 2 && FontScaleConfig.isTakePhotoAvailable(AppContext.context) && deviceSettings.getFunction() != 14 && deviceSettings.getFunction() != 15 && deviceSettings.getFunction() != 16 ? 100 : deviceSettings.getFunction() + 512;
                                    Logger2.debugDetail("EarphoneRepository", "EVENT_ID_BT_USER_INTERACTION, addr: " + deviceInfo.getDeviceAddress() + ", clickValue: 0x" + Integer.toHexString(clickValue) + ", gapTime: " + gapTime + ", " + deviceInfo.getUserInteractionEventInfo(), null);
                                    String productId = earphoneDTO.getProductId();
                                    String macAddress = earphoneDTO.getMacAddress();
                                    String budsVersion = EarCapabilityUtils.getFirmwareVersion(earphoneDTO);
                                    int action = deviceSettings.getAction();
                                    int deviceType = deviceSettings.getDeviceType();
                                    // The click event is tracked only with a non-empty product id
                                    // that TrackUtils accepts together with the MAC address.
                                    // Otherwise a warning naming the product id is logged.
                                    if (TextUtils.isEmpty(productId) || !TrackUtils.isValidEarphoneAddress(productId, macAddress)) {
                                        Logger2.log(5, "FirmwareTrackHelper", "trackFirmwareTouchClick, someone is null, earbudsId: " + productId);
                                    } else {
                                        ClickEvent clickEvent = new ClickEvent(action, clickValue, deviceType, gapTime, productId, macAddress, budsVersion);
                                        // The ClickEvent goes to a DispatchTask in mode 25 on the
                                        // common pool together with its TrackEvent name and code.
                                        ForkJoinPool.commonPool().execute(new app.dispatch2.DispatchTask(clickEvent, new TrackEvent("firmware_touch_click", "10610002", null, 4), 25));
                                    }
                                }
                            }
                            break;
                        }
                        case 1048627:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, ZalleDorUpdater.zenModeStatusUpdater);
                            break;
                        case 1048629: {
                            PersonalizedNoiseReductionResult personalizedNoiseReductionResult = (PersonalizedNoiseReductionResult) bluetoothReceiveDTO.getData();
                            if (personalizedNoiseReductionResult != null) {
                                NoiseReductionDTO noiseReductionDTO = new NoiseReductionDTO();
                                noiseReductionDTO.setNoiseReductionResult(personalizedNoiseReductionResult.getNoiseReductionResult());
                                // The result goes to the per-address LiveData returned by
                                // getNoiseResult, so observers of other addresses do not see it.
                                earphoneRepositoryServerImpl.getNoiseResult(personalizedNoiseReductionResult.getAddress()).postValue(noiseReductionDTO);
                            }
                            break;
                        }
                        case 1048630: {
                            PersonalizedNoiseReductionResultExist personalizedNoiseReductionResultExist = (PersonalizedNoiseReductionResultExist) bluetoothReceiveDTO.getData();
                            if (personalizedNoiseReductionResultExist != null) {
                                NoiseReductionDTO noiseReductionDTO = new NoiseReductionDTO();
                                noiseReductionDTO.setExistResult(personalizedNoiseReductionResultExist.getExistResult());
                                // The field is read once into a local, so the null check and the
                                // complete call act on the same future even if the field is
                                // reassigned meanwhile. The future is not cleared here.
                                CompletableFuture<NoiseReductionDTO> completableFuture = earphoneRepositoryServerImpl.noiseExistFuture;
                                if (completableFuture != null) {
                                    completableFuture.complete(noiseReductionDTO);
                                }
                            }
                            break;
                        }
                        case 1048633: {
                            // refreshInfo runs first for every bond event. The state is then
                            // split: 10 clears the device, 12 refreshes bonded devices and may
                            // track a pairing, and any state other than 12 clears the hashed flag.
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneUpdateConsumer.DEVICE_BONDED);
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo != null) {
                                int deviceBondState = deviceInfo.getDeviceBondState();
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                Logger2.info("EarphoneRepository", "onEarphoneBondStateChange state=" + deviceBondState + " addr=" + Logger2.maskAddress(deviceAddress));
                                // State 10 clears boxCoverAction only when it belongs to this
                                // address, removes the address from stateCache and
                                // earphoneStatusMap, and reposts the rebuilt list. The removal
                                // must come first so that the posted list no longer holds the
                                // device.
                                if (deviceBondState == 10) {
                                    BoxCoverActionDTO boxCoverActionDTO = earphoneRepositoryServerImpl.boxCoverAction.getValue();
                                    if (boxCoverActionDTO != null && TextUtils.equals(boxCoverActionDTO.getMacAddress(), deviceAddress)) {
                                        earphoneRepositoryServerImpl.setBoxCoverAction(null, "onEarphoneBondStateChange");
                                    }
                                    earphoneRepositoryServerImpl.stateCache.remove(deviceAddress);
                                    earphoneRepositoryServerImpl.earphoneStatusMap.remove(deviceAddress);
                                    earphoneRepositoryServerImpl.earphoneList.postValue(earphoneRepositoryServerImpl.getEarphoneList());
                                } else if (deviceBondState == 12) {
                                    earphoneRepositoryServerImpl.refreshBondedDevice(bluetoothReceiveDTO);
                                }
                                if (deviceBondState == 12) {
                                    EarphoneDTO earphoneDTO = earphoneRepositoryServerImpl.getEarphoneByAddress(deviceAddress);
                                    ScannedDeviceDTO scannedDevice = earphoneRepositoryServerImpl.getEarphoneConfig(deviceAddress);
                                    boolean dialogPaired = earphoneRepositoryServerImpl.isDialogPaired(deviceAddress);
                                    // Tracking needs both the earphone and its scanned config, and
                                    // it is skipped when isDialogPaired reports true for the
                                    // address.
                                    if (!(earphoneDTO == null || scannedDevice == null || dialogPaired)) {
                                        int rssi = (int) scannedDevice.rssi;
                                        int adjustRssi = (int) scannedDevice.adjustRssi;
                                        DeviceRssiTracker deviceRssiTracker = scannedDevice.device;
                                        // A missing tracker gives an average of 0. The casts
                                        // truncate toward zero, so an rssi of -63.7 becomes -63.
                                        int averageValue = (int) (deviceRssiTracker != null ? deviceRssiTracker.getAverageValue() : 0.0d);
                                        int gestureType = scannedDevice.gestureType;
                                        Logger2.debug("EarphoneRepository", "onEarphoneBondStateChange, user manual BOND_BONDED , name: " + Logger2.maskName(scannedDevice.deviceName) + ", addr: " + Logger2.maskAddress(scannedDevice.address) + ", rssi: " + rssi + ", adjRssi: " + adjustRssi + ", avgRssi: " + averageValue + ", gestureType: " + gestureType + ", gestureOffset: " + scannedDevice.gestureOffset);
                                        String productId = earphoneDTO.getProductId();
                                        String budsVersion = EarCapabilityUtils.getFirmwareVersion(earphoneDTO);
                                        int gestureOffset = scannedDevice.gestureOffset;
                                        if (TextUtils.isEmpty(productId) || !TrackUtils.isValidEarphoneAddress(productId, deviceAddress)) {
                                            Logger2.log(5, "AppTrackHelper", "trackNoDialogPaired, someone is null, earbudsId: " + productId);
                                        } else {
                                            RssiGestureEvent rssiGestureEvent = new RssiGestureEvent(rssi, adjustRssi, averageValue, gestureType, gestureOffset, productId, deviceAddress, budsVersion);
                                            ForkJoinPool.commonPool().execute(new app.dispatch2.DispatchTask(rssiGestureEvent, new TrackEvent("melody_no_dialog_paired", "10610001", null, 4), 25));
                                        }
                                    }
                                }
                                // For example, state 11 skips both blocks above but still clears
                                // the hashed flag. State 10 does too, after its cleanup.
                                if (deviceBondState != 12) {
                                    MelodyPreferences.setHashedFlag(deviceInfo.getDeviceAddress(), false);
                                    break;
                                }
                            }
                            break;
                        }
                        case 1048634:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, ZalleDorUpdater.spineCalibrateStateUpdater);
                            break;
                        case 1048639: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            // The connect-devices info is posted first. Each connected-device
                            // entry then goes to a DispatchConsumer in mode 6 with the earphone,
                            // but only when the earphone is known.
                            if (deviceInfo != null && deviceInfo.getConnectDeviceList() != null) {
                                Logger2.debugDetail("EarphoneRepository", "EVENT_ID_BT_CONNECT_DEVICES_INFO, addr: " + deviceInfo.getDeviceAddress() + ", connectDeviceList: " + deviceInfo.getConnectDeviceList(), null);
                                LiveDataExtensionsKt.postValueSafely(earphoneRepositoryServerImpl.connectDevicesInfo, deviceInfo);
                                EarphoneDTO earphoneDTO = earphoneRepositoryServerImpl.getEarphoneByAddress(deviceInfo.getDeviceAddress());
                                if (earphoneDTO != null) {
                                    deviceInfo.getConnectDeviceList().forEach(new DispatchConsumer(earphoneDTO, 6));
                                }
                            }
                            break;
                        }
                        case 1048648: {
                            Parcelable data = bluetoothReceiveDTO.getData();
                            // The buried-point payload must be a JsonDataInfo. It is posted to
                            // buriedPointData before any tracking checks, so observers receive it
                            // even when tracking is skipped.
                            if (data instanceof JsonDataInfo) {
                                JsonDataInfo jsonDataInfo = (JsonDataInfo) data;
                                LiveDataExtensionsKt.postValueSafely(earphoneRepositoryServerImpl.buriedPointData, jsonDataInfo);
                                Logger2.debugDetail("EarphoneRepository", "EVENT_ID_BT_DEVICES_BURIED_POINT, addr: " + jsonDataInfo.getAddress() + ", jsonData: " + jsonDataInfo.getJsonData(), null);
                                EarphoneDTO earphoneDTO = earphoneRepositoryServerImpl.getEarphoneByAddress(jsonDataInfo.getAddress());
                                if (earphoneDTO != null) {
                                    String productId = earphoneDTO.getProductId();
                                    String macAddress = earphoneDTO.getMacAddress();
                                    String budsVersion = EarCapabilityUtils.getFirmwareVersion(earphoneDTO);
                                    String jsonData = jsonDataInfo.getJsonData();
                                    if (TextUtils.isEmpty(productId) || !TrackUtils.isValidEarphoneAddress(productId, macAddress)) {
                                        Logger2.log(5, "FirmwareTrackHelper", "trackFirmwareAllCmdData, someone is null, earbudsId: " + productId);
                                    } else {
                                        Logger2.debugDetail("FirmwareTrackHelper", "trackFirmwareAllCmdData, earbudsId: " + productId + ", address: " + macAddress + ", budsVers: " + budsVersion + ", jsonData: " + jsonData, null);
                                        // A parse failure in fromJson is caught and logged as a
                                        // warning together with the raw JSON, and no CommandEvent
                                        // is sent for that payload.
                                        try {
                                            FirmwareAllCmdData firmwareAllCmdData = JsonUtils.fromJson(jsonData, FirmwareAllCmdData.class);
                                            CommandEvent commandEvent = new CommandEvent(firmwareAllCmdData, jsonData, productId, macAddress, budsVersion);
                                            ForkJoinPool.commonPool().execute(new app.dispatch2.DispatchTask(commandEvent, new TrackEvent("firmware_all_cmd_data", "10610002", null, 4), 25));
                                        } catch (Exception e) {
                                            Logger2.warn("FirmwareTrackHelper", "\u68c0\u6d4b\u5230\u8033\u673a\u56fa\u4ef6\u57cb\u70b9JSON\u683c\u5f0f\u9519\u8bef\uff1a" + jsonData, e);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 1048649: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo != null) {
                                // On capability init the capability is applied through
                                // refreshInfo, a SwitchRunnable in mode 24 is posted to the notify
                                // handler 500 ms later, and onCapabilityReady runs only when
                                // capabilityPending holds the address.
                                earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, new CapabilityConsumer(deviceInfo, 4));
                                MelodyThreads.getNotifyHandler().postDelayed(new SwitchRunnable(deviceInfo, 24), 500L);
                                if (earphoneRepositoryServerImpl.capabilityPending.containsKey(deviceInfo.getDeviceAddress())) {
                                    earphoneRepositoryServerImpl.onCapabilityReady(deviceInfo, "onCapabilityInitComplete");
                                }
                            }
                            break;
                        }
                        case 1048651:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneStateConsumer.gameModeUpdater);
                            break;
                        case 1048652:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneUpdateConsumer.SUPPORT_MULTI_DEVICE_CONNECT);
                            break;
                        case 1048653:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, ZalleDorUpdater.earToneUpdater);
                            break;
                        case 1048654:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneStateConsumer.codecTypeUpdater);
                            break;
                        case 1048655:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneStateConsumer.customEqUpdater);
                            break;
                        case 1048657:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, ZalleDorUpdater.codecListUpdater);
                            break;
                        case 1048661:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneStateConsumer.bindAccountUpdater);
                            break;
                        case 1048662:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, ZalleDorUpdater.accountKeyUpdater);
                            break;
                        case 1048664:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneUpdateConsumer.SPINE_RANGE_DETECTION);
                            break;
                        case 1048665:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneUpdateConsumer.SPINE_CALIBRATION_RESULT);
                            break;
                        case 1048669:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, ZalleDorUpdater.fullDialogRecoveryTimeUpdater);
                            break;
                        case 1048670:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneUpdateConsumer.HEADSET_SPATIAL_TYPE);
                            break;
                        case 1048674: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo != null) {
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                int sppOverGattConnectionState = deviceInfo.getSppOverGattConnectionState();
                                EarphoneStatus oldStatus = earphoneRepositoryServerImpl.earphoneStatusMap.getOrDefault(deviceAddress, null);
                                if (Logger2.isVerboseEnabled()) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("m_spp_le.refreshSppOverGattConnectionState, oldState = ");
                                    sb.append(oldStatus != null ? Integer.valueOf(oldStatus.getSppOverGattConnectionState()) : null);
                                    sb.append(", newState = ");
                                    sb.append(sppOverGattConnectionState);
                                    sb.append(", addr: ");
                                    sb.append(Logger2.maskAddress(deviceAddress));
                                    Logger2.verbose("EarphoneRepository", sb.toString());
                                }
                                earphoneRepositoryServerImpl.updateEarphone(false, deviceAddress, sppOverGattConnectionState, EarphoneStateConsumer.gattConnectionUpdater);
                                // After the GATT state is stored, states 2 and 3 also queue a
                                // DispatchRunnable in mode 3 that gets the state and address.
                                // Other states only update the status.
                                if (sppOverGattConnectionState == 2 || sppOverGattConnectionState == 3) {
                                    MelodyThreads.SerialExecutors.notifyExecutor.execute(new app.discovery.DispatchRunnable(earphoneRepositoryServerImpl, sppOverGattConnectionState, deviceAddress, 3));
                                }
                            }
                            break;
                        }
                        case 1048676: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo != null) {
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                if (!TextUtils.isEmpty(deviceAddress)) {
                                    int deviceBinauralRecordConnectState = deviceInfo.getDeviceBinauralRecordConnectState();
                                    Logger2.debug("EarphoneRepository", "refreshBinauralRecordConnectionState binauralRecordConnectState = " + deviceBinauralRecordConnectState + ", address = " + Logger2.maskAddress(deviceAddress));
                                    // State 2 publishes the address and any other state posts
                                    // null, so observers of binauralRecordAddress see null
                                    // whenever recording is not connected.
                                    if (deviceBinauralRecordConnectState == 2) {
                                        earphoneRepositoryServerImpl.binauralRecordAddress.postValue(deviceAddress);
                                        break;
                                    } else {
                                        earphoneRepositoryServerImpl.binauralRecordAddress.postValue(null);
                                        break;
                                    }
                                } else {
                                    // An empty address or a null DeviceInfo is logged at level 6
                                    // and nothing is posted.
                                    Logger2.log(6, "EarphoneRepository", "refreshBinauralRecordConnectionState macAddress is empty!");
                                    break;
                                }
                            } else {
                                Logger2.log(6, "EarphoneRepository", "refreshBinauralRecordConnectionState deviceInfo is null!");
                                break;
                            }
                        }
                        case 1048677:
                            earphoneRepositoryServerImpl.refreshInfo(bluetoothReceiveDTO, EarphoneStateConsumer.initCmdUpdater);
                            break;
                        // Unhandled ids are ignored. This branch has no end-of-filter log.
                        default:
                            break;
                    }
                }
                return;
            }
            case 7: {
                // Branch 7 handles game sound. It covers command responses for enable requests, a
                // delayed task after capability init, and game sound info updates.
                LocalGameSoundRepository localGameSoundRepository = (LocalGameSoundRepository) this.target;
                BluetoothReceiveDTO bluetoothReceiveDTO = (BluetoothReceiveDTO) obj;
                Objects.requireNonNull(localGameSoundRepository);
                if (bluetoothReceiveDTO != null) {
                    int eventId = bluetoothReceiveDTO.getEventId();
                    // The nested ifs form a three-way dispatch: 1048576 is a command response,
                    // 1048649 is capability init, and 1048673 is sound info. Any other id falls
                    // through without any action.
                    if (eventId != 1048576) {
                        if (eventId != 1048649) {
                            if (eventId == 1048673) {
                                DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                                if (deviceInfo != null) {
                                    localGameSoundRepository.getSoundInfoHolder(deviceInfo.getDeviceAddress()).postValue(deviceInfo.getGameSoundInfo());
                                    Logger2.debug("GameSoundRepository", "update GameSoundInfo:" + deviceInfo.getGameSoundInfo());
                                }
                            }
                        } else {
                            Logger2.debug("GameSoundRepository", "capability init complete");
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            // The task in mode 8 is scheduled 600 ms after capability init. The
                            // cast requires the shared scheduled executor to be a
                            // ScheduledThreadPoolExecutor at runtime.
                            if (deviceInfo != null) {
                                ((ScheduledThreadPoolExecutor) MelodyThreads.ScheduledExecutors.scheduledExecutor).schedule(new DispatchTask(localGameSoundRepository, deviceInfo, 8), 600L, TimeUnit.MILLISECONDS);
                            }
                        }
                    } else {
                        SetCommandStateInfo setCommandStateInfo = (SetCommandStateInfo) bluetoothReceiveDTO.getData();
                        if (setCommandStateInfo != null) {
                            // The key is the address, an underscore and the command with bit 15
                            // cleared (-32769 equals ~0x8000). For example, response 0x8021 for
                            // address addr gives the key addr_33.
                            CompletableFuture<SetCommandDTO> future = localGameSoundRepository.pendingEnableFutures.remove(setCommandStateInfo.getAddress() + "_" + (setCommandStateInfo.mResponseCommand & (-32769)));
                            if (future != null && !future.isDone()) {
                                SetCommandDTO setCommandDTO = new SetCommandDTO();
                                setCommandDTO.setAddress(setCommandStateInfo.getAddress());
                                setCommandDTO.setSetCommandStatus(setCommandStateInfo.getSetStatus());
                                future.complete(setCommandDTO);
                            }
                        }
                    }
                }
                return;
            }
            case 8: {
                // Branch 8 handles hearing enhancement and ear scan events. It also completes
                // command futures keyed through commandKey.
                HearingDetectionHelper hearingDetectionHelper = (HearingDetectionHelper) this.target;
                BluetoothReceiveDTO bluetoothReceiveDTO = (BluetoothReceiveDTO) obj;
                Objects.requireNonNull(hearingDetectionHelper);
                if (bluetoothReceiveDTO == null) {
                    return;
                }
                int eventId = bluetoothReceiveDTO.getEventId();
                // Any id other than a command response goes through the switch. Unknown ids return
                // there before the end log.
                if (eventId != 1048576) {
                    switch (eventId) {
                        case 1048621: {
                            HearingStatusInfo hearingStatusInfo = (HearingStatusInfo) bluetoothReceiveDTO.getData();
                            Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_HEARING_ENHANCE_STATUS_CHANGED, statusInfo: " + hearingStatusInfo);
                            if (hearingStatusInfo != null) {
                                BriroMexInfo briroMexInfo = new BriroMexInfo();
                                briroMexInfo.setAddress(hearingStatusInfo.getAddress());
                                briroMexInfo.setHearingType(hearingStatusInfo.getHearingType());
                                briroMexInfo.setStatus(hearingStatusInfo.getStatus());
                                // The status is copied field by field into a BriroMexInfo and
                                // posted with postValueSafely.
                                LiveDataExtensionsKt.postValueSafely(hearingDetectionHelper.hearingStatus, briroMexInfo);
                            }
                            break;
                        }
                        case 1048622: {
                            FreqPacketInfo freqPacketInfo = (FreqPacketInfo) bluetoothReceiveDTO.getData();
                            if (Logger2.DEBUG) {
                                Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_HEARING_ENHANCE_FREQ_PARAMS, packetInfo: " + freqPacketInfo);
                            }
                            // Only non-null packets for which isComplete is true go into the map,
                            // keyed by uid. A repeated uid keeps the last packet, and an empty
                            // packet list posts nothing.
                            if (freqPacketInfo != null && !freqPacketInfo.getFreqPackets().isEmpty()) {
                                HashMap hashMap = new HashMap();
                                for (FreqPacket freqPacket : freqPacketInfo.getFreqPackets()) {
                                    if (freqPacket != null && freqPacket.isComplete()) {
                                        BriroMexDataDTO briroMexDataDTO = new BriroMexDataDTO();
                                        briroMexDataDTO.setFreqType(freqPacket.getType());
                                        briroMexDataDTO.setEnhanceType(freqPacket.getEnhanceType());
                                        briroMexDataDTO.setFrequencyLeftCurveData(freqPacket.getLeftPerfectData());
                                        briroMexDataDTO.setFrequencyRightCurveData(freqPacket.getRightPerfectData());
                                        hashMap.put(freqPacket.getUid(), briroMexDataDTO);
                                    }
                                }
                                if (Logger2.DEBUG) {
                                    Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_HEARING_ENHANCE_FREQ_PARAMS, dataMap: " + hashMap);
                                }
                                // A map with no complete packets is still posted, as an empty map.
                                hearingDetectionHelper.frequencyData.postValue(hashMap);
                            }
                            break;
                        }
                        case 1048623: {
                            HearingEnhancementInfo hearingEnhancementInfo = (HearingEnhancementInfo) bluetoothReceiveDTO.getData();
                            if (Logger2.DEBUG) {
                                Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_HEARING_ENHANCE_DATA, hearingEnhancementInfo: " + hearingEnhancementInfo);
                            }
                            // A null payload is logged and the call returns, which also skips the
                            // end log.
                            if (hearingEnhancementInfo == null) {
                                Logger2.log(6, "HearingEnhancementRepository", "EVENT_ID_BT_HEARING_ENHANCE_DATA, hearingEnhancementInfo is null");
                                return;
                            }
                            // The usage change, identified by address and uid, is applied on the
                            // serial executor rather than on the observer thread.
                            MelodyThreads.SerialExecutors.serialExecutor.execute(() -> hearingDetectionHelper.onUsageChanged(hearingEnhancementInfo.getAddress(), hearingEnhancementInfo.getUid()));

                            break;
                        }
                        case 1048624: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            if (deviceInfo != null) {
                                if (Logger2.DEBUG) {
                                    Logger2.debug("HearingEnhancementRepository", LogBuilder.of("EVENT_ID_BT_EAR_RESTORE_DATA_INFO ").append(Logger2.maskAddress(deviceInfo.getDeviceAddress())).append(" infoList: ").append(deviceInfo.getEarRestoreDataInfoList()).toString());
                                }
                                // The restore list is posted before the current-usage check, so
                                // observers get it even when no usage entity exists.
                                hearingDetectionHelper.restoreDataInfo.postValue(deviceInfo.getEarRestoreDataInfoList());
                                HearingEnhancementEntity currentEntity = hearingDetectionHelper.currentUsage.getValue();
                                if (currentEntity == null) {
                                    Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_EAR_RESTORE_DATA_INFO currentUsageEntity is null when receive restore data");
                                    return;
                                }
                                // A copy of the current entity is made with BeanCopier.
                                // RestoreDataTask receives both the copy and the original, and
                                // runs on the serial executor.
                                HearingEnhancementEntity hearingEnhancementEntity = BeanCopier.copyOf(currentEntity, HearingEnhancementEntity.class);
                                MelodyThreads.SerialExecutors.serialExecutor.execute(new RestoreDataTask(hearingDetectionHelper, hearingEnhancementEntity, deviceInfo, currentEntity));
                            }
                            break;
                        }
                        case 1048644: {
                            EarScanStatusInfo earScanStatusInfo = (EarScanStatusInfo) bluetoothReceiveDTO.getData();
                            Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_EAR_SCAN_STATUS_CHANGED, statusInfo: " + earScanStatusInfo);
                            if (earScanStatusInfo != null) {
                                EarScanStatusDTO earScanStatusEntity = new EarScanStatusDTO();
                                earScanStatusEntity.setAddress(earScanStatusInfo.getAddress());
                                earScanStatusEntity.setHearingType(earScanStatusInfo.getHearingType());
                                earScanStatusEntity.setStatus(earScanStatusInfo.getStatus());
                                // The scan status is copied into an EarScanStatusDTO and posted.
                                // The scan result below is handled the same way with its four
                                // fields.
                                LiveDataExtensionsKt.postValueSafely(hearingDetectionHelper.earScanStatus, earScanStatusEntity);
                            }
                            break;
                        }
                        case 1048645: {
                            EarScanResult earScanResult = (EarScanResult) bluetoothReceiveDTO.getData();
                            Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_EAR_SCAN_RESULT, earScanResult: " + earScanResult);
                            if (earScanResult != null) {
                                EarScanResultDTO earScanResultDTO = new EarScanResultDTO();
                                earScanResultDTO.setAddress(earScanResult.getAddress());
                                earScanResultDTO.setAction(earScanResult.getAction());
                                earScanResultDTO.setUniqueId(earScanResult.getUniqueId());
                                earScanResultDTO.setResultData(earScanResult.getResultData());
                                LiveDataExtensionsKt.postValueSafely(hearingDetectionHelper.earScanResult, earScanResultDTO);
                            }
                            break;
                        }
                        case 1048646: {
                            EarScanResult earScanResult = (EarScanResult) bluetoothReceiveDTO.getData();
                            Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_EAR_SCAN_DATA, earScanResult: " + earScanResult);
                            if (earScanResult != null) {
                                // Raw ear-scan data goes to a DispatchTask in mode 21 on the
                                // serial executor.
                                MelodyThreads.SerialExecutors.serialExecutor.execute(new app.dispatch2.DispatchTask(hearingDetectionHelper, earScanResult, 21));
                            }
                            break;
                        }
                        case 1048647: {
                            FreqPacketInfo freqPacketInfo = (FreqPacketInfo) bluetoothReceiveDTO.getData();
                            Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_EAR_SCAN_FREQ_PARAMS, packetInfo: " + freqPacketInfo);
                            // This follows the hearing-enhancement frequency case, but it writes
                            // the ear-scan curve fields and posts to earScanFrequencyData.
                            if (freqPacketInfo != null && !freqPacketInfo.getFreqPackets().isEmpty()) {
                                HashMap hashMap = new HashMap();
                                for (FreqPacket freqPacket : freqPacketInfo.getFreqPackets()) {
                                    if (freqPacket != null && freqPacket.isComplete()) {
                                        BriroMexDataDTO briroMexDataDTO = new BriroMexDataDTO();
                                        briroMexDataDTO.setFreqType(freqPacket.getType());
                                        briroMexDataDTO.setEnhanceType(freqPacket.getEnhanceType());
                                        briroMexDataDTO.setEarScanFrequencyLeftCurveData(freqPacket.getLeftPerfectData());
                                        briroMexDataDTO.setEarScanFrequencyRightCurveData(freqPacket.getRightPerfectData());
                                        hashMap.put(freqPacket.getUid(), briroMexDataDTO);
                                    }
                                }
                                if (Logger2.DEBUG) {
                                    Logger2.debug("HearingEnhancementRepository", "EVENT_ID_BT_HEARING_ENHANCE_FREQ_PARAMS, dataMap: " + hashMap);
                                }
                                hearingDetectionHelper.earScanFrequencyData.postValue(hashMap);
                            }
                            break;
                        }
                        default:
                            return;
                    }
                } else {
                    SetCommandStateInfo setCommandStateInfo = (SetCommandStateInfo) bluetoothReceiveDTO.getData();
                    if (setCommandStateInfo != null) {
                        // Bit 15 is cleared before the key is built, as in the earphone branch, so
                        // that flagged responses match their request.
                        int command = setCommandStateInfo.mResponseCommand & ~0x8000;
                        CompletableFuture<SetCommandDTO> future = hearingDetectionHelper.commandFutures.remove(hearingDetectionHelper.commandKey(setCommandStateInfo.getAddress(), command));
                        if (future != null && !future.isDone()) {
                            SetCommandDTO setCommandDTO = new SetCommandDTO();
                            setCommandDTO.setAddress(setCommandStateInfo.getAddress());
                            setCommandDTO.setSetCommandStatus(setCommandStateInfo.getSetStatus());
                            future.complete(setCommandDTO);
                        }
                    }
                }
                // The end log runs for command responses and for handled events that did not
                // return early.
                LogBuilder.appendHexAndLog(eventId, LogBuilder.of("filterBluetoothData end, eventId: 0x"), "HearingEnhancementRepository");
                return;
            }
            case 9: {
                // Branch 9 keeps zen mode state in line with connection, switch status, file info
                // and capability events.
                ZenModeRepository2 zenModeRepository2 = (ZenModeRepository2) this.target;
                BluetoothReceiveDTO bluetoothReceiveDTO = (BluetoothReceiveDTO) obj;
                Objects.requireNonNull(zenModeRepository2);
                if (bluetoothReceiveDTO != null) {
                    int eventId = bluetoothReceiveDTO.getEventId();
                    switch (eventId) {
                        case 1048592: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            // Any connection state other than 2 resets zen mode for the address,
                            // with the event name passed as the reason.
                            if (deviceInfo != null && deviceInfo.getDeviceConnectState() != 2) {
                                zenModeRepository2.resetZenMode(deviceInfo.getDeviceAddress(), "EVENT_ID_BT_CONNECTION_STATE");
                            }
                            break;
                        }
                        case 1048627: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            String deviceAddress = deviceInfo.getDeviceAddress();
                            // A non-zero switch status queries the device files and hands the
                            // result to a DiscoveryCompletionConsumer in mode 3. A zero status
                            // resets zen mode instead.
                            if (deviceInfo.getZenModeSwitchStatus() != 0) {
                                zenModeRepository2.queryZenModeFiles(deviceAddress).whenComplete(new DiscoveryCompletionConsumer(zenModeRepository2, deviceAddress, "EVENT_ID_BT_GET_ZEN_MODE_SWITCH_STATUS", 3));
                                break;
                            }
                            zenModeRepository2.resetZenMode(deviceAddress, "EVENT_ID_BT_GET_ZEN_MODE_SWITCH_STATUS");
                            break;
                        }
                        case 1048628: {
                            ZenModeFileInformation zenModeFileInformation = (ZenModeFileInformation) bluetoothReceiveDTO.getData();
                            // The file id, name and well flag are copied into a ZenModeFileInfo
                            // and posted to fileInfo.
                            ZenModeFileInfo zenModeFileInfo = new ZenModeFileInfo();
                            zenModeFileInfo.setFileId(zenModeFileInformation.getFileId());
                            zenModeFileInfo.setFileName(zenModeFileInformation.getFileName());
                            zenModeFileInfo.setFileWell(zenModeFileInformation.isFileWell());
                            zenModeRepository2.fileInfo.postValue(zenModeFileInfo);
                            break;
                        }
                        case 1048649: {
                            DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                            ProductConfig whitelistByKey = WhitelistRepository.getInstance().getWhitelistByType(deviceInfo.getProductId(), deviceInfo.getDeviceName());
                            // The resource check runs only when the whitelist entry exists,
                            // supports SPP, has a function config, and reports zen mode 2. Any
                            // other product is skipped.
                            if (whitelistByKey != null && whitelistByKey.getSupportSpp() && whitelistByKey.getFunction() != null && whitelistByKey.getFunction().getZenMode() == 2) {
                                String deviceAddress = deviceInfo.getDeviceAddress();
                                zenModeRepository2.checkZenModeResource(deviceAddress, whitelistByKey.getId(), deviceInfo.getColorId(), "ZenModeRepository").whenComplete(new ZenModeResultConsumer(deviceAddress, 1));
                            }
                            break;
                        }
                        default:
                            return;
                    }
                    LogBuilder.appendHexAndLog(eventId, LogBuilder.of("filterBluetoothData end, eventId: 0x"), "ZenModeRepository");
                }
                return;
            }
            case 10: {
                RssiTrackerWorker rssiTrackerWorker = (RssiTrackerWorker) this.target;
                Boolean isScanning = (Boolean) obj;
                Objects.requireNonNull(rssiTrackerWorker);
                // Only a transition to false matters: onScanStopped is queued on the serial
                // executor, and true is ignored. A null value would fail to unbox.
                if (!isScanning.booleanValue()) {
                    MelodyThreads.SerialExecutors.serialExecutor.execute(rssiTrackerWorker::onScanStopped);
                }
                return;
            }
            case 11:
                ((DeviceCardManager) this.target).onEarStatusChanged((DeviceCardInfo) obj);

                return;
            case 12: {
                EarDeviceCardRepositoryImpl earDeviceCardRepositoryImpl = (EarDeviceCardRepositoryImpl) this.target;
                AccountDevice accountDevice = (AccountDevice) obj;
                // Branch 12 posts the account device to the repository's own handler as a
                // DispatchTask in mode 24, so the work runs on that handler's thread.
                earDeviceCardRepositoryImpl.handler.post(new app.dispatch2.DispatchTask(earDeviceCardRepositoryImpl, accountDevice, 24));
                return;
            }
            case 13: {
                ZaldaRioFragment zaldaRioFragment = (ZaldaRioFragment) this.target;
                int intValue = ((Integer) obj).intValue();
                DetailSourceInfo earDeviceInfo = zaldaRioFragment.resourceManager;
                // The integer value selects left and right resources under the root path. When
                // bindPreviewImages returns true, both static images are set to GONE. A null
                // resourceManager does nothing.
                if (earDeviceInfo != null && zaldaRioFragment.bindPreviewImages(zaldaRioFragment.findResourceByType(zaldaRioFragment.leftResources, earDeviceInfo.getRootPath(), intValue), zaldaRioFragment.findResourceByType(zaldaRioFragment.rightResources, zaldaRioFragment.resourceManager.getRootPath(), intValue))) {
                    zaldaRioFragment.leftImageView.setVisibility(8);
                    zaldaRioFragment.rightImageView.setVisibility(8);
                }
                return;
            }
            case 14: {
                NeckZaldaRioFragment neckZaldaRioFragment = (NeckZaldaRioFragment) this.target;
                DetailSourceInfo detailSourceInfo = (DetailSourceInfo) obj;
                Objects.requireNonNull(neckZaldaRioFragment);
                if (detailSourceInfo != null) {
                    // The new source info is stored first, so later lookups on the fragment use
                    // it.
                    neckZaldaRioFragment.resourceManager = detailSourceInfo;
                    File imageFile = ByteArrays.resolveFile(neckZaldaRioFragment.getContext(), detailSourceInfo.getDetailImageRes(), detailSourceInfo.getRootPath());
                    neckZaldaRioFragment.resources = detailSourceInfo.getLottieRes();
                    // An animated resource for currentIndex hides the static image. Otherwise an
                    // existing image file is shown and the animation hidden. If neither is
                    // available the views are left as they were.
                    if (neckZaldaRioFragment.showResourceImage(neckZaldaRioFragment.findResource(neckZaldaRioFragment.resources, detailSourceInfo.getRootPath(), neckZaldaRioFragment.currentIndex))) {
                        neckZaldaRioFragment.controlImage.setVisibility(8);
                    } else if (imageFile != null) {
                        neckZaldaRioFragment.controlImage.setImageURI(Uri.fromFile(imageFile));
                        neckZaldaRioFragment.controlImage.setVisibility(0);
                        neckZaldaRioFragment.lottieView.setVisibility(8);
                    }
                }
                return;
            }
            case 15:
                ((ControlCommandReceiver) this.target).onCommandStatusChanged((CommandStatus) obj);
                return;
            case 16:
                AutoFirmwareUpdateItem.onFirmwareChanged((AutoFirmwareUpdateItem) this.target, (FirmwareDTO) obj);
                return;
            case 17:
                AutoSwitchLinkItemUi.onAddressChanged((AutoSwitchLinkItemUi) this.target, (String) obj);
                return;
            case 18:
                ((EqualizerItem) this.target).onEarphoneDataChanged((RecommendState) obj);
                return;
            case 19:
                ((FirmwareVersionItem) this.target).onEarphoneDataChanged((zalledor.EarphoneStatus) obj);
                return;
            case 20:
                FitDetectionItem.onEarphoneChanged((FitDetectionItem) this.target, (zalledor.EarphoneStatus) obj);
                return;
            case 21:
                HearingEnhancementItem.onAddressChanged((HearingEnhancementItem) this.target, (String) obj);
                return;
            case 22: {
                HighAudioDetailFragment highAudioDetailFragment = (HighAudioDetailFragment) this.target;
                int connectionState = ((Integer) obj).intValue();
                Objects.requireNonNull(highAudioDetailFragment);
                Logger2.info("HighAudioDetailFragment", "onConnectionChanged: " + connectionState);
                // State 2 shows the apply-result toast only while spatialSupported is set and then
                // clears it, so repeated 2s toast once. Any other state disables applyButton, and
                // this branch does not re-enable it.
                if (connectionState == 2) {
                    if (highAudioDetailFragment.spatialSupported) {
                        highAudioDetailFragment.spatialSupported = false;
                        BtsdkUtils.showToastRes(highAudioDetailFragment.context, R.string.melody_common_high_audio_apply_result_toast_new);
                    }
                    return;
                }
                highAudioDetailFragment.applyButton.setEnabled(false);
                return;
            }
            case 23:
                MultiDevicesConnectItem.onAddressChanged((MultiDevicesConnectItem) this.target, (String) obj);
                return;
            case 24: {
                NoiseReductionButtonSeekBarView noiseReductionButtonSeekBarView = (NoiseReductionButtonSeekBarView) this.target;
                noisereduction.EarphoneNoiseState opsReductionVO = (noisereduction.EarphoneNoiseState) obj;
                Objects.requireNonNull(noiseReductionButtonSeekBarView);
                if (Logger2.DEBUG) {
                    Logger2.debugDetail("NoiseReductionButtonSeekBarView", "onEarphoneDataChanged opsReductionVO = " + opsReductionVO, null);
                }
                // A negative mode index keeps the previous modeStatus. A value of 0 or more builds
                // a type-1 status with that index.
                int currentNoiseReductionModeIndex = opsReductionVO.getCurrentNoiseReductionModeIndex();
                noiseReductionButtonSeekBarView.switchNoiseReductionInfo = opsReductionVO.getSwitchNoiseReductionInfo();
                boolean connected = true;
                if (currentNoiseReductionModeIndex >= 0) {
                    EarphoneModeStatus earphoneModeStatus = new EarphoneModeStatus();
                    earphoneModeStatus.setType(1);
                    earphoneModeStatus.setCurrentNoiseReductionModeValue(opsReductionVO.getCurrentNoiseReductionModeIndex(), true);
                    noiseReductionButtonSeekBarView.modeStatus = earphoneModeStatus;
                }
                // The view is disabled for any connection state other than 2, and refreshView then
                // redraws with the new info and mode.
                if (opsReductionVO.getConnectionState() != 2) {
                    connected = false;
                }
                noiseReductionButtonSeekBarView.setDisabled(!connected);
                noiseReductionButtonSeekBarView.refreshView();
                return;
            }
            case 25: {
                PersonalNoiseCheckingDialog personalNoiseCheckingDialog = (PersonalNoiseCheckingDialog) this.target;
                Integer num = (Integer) obj;
                Objects.requireNonNull(personalNoiseCheckingDialog);
                // Any state other than 2 dismisses the checking dialog. A state of 2 leaves it
                // open.
                if (num.intValue() != 2) {
                    personalNoiseCheckingDialog.dismiss();

                }
                return;
            }
            case 26: {
                PersonalNoiseExistDialogFragment personalNoiseExistDialogFragment = (PersonalNoiseExistDialogFragment) this.target;
                EarStatusDTO earStatusDTO = (EarStatusDTO) obj;
                Objects.requireNonNull(personalNoiseExistDialogFragment);
                if (earStatusDTO == null) {
                    Logger2.debug("PersonalizedNoiseExistDialogFragment", "PersonalNoiseItem: earStatusDTO is null");
                    return;
                }
                // The both-in-ear result is stored for the dialog to read later. A null DTO is
                // logged and the previous value kept.
                personalNoiseExistDialogFragment.bothInEar = earStatusDTO.bothInEar();
                Logger2.debug("PersonalizedNoiseExistDialogFragment", LogBuilder.of("PersonalNoiseItem: mBothInEar:").append(personalNoiseExistDialogFragment.bothInEar).toString());
                return;
            }
            case 27: {
                PersonalNoiseEarCheckDialog personalNoiseEarCheckDialog = (PersonalNoiseEarCheckDialog) this.target;
                EarStatusDTO earStatusDTO = (EarStatusDTO) obj;
                Objects.requireNonNull(personalNoiseEarCheckDialog);
                if (earStatusDTO == null) {
                    Logger2.debug("PersonalizedNoiseNotExistDialogFragment", "PersonalNoiseItem: earStatusDTO is null");
                    return;
                }
                // Same as branch 26, but the result is stored in earChecked on the ear-check
                // dialog.
                personalNoiseEarCheckDialog.earChecked = earStatusDTO.bothInEar();
                Logger2.debug("PersonalizedNoiseNotExistDialogFragment", LogBuilder.of("PersonalNoiseItem: mBothInEar:").append(personalNoiseEarCheckDialog.earChecked).toString());
                return;
            }
            case 28:
                SpatialAudioItem.onStateChanged((SpatialAudioItem) this.target, (Integer) obj);
                return;
            // The default branch reacts only to addresses equal to the fragment's macAddress
            // (TextUtils.equals, so two nulls match). Any other address is logged as a warning and
            // dropped.
            default: {
                SolvoRiaFragment solvoRiaFragment = (SolvoRiaFragment) this.target;
                String address = (String) obj;
                Objects.requireNonNull(solvoRiaFragment);
                LogBuilder.appendAddressAndLog(new StringBuilder().append("getRenmeZoSwitchStatusChanged, addr: ").append(address).append(", mAddress: "), solvoRiaFragment.macAddress, "SolvoRiaFragment", null);
                if (!TextUtils.equals(address, solvoRiaFragment.macAddress)) {
                    Logger2.log(5, "SolvoRiaFragment", "getRenmeZoSwitchStatusChanged addr not same");
                    return;
                }
                // supplyAsync without an executor runs the DispatchSupplier in mode 8 on the
                // common pool, and the ResultConsumer in mode 11 receives the result or the
                // exception.
                CompletableFuture.supplyAsync(new DispatchSupplier(solvoRiaFragment, address, 8)).whenComplete(new ResultConsumer(solvoRiaFragment, 11));
                return;
            }
        }
    }

    /**
     * Stores both values without checking them, so a target that does not match the type shows up
     * only as a ClassCastException at the first onChanged.
     */
    public MelodyEventObserver(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}
