/*
 * Runs one of two deferred jobs chosen by the kind given at construction, casting its four Object
 * slots to the types that job needs. Kind 0 hands a Bluetooth broadcast to a ProfileConnector
 * listener and logs anything it throws. Any other kind handles an earphone disconnect. It queues a
 * BatteryTimeEvent carrying the time since the request timestamp. At most once per calendar day
 * per address-hash key, it also builds a pipe-separated list of numbered setting values from the
 * product config and the earphone's state and queues it as a UserSettingsEvent. It ends by
 * reapplying any cached ear status for the device.
 */
package app.earphone2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import btsdk.util.BtsdkUtils;
import bluetooth.util.BluetoothUtil;
import diagnosis.ProductConfig;
import app.dispatch2.DispatchTask;
import feature.BitUtils;
import firmware.FirmwareUpgradeManager;
import app.helper.DeviceVersionUtils;
import app.helper.MelodyPreferences;
import model.EarphoneRequest;
import statistics.SpatialTypeCache;
import statistics.TrackEvent;
import app.support.SupportConfigManager;
import app.track.BatteryTimeEvent;
import app.track.UserSettingsEvent;
import app.tracking.TrackUtils;
import util.AppContext;
import util.DeviceCheck;
import util.EarphoneUtils;
import util.Logger2;
import util.SolvoRiaHelper;

import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.protocol.commands.BassEngineInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class EarphoneTrackTask implements Runnable {
    /**
     * Selects the branch in run: 0 forwards a broadcast and every other value runs the disconnect
     * job; the four Object fields below have no fixed type and each branch casts them differently.
     */
    public final int kind;
    public final Object target;
    public final Object context;
    public final Object data;
    public final Object device;

    /**
     * The kind comes last, while the slots keep the order target, context, data, device. For kind
     * 0 they must be a listener, Context, Intent and BluetoothDevice. For any other kind they must
     * be the repository, an EarphoneRequest, an EarphoneDTO and a DeviceInfo; otherwise run throws
     * ClassCastException.
     */
    public EarphoneTrackTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.target = obj;
        this.context = obj2;
        this.data = obj3;
        this.device = obj4;
    }

    @Override
    public final void run() {
        BatteryTimeEvent batteryTimeEvent;
        switch (this.kind) {
            case 0:
                ProfileConnector.BluetoothEventListener bluetoothEventListener = (ProfileConnector.BluetoothEventListener) this.target;
                Context context = (Context) this.context;
                Intent intent = (Intent) this.data;
                BluetoothDevice bluetoothDevice = (BluetoothDevice) this.device;
                // Both catch blocks only log and return, so a failure in onReceive never reaches
                // the thread running this task.
                try {
                    bluetoothEventListener.onReceive(context, intent, bluetoothDevice);
                    return;
                } catch (RemoteException remoteException) {
                    BtsdkUtils.logErrorMessage("BluetoothEventManager", "mBroadcastReceiver onReceive() throws RemoteException:" + remoteException);
                    return;
                } catch (Exception exception) {
                    BtsdkUtils.logErrorMessage("BluetoothEventManager", "mBroadcastReceiver onReceive() throws Exception:" + exception);
                    return;
                }
            default:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = (EarphoneRepositoryServerImpl) this.target;
                EarphoneRequest earphoneRequest = (EarphoneRequest) this.context;
                EarphoneDTO earphoneDTO = (EarphoneDTO) this.data;
                DeviceInfo deviceInfo = (DeviceInfo) this.device;
                AtomicInteger atomicInteger = EarphoneRepositoryServerImpl.COUNTER;
                // Throws NullPointerException when no repository was given, before any tracking
                // starts.
                Objects.requireNonNull(earphoneRepositoryServerImpl);
                // The timestamp is a System.nanoTime value, and 0 or below gives a duration of 0;
                // a stored value of 2,000,000,000 ns and a current value of 4,500,000,000 ns give
                // 2500 ms.
                long duration = ((Long) earphoneRequest.timestamp).longValue() > 0 ? TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - ((Long) earphoneRequest.timestamp).longValue()) : 0;
                String productId = earphoneDTO.getProductId();
                String macAddress = earphoneDTO.getMacAddress();
                String trackName = EarCapabilityUtils.getTrackName(earphoneDTO);
                String trackDetail = EarCapabilityUtils.getTrackDetail(earphoneDTO);
                // The event goes onto the common ForkJoinPool, so run does not wait for it; an
                // empty product id or a refusal from shouldTrack only logs a warning.
                if (!TextUtils.isEmpty(productId) && TrackUtils.shouldTrack(productId, macAddress)) {
                    batteryTimeEvent = new BatteryTimeEvent(trackDetail, duration, productId, macAddress, trackName);
                    TrackEvent trackEvent = new TrackEvent("melody_earbuds_disconnect", "10610001", null, 4);
                    ForkJoinPool.commonPool().execute(new DispatchTask(batteryTimeEvent, trackEvent, 25));
                } else {
                    Logger2.warn(5, "AppTrackHelper", "trackEarbudsDisconnect, someone is null, earbudsId: " + productId);
                }
                // The settings part uses the earphone held by the repository for this address, not
                // the DTO passed in; a miss only logs.
                String macAddress2 = earphoneDTO.getMacAddress();
                EarphoneDTO earphone = earphoneRepositoryServerImpl.getEarphone(macAddress2);
                if (earphone == null) {
                    Logger2.debug("EarphoneRepository", "userSettingsSwitchTrack: earphone is null, addr: " + macAddress2, null);
                } else if (!!DateUtils.isToday(MelodyPreferences.getPreferences().getLong("user_settings_timestamp" + macAddress2.hashCode(), 0L))) {
                    Logger2.debug("EarphoneRepository", "userSettingsSwitchTrack: isTimeToTrackUserSettings is false, addr: " + macAddress2, null);
                } else {
                    StringBuilder sb = new StringBuilder();
                    // Without a product config or its function config nothing is built and no
                    // timestamp is stored, so the next disconnect tries again.
                    ProductConfig productConfig = SupportConfigManager.SingletonHolder.INSTANCE.findDeviceByAddress(macAddress2);
                    if (productConfig != null) {
                        ProductConfig.FunctionConfig function = productConfig.getFunction();
                        if (function != null) {
                            // Each supported feature appends id:value| after this leading pipe;
                            // with noise reduction modes of mode type 3 and game mode status 1,
                            // the result is |1:3|5:1|.
                            sb.append("|");
                            int noiseReductionModeIndex = earphone.getNoiseReductionModeIndex();
                            List<ProductConfig.NoiseReductionMode> noiseReductionMode = function.getNoiseReductionMode();
                            Pattern pattern = EarCapabilityUtils.PATTERN;
                            // Mode type of the active noise reduction mode, matched directly or through a child mode; 1 if none matches
                            int modeType = 1;
                            // The search is skipped when the earphone reports index -1 or the
                            // config lists no modes, leaving modeType at 1.
                            if (!(noiseReductionModeIndex == -1 || BtsdkUtils.isEmptyOrNull(noiseReductionMode))) {
                                Iterator<ProductConfig.NoiseReductionMode> modeIterator = noiseReductionMode.iterator();
                                search:
                                while (true) {
                                    if (modeIterator.hasNext()) {
                                        ProductConfig.NoiseReductionMode next = modeIterator.next();
                                        // Null entries are skipped, and a top-level mode whose
                                        // protocol index equals the earphone's index supplies its
                                        // own mode type and ends the search.
                                        if (next == null) {
                                            continue;
                                        } else if (next.getProtocolIndex() == noiseReductionModeIndex) {
                                            modeType = next.getModeType();
                                            break;
                                        } else {
                                            // A matching child yields its parent's mode type, not
                                            // its own: a parent of type 3 with a child of protocol
                                            // index 5 gives 3 when the earphone reports 5. The
                                            // labelled break leaves both loops at once.
                                            List<ProductConfig.NoiseReductionMode> childrenMode = next.getChildrenMode();
                                            if (!BtsdkUtils.isEmptyOrNull(childrenMode)) {
                                                Iterator<ProductConfig.NoiseReductionMode> childIterator = childrenMode.iterator();
                                                while (true) {
                                                    if (childIterator.hasNext()) {
                                                        if (childIterator.next().getProtocolIndex() == noiseReductionModeIndex) {
                                                            modeType = next.getModeType();
                                                            break search;
                                                        }
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            } else {
                                                continue;
                                            }
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                            // Entry 1 depends only on the config having modes, so it is written
                            // with the default 1 even when no mode matched.
                            if (!(function.getNoiseReductionMode() == null || function.getNoiseReductionMode().isEmpty())) {
                                sb.append(1);
                                sb.append(":");
                                sb.append(modeType);
                                sb.append("|");
                            }
                            // Entries 2 and 5 pass the device version list into their support
                            // checks, unlike the entries that test the config function alone.
                            if (EarphoneUtils.isPersonalNoiseSupported(function, DeviceVersionUtils.toVersionInfo(earphone.getDeviceVersionList()))) {
                                sb.append(2);
                                sb.append(":");
                                sb.append(earphone.getPersonalNoiseStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getSmartCall())) {
                                sb.append(3);
                                sb.append(":");
                                sb.append(earphone.getBrivoLioStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getHearingEnhancement()) || EarphoneUtils.isSupported(function.getHearingEnhancementNew())) {
                                sb.append(4);
                                sb.append(":");
                                sb.append(earphone.getBriroMexUsageStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isGameModeSupported(function, DeviceVersionUtils.toVersionInfo(earphone.getDeviceVersionList()))) {
                                sb.append(5);
                                sb.append(":");
                                sb.append(earphone.getGameModeStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getHighToneQuality())) {
                                sb.append(6);
                                sb.append(":");
                                sb.append(earphone.getHighToneQualityStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getLongPowerMode())) {
                                sb.append(7);
                                sb.append(":");
                                sb.append(earphone.getLongPowerModeStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getClickTakePic()) || EarphoneUtils.isSupported(function.getClickTakePicNew())) {
                                sb.append(8);
                                sb.append(":");
                                sb.append(earphone.getClickToTakePicStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getHeadSetSoundRecord())) {
                                sb.append(9);
                                sb.append(":");
                                sb.append(earphone.getHeadsetSoundRecordStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getVoiceWake())) {
                                sb.append(10);
                                sb.append(":");
                                sb.append(earphone.getVoiceAssistStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getVoiceCommand())) {
                                sb.append(11);
                                sb.append(":");
                                sb.append(earphone.getVoiceCommandStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getMultiDevicesConnect())) {
                                sb.append(12);
                                sb.append(":");
                                sb.append(earphone.getObveToSwitchStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getDeviceLostRemind())) {
                                sb.append(13);
                                sb.append(":");
                                sb.append(earphone.getSafeRemindStatus());
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getAutoFirmwareUpdate())) {
                                sb.append(14);
                                sb.append(":");
                                // The value is 1 when FirmwareUpgradeManager accepts the
                                // earphone's auto OTA switch value, and 0 otherwise.
                                sb.append(FirmwareUpgradeManager.getInstance().isSupported(earphone.getAutoOTASwitch()) ? 1 : 0);
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getSolvoRia())) {
                                sb.append(15);
                                sb.append(":");
                                // Entries 15 and 16 share one config check: entry 15 is 1 only
                                // when SolvoRiaHelper reports the address enabled and the status
                                // is 1, while entry 16 records the raw status.
                                sb.append(SolvoRiaHelper.isSolvoRiaEnabled(macAddress2) && earphone.getSolvoRiaStatus() == 1 ? 1 : 0);
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getSolvoRia())) {
                                int solvoRiaStatus = earphone.getSolvoRiaStatus();
                                sb.append(16);
                                sb.append(":");
                                sb.append(solvoRiaStatus);
                                sb.append("|");
                            }
                            // The test uses the lowest bit of the fast discovery value, so a value
                            // of 3 passes and 2 fails.
                            if (DeviceCheck.isSupported(AppContext.context) && (function.getFastDiscovery() & 1) != 0) {
                                sb.append(17);
                                sb.append(":");
                                sb.append(MelodyPreferences.isFastDiscoveryEnabled() ? 1 : 0);
                                sb.append("|");
                            }
                            // This entry is gated by the earphone's capability data rather than
                            // the config, and it records the codec type unchanged.
                            if (EarCapabilityUtils.hasCapability(earphone.getEarCapability(), 276)) {
                                int codecType = earphone.getCodecType();
                                sb.append(19);
                                sb.append(":");
                                sb.append(codecType);
                                sb.append("|");
                            }
                            if (EarphoneUtils.isSupported(function.getAutoSwitchLink())) {
                                sb.append(20);
                                sb.append(":");
                                // The value is 1 only when the status written for entry 12 equals
                                // 1 and the stored preference for this address is on.
                                sb.append(earphone.getObveToSwitchStatus() == 1 && MelodyPreferences.isAutoSwitchLinkEnabled(macAddress2) ? 1 : 0);
                                sb.append("|");
                            }
                            if (BitUtils.isFeatureSupported()) {
                                sb.append(21);
                                sb.append(":");
                                // This entry depends on a global BitUtils check, not the config,
                                // and reports BluetoothUtil's result for the address.
                                sb.append(BluetoothUtil.isEnabled(macAddress2) ? 1 : 0);
                                sb.append("|");
                            }
                            // The config needs a non-empty game equalizer package list and the
                            // capability check must pass; any status other than 1 is written as 0.
                            if (!BtsdkUtils.isEmptyOrNull(function.getGameEqPkgList()) && EarCapabilityUtils.hasCapability(earphone.getEarCapability(), 1056)) {
                                int gameEqualizerStatus = earphone.getGameEqualizerStatus();
                                sb.append(22);
                                sb.append(":");
                                sb.append(gameEqualizerStatus == 1 ? 1 : 0);
                                sb.append("|");
                            }
                            // Only entry 25 reads this flag, and it is cleared there when the
                            // record status is not 1.
                            boolean soundRecordOn = true;
                            if (EarphoneUtils.isSupported(function.getBassEngineSupport()) && EarCapabilityUtils.isBassEngineSupported(earphone.getEarCapability())) {
                                boolean bassEngineOn = earphone.getBassEngineStatus() == 1;
                                int bassValue = bassEngineOn ? 1 : 0;
                                // An active bass engine reports its current level offset by 10000
                                if (bassEngineOn) {
                                    // An engine that is off gives 0. An engine that is on stays at
                                    // 1 when no DeviceInfo or BassEngineInfo is cached for the
                                    // address, and a current value of 7 becomes 10007.
                                    DeviceInfo deviceInfo2 = DeviceInfoManager.getInstance().deviceInfoMap.get(macAddress2);
                                    if (deviceInfo2 != null) {
                                        BassEngineInfo bassEngineInfo = deviceInfo2.getBassEngineValue();
                                        if (bassEngineInfo != null) {
                                            bassValue = bassEngineInfo.getCurrentValue() + 10000;
                                        }
                                    }
                                }
                                sb.append(23);
                                sb.append(":");
                                sb.append(bassValue);
                                sb.append("|");
                            }
                            if (function.getspatialTypes() != null && EarCapabilityUtils.isZendeDexSupported(earphone.getEarCapability())) {
                                SpatialTypeCache spatialTypeCache = SpatialTypeCache.INSTANCE;
                                Integer spatialType = SpatialTypeCache.SPATIAL_TYPES.get(macAddress2);
                                // Entry 24 is left out when the cache holds no spatial type for
                                // the address, even if both checks pass.
                                if (spatialType != null) {
                                    sb.append(24);
                                    sb.append(":");
                                    sb.append(spatialType);
                                    sb.append("|");
                                }
                            }
                            if (EarphoneUtils.isSupported(function.getHeadSetSoundRecord())) {
                                // Without the extended record mode flag, status 1 gives 1 and any
                                // other status gives 0. With the flag, status 1 gives 4 when the
                                // stored mode is 2 and 3 for any other mode, and any other status
                                // keeps 2.
                                int recordMode = 2;
                                if (!BitUtils.sExtendedRecordMode) {
                                    if (earphone.getHeadsetSoundRecordStatus() != 1) {
                                        soundRecordOn = false;
                                    }
                                    recordMode = soundRecordOn ? 1 : 0;
                                } else if (earphone.getHeadsetSoundRecordStatus() == 1) {
                                    recordMode = MelodyPreferences.getSoundRecordMode(macAddress2) == 2 ? 4 : 3;
                                }
                                sb.append(25);
                                sb.append(":");
                                sb.append(recordMode);
                                sb.append("|");
                            }
                            // The builder always starts with the pipe appended above, so it equals
                            // a bare pipe when no entry was added; in that case nothing is sent
                            // and no timestamp is stored.
                            if (!(sb.length() == 0 || TextUtils.equals(sb, "|"))) {
                                String productId2 = earphone.getProductId();
                                String macAddress3 = earphone.getMacAddress();
                                String settingsTrackName = EarCapabilityUtils.getTrackName(earphone);
                                String settings = sb.toString();
                                // Sending is gated like the disconnect event, but the timestamp
                                // below is stored under the key the daily check reads either way,
                                // so a refused send still blocks further attempts for the rest of
                                // the day.
                                if (TextUtils.isEmpty(productId2) || !TrackUtils.shouldTrack(productId2, macAddress3)) {
                                    Logger2.warn(5, "AppTrackHelper", "trackUserSettings, someone is null, earbudsId: " + productId2);
                                } else {
                                    UserSettingsEvent userSettingsEvent = new UserSettingsEvent(settings, productId2, macAddress3, settingsTrackName);
                                    TrackEvent trackEvent2 = new TrackEvent("melody_user_settings", "10610001", null, 4);
                                    ForkJoinPool.commonPool().execute(new DispatchTask(userSettingsEvent, trackEvent2, 25));
                                }
                                long currentTimeMillis = System.currentTimeMillis();
                                MelodyPreferences.getPreferences().edit().putLong("user_settings_timestamp" + macAddress2.hashCode(), currentTimeMillis).apply();
                            }
                        }
                    }
                }
                // This runs on every disconnect task whatever happened to tracking: a cached
                // status for the DeviceInfo address with a non-null ear status is passed back to
                // updateEarStatus with true, and otherwise nothing happens.
                EarphoneStatus earphoneStatus = earphoneRepositoryServerImpl.earStatusMap.get(deviceInfo.getDeviceAddress());
                if (!(earphoneStatus == null || earphoneStatus.getEarStatus() == null)) {
                    earphoneRepositoryServerImpl.updateEarStatus(deviceInfo, earphoneStatus.getEarStatus(), true);
                    return;
                }
                return;
        }
    }
}
