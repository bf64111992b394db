/*
 * Runs one of several shared BiConsumer behaviours, chosen by the kind given at construction; the
 * static instances use kinds 0 to 10, and any kind outside 0 to 9 falls to the player-release
 * branch. Kinds 1 to 7 take a DeviceInfo and an EarphoneStatus and copy one device value into the
 * status. Kind 9 copies an Integer connection state, and kind 8 stamps headset and A2DP activity
 * with a number drawn from the shared EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE counter. Kind 0
 * initialises a health module. Each branch casts both arguments, so a caller must pass the types
 * its kind expects or get a ClassCastException.
 */
package app.earphone.update;

import com.oplus.melody.alive.component.health.module.BaseHealthModule;
import com.oplus.melody.btsdk.protocol.commands.CurrentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.NoiseReductionInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;
import com.oplus.melody.model.repository.earphone.NoiseReductionInfoDTO;


import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

import util.Logger2;
import util.MediaPlayerHolder;
import util.TextureRendererImpl;

/**
 * Shared callbacks; {@link #kind} selects which one {@link #accept} runs.
 */
public final class EarphoneUpdateConsumer implements BiConsumer {
    public static final EarphoneUpdateConsumer INIT_HEALTH_MODULE = new EarphoneUpdateConsumer(0);
    public static final EarphoneUpdateConsumer NOISE_REDUCTION_MODE_INDEX = new EarphoneUpdateConsumer(1);
    public static final EarphoneUpdateConsumer SPINE_CALIBRATION_RESULT = new EarphoneUpdateConsumer(2);
    public static final EarphoneUpdateConsumer DEVICE_BONDED = new EarphoneUpdateConsumer(3);
    public static final EarphoneUpdateConsumer SUPPORT_MULTI_DEVICE_CONNECT = new EarphoneUpdateConsumer(4);
    public static final EarphoneUpdateConsumer SWITCH_NOISE_REDUCTION_INFO = new EarphoneUpdateConsumer(5);
    public static final EarphoneUpdateConsumer HEADSET_SPATIAL_TYPE = new EarphoneUpdateConsumer(6);
    public static final EarphoneUpdateConsumer SPINE_RANGE_DETECTION = new EarphoneUpdateConsumer(7);
    public static final EarphoneUpdateConsumer ACTIVE_STATE = new EarphoneUpdateConsumer(8);
    public static final EarphoneUpdateConsumer A2DP_CONNECTION_STATE = new EarphoneUpdateConsumer(9);
    public static final EarphoneUpdateConsumer RELEASE_PLAYER = new EarphoneUpdateConsumer(10);
    /**
     * Fixed at construction; values outside 0 to 9 all run the default branch.
     */
    public final int kind;

    public EarphoneUpdateConsumer(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object first, Object second) {
        // These are shared defaults for the branches: value stays 0 when kind 8 finds the A2DP
        // flag false, and bonded stays true unless kind 3 sees a state other than 12.
        int value = 0;
        boolean bonded = true;
        switch (this.kind) {
            case 0:
                String str = (String) first;
                ((BaseHealthModule) second).init();
                return;
            case 1:
                DeviceInfo deviceInfo = (DeviceInfo) first;
                EarphoneStatus earphoneStatus = (EarphoneStatus) second;
                AtomicInteger atomicInteger = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE;
                CurrentNoiseModeInfo currentNoiseModeInfo = deviceInfo.getCurrentNoiseModeInfo();
                if (Logger2.DEBUG) {
                    Logger2.debug("EarphoneRepository", "refreshNoiseReductionModeIndex modeInfo = " + currentNoiseModeInfo);
                }
                Pattern pattern = EarCapabilityUtils.PATTERN;
                // A missing CurrentNoiseModeInfo stores -1 as the index, so the status always
                // receives a value; for example, a mode info reporting index 2 stores 2, and a
                // null one stores -1.
                if (currentNoiseModeInfo != null) {
                    value = currentNoiseModeInfo.getCurrentNoiseReductionModeIndex();
                } else {
                    value = -1;
                }
                earphoneStatus.setNoiseReductionModeIndex(value);
                return;
            case 2:
                DeviceInfo deviceInfo2 = (DeviceInfo) first;
                EarphoneStatus earphoneStatus2 = (EarphoneStatus) second;
                AtomicInteger atomicInteger2 = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE;
                earphoneStatus2.setSpineCalibrationResult(deviceInfo2.getSpineCalibrationResult());
                return;
            case 3:
                DeviceInfo deviceInfo3 = (DeviceInfo) first;
                EarphoneStatus earphoneStatus3 = (EarphoneStatus) second;
                AtomicInteger atomicInteger3 = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE;
                // Only a bond state of exactly 12 counts as bonded; 10, 11 or any other value
                // stores false.
                if (deviceInfo3.getDeviceBondState() != 12) {
                    bonded = false;
                }
                earphoneStatus3.setDeviceBonded(bonded);
                return;
            case 4:
                DeviceInfo deviceInfo4 = (DeviceInfo) first;
                EarphoneStatus earphoneStatus4 = (EarphoneStatus) second;
                AtomicInteger atomicInteger4 = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE;
                boolean supportMultiDeviceConnect = deviceInfo4.getSupportMultiDeviceConnect();
                // Unlike the neighbouring branches, this log line is written regardless of
                // Logger2.DEBUG.
                Logger2.debug("EarphoneRepository", "onEarphoneSupportMultiDeviceChange isSupportMultiDeviceConnect = " + supportMultiDeviceConnect);
                earphoneStatus4.setSupportMultiDeviceConnect(supportMultiDeviceConnect);
                return;
            case 5:
                DeviceInfo deviceInfo5 = (DeviceInfo) first;
                EarphoneStatus earphoneStatus5 = (EarphoneStatus) second;
                AtomicInteger atomicInteger5 = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE;
                NoiseReductionInfo switchNoiseReductionInfo = deviceInfo5.getSwitchNoiseReductionInfo();
                Logger2.debug("EarphoneRepository", "refreshNoiseReductionInfo: originNoiseReductionInfo:");
                // With no switch info, the status is left untouched and keeps whatever it held
                // before; otherwise action, type, level and supported modes are copied into a new
                // NoiseReductionInfoDTO.
                if (switchNoiseReductionInfo != null) {
                    Logger2.debug("EarphoneRepository", "refreshNoiseReductionInfo: start convert noiseReductionInfo");
                    NoiseReductionInfoDTO noiseReductionInfoDTO = new NoiseReductionInfoDTO();
                    noiseReductionInfoDTO.setAction(switchNoiseReductionInfo.getAction());
                    noiseReductionInfoDTO.setType(switchNoiseReductionInfo.getType());
                    noiseReductionInfoDTO.setLevel(switchNoiseReductionInfo.getLevel());
                    noiseReductionInfoDTO.setSupportNoiseReductionMode(switchNoiseReductionInfo.getSupportNoiseReductionMode());
                    if (Logger2.DEBUG) {
                        Logger2.debug("EarphoneRepository", "refreshNoiseReductionInfo: after convert result:" + switchNoiseReductionInfo);
                    }
                    earphoneStatus5.setSwitchNoiseReductionInfo(noiseReductionInfoDTO);
                    return;
                }
                return;
            case 6:
                DeviceInfo deviceInfo6 = (DeviceInfo) first;
                EarphoneStatus earphoneStatus6 = (EarphoneStatus) second;
                AtomicInteger atomicInteger6 = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE;
                earphoneStatus6.setHeadsetSpatialType(deviceInfo6.getHeadsetSpatialType());
                return;
            case 7:
                DeviceInfo deviceInfo7 = (DeviceInfo) first;
                EarphoneStatus earphoneStatus7 = (EarphoneStatus) second;
                AtomicInteger atomicInteger7 = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE;
                earphoneStatus7.setSpineRangeDetection(deviceInfo7.getSpineRangeDetection());
                return;
            case 8:
                android.util.Pair earphoneRequest = (android.util.Pair) first;
                EarphoneStatus earphoneStatus8 = (EarphoneStatus) second;
                // One incrementAndGet serves both flags, so a request that marks headset and A2DP
                // active together gives them the same sequence number. For example, with the
                // counter at 4, the pair (true, false) stores headset 5 and A2DP 0. The counter
                // advances on every call, including (false, false).
                int incrementAndGet = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE.incrementAndGet();
                // Both Pair elements are unboxed as Boolean, so a null element throws
                // NullPointerException.
                earphoneStatus8.setHeadsetActive(((Boolean) earphoneRequest.first).booleanValue() ? incrementAndGet : 0);
                if (((Boolean) earphoneRequest.second).booleanValue()) {
                    value = incrementAndGet;
                }
                earphoneStatus8.setA2dpActive(value);
                return;
            case 9:
                // Here the first argument is the connection state itself, an Integer, not a
                // DeviceInfo.
                Integer num = (Integer) first;
                EarphoneStatus earphoneStatus9 = (EarphoneStatus) second;
                AtomicInteger atomicInteger8 = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE;
                earphoneStatus9.setA2dpConnectionState(num);
                return;
            default:
                // The first argument must be a TextureRendererImpl or null; null passes the cast
                // and leads to the logging path.
                MediaPlayerHolder mediaPlayerHolder = (TextureRendererImpl) first;
                Throwable th = (Throwable) second;
                // When a player is present, it is released and the Throwable is ignored; without
                // one, the Throwable is logged at level 6 under the ZenModeVideoTextPreference
                // tag.
                if (mediaPlayerHolder != null) {
                    mediaPlayerHolder.release();
                    return;
                } else {
                    Logger2.log(6, "ZenModeVideoTextPreference", "releasePlayer", th);
                    return;
                }
        }
    }
}
