/*
 * Projects earphone data into the values that observers watch, one projection per type code. apply
 * switches on the code. Nearly every branch casts the input to EarphoneDTO and either returns one
 * field or wraps the DTO in a view-model object. Code 4 instead reads a DiagnosisConfig, and code
 * 5 unwraps a Bluetooth message payload. Several codes return the same projection, and code 23 has
 * no case, so a mapper built with it would take the default branch.
 */
package app.event;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.widget.MelodyCropActivity;

import java.util.Arrays;
import java.util.Collections;

import app.wellevel.EarWearState;
import app.detail.EarphoneSnapshot;
import app.devicecard.DeviceCardInfo;
import app.devicecard.EarDeviceCardRepositoryImpl;
import diagnosis.DiagnosisConfig;
import app.discovery.DeviceDiscoveryAction;
import app.earphone.GameEqualizerStatus;
import zalledor.EarphoneStatus;
import finddevice.LocationInfo;
import app.gamesound.GameSoundState;
import app.earphone.ui.PersonalNoiseSnapshot;
import status.EarphoneStatusVO;
import btsdk.util.BtsdkUtils;
import solvoRia.SolvoRiaVO;

public final class EarphoneMapper implements androidx.arch.core.util.Function {
    public static final EarphoneMapper EAR_STATUS_LIST = new EarphoneMapper(0);
    public static final EarphoneMapper SPINE_STATUS_LIST = new EarphoneMapper(1);
    public static final EarphoneMapper SPINE_RANGE_DETECTION = new EarphoneMapper(2);
    public static final EarphoneMapper SPINE_MONITOR = new EarphoneMapper(3);
    public static final EarphoneMapper WHITE_LIST = new EarphoneMapper(4);
    public static final EarphoneMapper DEVICE_INFO_MAPPER = new EarphoneMapper(5);
    public static final EarphoneMapper HEADSET_TIP_MAPPER = new EarphoneMapper(6);
    public static final EarphoneMapper SUPPORT_CUSTOM_EQ = new EarphoneMapper(7);
    public static final EarphoneMapper EQ_MAPPER = new EarphoneMapper(8);
    public static final EarphoneMapper EAR_STATUS = new EarphoneMapper(9);
    public static final EarphoneMapper EAR_STATUS_DIRECT = new EarphoneMapper(10);
    public static final EarphoneMapper EAR_CAPABILITY_MAPPER = new EarphoneMapper(11);
    public static final EarphoneMapper EAR_CAPABILITY = new EarphoneMapper(12);
    public static final EarphoneMapper SPATIAL_MAPPER = new EarphoneMapper(13);
    public static final EarphoneMapper SPATIAL_MAPPER_ALT = new EarphoneMapper(14);
    public static final EarphoneMapper HEADSET_CONNECTION_STATE = new EarphoneMapper(15);
    public static final EarphoneMapper HEADSET_CONNECTION_STATE_ALT = new EarphoneMapper(16);
    public static final EarphoneMapper CALIBRATION_MAPPER = new EarphoneMapper(17);
    public static final EarphoneMapper TIP_MAPPER = new EarphoneMapper(18);
    public static final EarphoneMapper CODEC_TYPE = new EarphoneMapper(19);
    public static final EarphoneMapper CONNECTION_STATE = new EarphoneMapper(20);
    /**
     * Code 21 builds a SolvoRiaVO.
     */
    public static final EarphoneMapper ACCOUNT_MAPPER = new EarphoneMapper(21);
    public static final EarphoneMapper ZEN_MODE_SWITCH = new EarphoneMapper(22);
    public static final EarphoneMapper SPATIAL_TYPE_MAPPER = new EarphoneMapper(24);
    public static final EarphoneMapper CONNECTION_STATE_ALT = new EarphoneMapper(25);
    public static final EarphoneMapper EAR_STATUS_ALT = new EarphoneMapper(26);
    public static final EarphoneMapper CONNECTION_STATE_ALT_2 = new EarphoneMapper(27);
    public static final EarphoneMapper HEADSET_STATE_DEFAULT = new EarphoneMapper(28);

    /**
     * Chooses the branch in apply; the constants skip 23, so the codes used run 0 to 22 and 24 to
     * 28.
     */
    public final int type;

    public EarphoneMapper(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object earphoneDTO) {
        switch (this.type) {
            case 0: {
                EarStatusDTO earStatus = ((EarphoneDTO) earphoneDTO).getEarStatus();
                // A DTO without ear status yields an empty list, so consumers get size 0 rather
                // than null; otherwise the list has exactly two entries, left then right.
                if (earStatus == null) {
                    return Collections.emptyList();
                }
                // Arrays.asList returns a fixed-size list backed by the array, so callers cannot
                // add or remove elements.
                return Arrays.asList(new Integer[]{earStatus.getLeftStatus(), earStatus.getRightStatus()});
            }
            case 1: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                // Order is fixed: live monitor status first, cervical status second, exercise
                // reminder status third.
                return Arrays.asList(new Integer[]{dto.getSpineLiveMonitorStatus(), dto.getSpineCervicalStatus(), dto.getSpineExerciseRemindStatus()});
            }
            case 2: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return BtsdkUtils.nullToEmptyList(dto.getSpineRangeDetection());
            }
            case 3: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new DeviceDiscoveryAction(dto);
            }
            case 4: {
                // Unlike the other codes, this one expects a DiagnosisConfig and returns its white
                // list unchanged.
                DiagnosisConfig diagnosisConfig = (DiagnosisConfig) earphoneDTO;
                return diagnosisConfig.getWhiteList();
            }
            case 5: {
                BluetoothReceiveDTO bluetoothReceiveDTO = (BluetoothReceiveDTO) earphoneDTO;
                int defaultValue = EarDeviceCardRepositoryImpl.DEFAULT_VALUE;
                // The payload cast throws ClassCastException unless the data is a DeviceInfo;
                // filtering first with EarphoneFilter.DEVICE_INFO_DATA ensures it is.
                DeviceInfo deviceInfo = (DeviceInfo) bluetoothReceiveDTO.getData();
                return new DeviceCardInfo(deviceInfo);
            }
            case 6: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                // Checks the DTO with BtsdkUtils.requireNonNull before the constructor runs; codes
                // 17 and 18 do the same, while the others pass the DTO straight through.
                BtsdkUtils.requireNonNull(dto);
                return new EarWearState(dto);
            }
            case 7: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                // Codes 7 and 14 build the same EarphoneStatusVO.
                return new EarphoneStatusVO(dto);
            }
            case 8: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getSupportCustomEq();
            }
            case 9: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new EarphoneSnapshot(dto);
            }
            case 10: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getEarStatus();
            }
            case 11: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new EarphoneStatus(dto);
            }
            case 12: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getEarCapability();
            }
            case 13: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new PersonalNoiseSnapshot(dto);
            }
            case 14: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new EarphoneStatusVO(dto);
            }
            case 15: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                // Codes 15, 16 and the default branch all return the headset connection state.
                return dto.getHeadsetConnectionState();
            }
            case 16: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getHeadsetConnectionState();
            }
            case 17: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                BtsdkUtils.requireNonNull(dto);
                return new GameEqualizerStatus(dto);
            }
            case 18: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                BtsdkUtils.requireNonNull(dto);
                return new GameSoundState(dto);
            }
            case 19: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getCodecType();
            }
            case 20: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                // Codes 20, 25 and 27 return the plain connection state, while 10 and 26 both
                // return the raw ear status.
                return dto.getConnectionState();
            }
            case 21: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new SolvoRiaVO(dto);
            }
            case 22: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getZenModeSwitchStatus();
            }
            case 24: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                // Code 24, exposed as SPATIAL_TYPE_MAPPER, builds a LocationInfo from the DTO.
                return new LocationInfo(dto);
            }
            case 25: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getConnectionState();
            }
            case 26: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getEarStatus();
            }
            case 27: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getConnectionState();
            }
            // Reached by code 28 and by any code without a case, including 23.
            default: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getHeadsetConnectionState();
            }
        }
    }
}
