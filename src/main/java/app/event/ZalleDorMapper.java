/*
 * Converts Bluetooth and earphone data into the objects that observers and screens consume, one
 * conversion per type code chosen in apply. Most codes take an EarphoneDTO and return a field or
 * wrap it in a view model. Codes 1, 3, 4 and 5 instead accept a Bluetooth message, a multi-connect
 * report, an upgrade state and a map respectively, and build new objects from them. Codes with no
 * case, 22 and -1 among them, return the connection state through the default branch.
 */
package app.event;

import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformations;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.btsdk.spp.common.parcel.UpgradeStateInfo;
import com.oplus.melody.common.helper.MelodyAlivePreferencesHelper;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.repository.earphone.EarWearDetectDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.obtatix.ToneStateInfoDTO;
import com.oplus.melody.ui.widget.MelodyCropActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.discovery.DeviceDiscoveryAction;
import earinfo.EarInfoVO;
import earphone.EarphoneInfo;
import finddevice.FindDeviceState;
import brivolio.BrivoLioState;
import function.FunctionStateVO;
import app.gamesound.GameModeVo;
import app.device.control.DeviceGroup;
import app.device.control.ObveToDeviceStore;
import noisereduction.EarphoneNoiseState;
import notice.NoticeStateVO;
import app.ui.zendedex.ZendeDexState;
import ge.ActivityLauncher;
import btsdk.util.BtsdkUtils;

public final class ZalleDorMapper implements androidx.arch.core.util.Function, ActivityLauncher.ResultMapper {
    public static final ZalleDorMapper SPINE_CALIBRATION = new ZalleDorMapper(0);
    public static final ZalleDorMapper DEVICE_INFO_MAPPER = new ZalleDorMapper(1);
    public static final ZalleDorMapper SPINE_MAPPER = new ZalleDorMapper(2);
    public static final ZalleDorMapper MULTI_CONNECT_MAPPER = new ZalleDorMapper(3);
    public static final ZalleDorMapper UPGRADE_STATE_MAPPER = new ZalleDorMapper(4);
    public static final ZalleDorMapper MAP_MAPPER = new ZalleDorMapper(5);
    public static final ZalleDorMapper CONNECTION_STATE = new ZalleDorMapper(6);
    public static final ZalleDorMapper FREE_DIALOG_STATE = new ZalleDorMapper(7);
    public static final ZalleDorMapper SPATIAL_AUDIO = new ZalleDorMapper(8);
    public static final ZalleDorMapper FUNCTION_STATE = new ZalleDorMapper(9);
    public static final ZalleDorMapper GAME_MODE = new ZalleDorMapper(10);
    public static final ZalleDorMapper EAR_INFO = new ZalleDorMapper(11);
    public static final ZalleDorMapper NOISE_STATE = new ZalleDorMapper(12);
    public static final ZalleDorMapper CODEC_TYPE = new ZalleDorMapper(13);
    public static final ZalleDorMapper EAR_CAPABILITY = new ZalleDorMapper(14);
    public static final ZalleDorMapper EAR_CAPABILITY_ALT = new ZalleDorMapper(15);
    public static final ZalleDorMapper CONNECTION_STATE_ALT = new ZalleDorMapper(16);
    public static final ZalleDorMapper EARPHONE_DETAIL = new ZalleDorMapper(17);
    public static final ZalleDorMapper GAME_MODE_ALT = new ZalleDorMapper(18);
    public static final ZalleDorMapper CONNECTION_STATE_TWO = new ZalleDorMapper(19);
    public static final ZalleDorMapper NOTICE_STATE = new ZalleDorMapper(20);
    public static final ZalleDorMapper EAR_STATUS_ALT = new ZalleDorMapper(21);
    public static final ZalleDorMapper CONNECTION_STATE_DEFAULT = new ZalleDorMapper(22);
    public static final ZalleDorMapper FIND_DEVICE_STATE = new ZalleDorMapper(23);
    public static final ZalleDorMapper CONNECTION_STATE_THREE = new ZalleDorMapper(24);
    public static final ZalleDorMapper EAR_STATUS_TWO = new ZalleDorMapper(25);
    public static final ZalleDorMapper HEARING_ENHANCE_USAGE = new ZalleDorMapper(26);
    public static final ZalleDorMapper CONNECTION_STATE_FOUR = new ZalleDorMapper(27);
    public static final ZalleDorMapper CONNECTION_STATE_LAST = new ZalleDorMapper(28);
    /** The ResultMapper role (find-device permission launcher); its apply is not used. */
    public static final ZalleDorMapper PERMISSION_MAPPER = new ZalleDorMapper(-1);

    public final int type;

    public ZalleDorMapper(int type) {
        this.type = type;
    }

    /**
     * Every branch casts its input to a fixed type, so a mapper may only be applied to data of the
     * type its code expects; a mismatched type throws ClassCastException.
     */
    @Override
    public Object apply(Object earphoneDTO) {
        switch (this.type) {
            case 0: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return BtsdkUtils.nullToEmptyList(dto.getSpineCalibrationResult());
            }
            case 1: {
                // Throws ClassCastException unless the message payload is a DeviceInfo; the result
                // is a new EarWearDetectDTO built from it.
                DeviceInfo deviceInfo = (DeviceInfo) ((BluetoothReceiveDTO) earphoneDTO).getData();
                return new EarWearDetectDTO(deviceInfo);
            }
            case 2: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new DeviceDiscoveryAction(dto);
            }
            case 3: {
                MultiConnectInformations obveToInformations = (MultiConnectInformations) earphoneDTO;
                // Builds a fresh DeviceGroup holding the report's address and one entry per item
                // of its information list.
                DeviceGroup deviceGroup = new DeviceGroup();
                deviceGroup.setAddress(obveToInformations.getAddress());
                // Entries are mapped with DeviceEntry.of and collected in encounter order, so
                // element i of the group comes from item i of the report.
                deviceGroup.setElements((List) BtsdkUtils.nullToEmptyList(obveToInformations.getObveToInformationList()).stream().map(DeviceGroup.DeviceEntry::of).collect(Collectors.toList()));
                return deviceGroup;
            }
            case 4: {
                UpgradeStateInfo upgradeStateInfo = (UpgradeStateInfo) earphoneDTO;
                // A new DTO is returned even for null input, so callers never receive null; with
                // null input its fields keep their defaults.
                ToneStateInfoDTO toneStateInfoDTO = new ToneStateInfoDTO();
                if (upgradeStateInfo != null) {
                    String mAddress = upgradeStateInfo.mAddress;
                    // A null address is stored as an empty string, so readers of mAddress need no
                    // null check; an upgrade state with a null address, state 1 and percent 40
                    // yields an empty address, state 1 and percent 40.
                    toneStateInfoDTO.mAddress = mAddress == null ? "" : mAddress;
                    toneStateInfoDTO.mUpgradeState = upgradeStateInfo.mUpgradeState;
                    toneStateInfoDTO.mUpgradePercent = upgradeStateInfo.mUpgradePercent;
                    toneStateInfoDTO.mUpgradeFinishStatus = upgradeStateInfo.mUpgradeFinishStatus;
                }
                return toneStateInfoDTO;
            }
            case 5: {
                Map map = (Map) earphoneDTO;
                int size = map.size();
                // The output map is pre-sized to the input size, so filling it does not have to
                // grow; a null input map fails here with NullPointerException.
                androidx.collection.SimpleArrayMap result = new androidx.collection.ArrayMap<>(size);
                // Converts every value with the preferences helper, keeping the keys.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    Object key = entry.getKey();
                    MelodyAlivePreferencesHelper helper = MelodyAlivePreferencesHelper.INSTANCE;
                    // Iteration order of the result follows ArrayMap's hash-based layout, not the
                    // order of the input map.
                    result.put(key, MelodyAlivePreferencesHelper.convert(entry.getValue()));
                }
                return result;
            }
            case 6: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                // Codes 6, 16, 19, 24, 27 and the default all return the plain connection state.
                return dto.getConnectionState();
            }
            case 7: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new BrivoLioState(dto);
            }
            case 8: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new ZendeDexState(dto);
            }
            case 9: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new FunctionStateVO(dto);
            }
            case 10: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new GameModeVo(dto);
            }
            case 11: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new EarInfoVO(dto);
            }
            case 12: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new EarphoneNoiseState(dto);
            }
            case 13: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getCodecType();
            }
            case 14: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                // Codes 14 and 15 both return the ear capability, 21 and 25 both return the ear
                // status, and 10 and 18 both build a GameModeVo.
                return dto.getEarCapability();
            }
            case 15: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getEarCapability();
            }
            case 16: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getConnectionState();
            }
            case 17: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                // Checks the DTO with BtsdkUtils.requireNonNull before building EarphoneInfo; no
                // other branch here does so.
                BtsdkUtils.requireNonNull(dto);
                return new EarphoneInfo(dto);
            }
            case 18: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new GameModeVo(dto);
            }
            case 19: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getConnectionState();
            }
            case 20: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new NoticeStateVO(dto);
            }
            case 21: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getEarStatus();
            }
            case 23: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return new FindDeviceState(dto);
            }
            case 24: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getConnectionState();
            }
            case 25: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getEarStatus();
            }
            case 26: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                // Code 26 returns the value of getBriroMexUsageStatus unchanged.
                return dto.getBriroMexUsageStatus();
            }
            case 27: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getConnectionState();
            }
            // Reached by code 28 and by every code without a case, including 22 and -1.
            default: {
                EarphoneDTO dto = (EarphoneDTO) earphoneDTO;
                return dto.getConnectionState();
            }
        }
    }
}
