/*
 * Turns numbered command intents into SDK calls for one earphone. dispatch reads the code and
 * address extras and checks that the SDK parts exist. It then switches on the code to call a
 * HeadsetCommandManager setter, a PollCommandManager read, or one of two local packet builders.
 * Several sets are followed at once by a read of the same setting, so the app learns the
 * earphone's new state. onSetCommandResponse receives the status of each set and republishes it as
 * a SetCommandStateInfo event twice: under the raw response key and under the app's intent code
 * from RESULT_CODES. After a successful switch change it re-reads the feature switches.
 */
package com.oplus.melody.btsdk.multidevice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;
import com.oplus.melody.btsdk.protocol.commands.CurrentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.EarRestoreDataInfo;
import com.oplus.melody.btsdk.protocol.commands.EqInfo;
import com.oplus.melody.btsdk.protocol.commands.EqualizerModeInfo;
import com.oplus.melody.btsdk.protocol.commands.KeyFunctionInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.HearingDetectingInfo;
import com.oplus.melody.btsdk.protocol.commands.tone.ToneFileVertifyInformation;
import com.oplus.melody.btsdk.protocol.commands.triangle.RelatedDeviceInfo;
import com.oplus.melody.btsdk.spp.common.parcel.SetCommandStateInfo;
import com.oplus.melody.model.repository.briromex.EarRestoreDataDTO;
import com.oplus.melody.model.repository.briromex.HearingDetectInfoDTO;
import com.oplus.melody.model.repository.obtatix.ToneFileVerifyInformationDTO;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bluetooth2.BtSdkManager;
import app.headset.command.HeadsetCommandManager;
import app.poll.PollCommandManager;
import app.preference.UnsupportedModifyListener;
import app.session.SessionHolder;
import btsdk.util.BtsdkUtils;
import logging.LogBuilder;
import protocol.packet.Packet;
import protocol.packet.PacketFactory;
import util.JsonUtils;

/**
 * Receiver of the numbered command intents (codes 4105-4176) that the repositories build with
 * BtsdkUtils.newServiceIntent: the code travels in the extra "param_command", the device in
 * "param_address", the values in further "param_*" extras. In the process that runs the SDK the
 * intents come straight through dispatch() (BtsdkUtils.sCommandHandler); from elsewhere they arrive
 * with startService. Each code is forwarded to HeadsetCommandManager (sets) or to its
 * PollCommandManager (reads: the answer comes back as the event of that read); the equalizer
 * mode set and the all-presets read, which no SDK method sends, are built here in the same way.
 * <p>
 * Codes with no SDK method are logged by dispatch().
 */
public class HeadsetCommandService extends Service {
    private static final String TAG = "HeadsetCommandService";

    public static final String ACTION_COMMAND = "com.oplus.melody.btsdk.action.HEADSET_COMMAND";
    public static final String EXTRA_COMMAND = "param_command";
    public static final String EXTRA_ADDRESS = "param_address";

    /** Key functions (set 1025, then read 264 back): Serializable KeyFunctionInfo list "param_key_function_list". */
    public static final int CMD_SET_KEY_FUNCTIONS = 4101;
    /** Noise reduction switch state (set 1028, then read 268 back): int array "param_noise_reduction_info" type, action, level, modes. */
    public static final int CMD_SET_NOISE_REDUCTION_INFO = 4102;
    /**
     * Current noise mode: Serializable CurrentNoiseModeInfo "param_current_noise_mode_info", of
     * which only the mode index is sent; its set answer 1042 is reported under this code.
     */
    public static final int CMD_SET_NOISE_MODE = 4110;
    /** Equalizer mode (set 1030): Serializable EqualizerModeInfo "param_equalizer_mode_info". */
    public static final int CMD_SET_EQ_MODE = 4111;
    /** Read the equalizer mode (query 271; EqRepository.requestEqParams, read-back after an EQ set). */
    public static final int CMD_GET_EQ_MODE = 4112;
    /** Read all equalizer presets (query 290; EqRepository.requestAllEqInfo). */
    public static final int CMD_GET_ALL_EQ = 4113;
    /** Add (1), change (2) or delete (3) a custom equalizer (set 1048): EqInfo "param_eq_info", "param_set_eq_action". */
    public static final int CMD_SET_CUSTOM_EQ = 4114;
    /** Read the firmware versions (query 261; EarphoneRepository.requestDeviceVersion, on connect). */
    public static final int CMD_GET_VERSION = 4118;
    /** Read the noise reduction state (query 268; read-back after a noise reduction set). */
    public static final int CMD_GET_NOISE_REDUCTION = 4119;
    /**
     * Hearing detection step: the int extras "param_hearing_type", "param_detect_status",
     * "param_hearing_uid" and "param_detect_value". CODE_HEARING_DETECT also reaches this step
     * when its intent has no node list.
     */
    public static final int CMD_HEARING_DETECTION = 4123;
    /**
     * Ear restore data: a list of EarRestoreDataDTO under "param_ear_restore_data_list"; answer
     * 1041 is reported under this code.
     */
    public static final int CMD_SET_EAR_RESTORE_DATA = 4128;
    /**
     * System camera status: int "param_camera_status"; answer 1039 is reported under this code.
     */
    public static final int CMD_SET_CAMERA_STATUS = 4132;
    /**
     * Free-dialog recovery time: int "dialog_recovery_time", sent as its low byte; answer 1044 is
     * reported under this code.
     */
    public static final int CMD_SET_DIALOG_RECOVERY_TIME = 4133;
    /** Read the free-dialog recovery time (query 285; read-back after 4133). */
    public static final int CMD_GET_DIALOG_RECOVERY_TIME = 4134;
    /**
     * Headset spatial type: int "param_headset_spatial_type"; answer 1058 is reported under this
     * code.
     */
    public static final int CMD_SET_HEADSET_SPATIAL_TYPE = 4138;
    /** Read the multi-connection information (query 274; DeviceStore.saveAddress). */
    public static final int CMD_GET_MULTI_CONNECT_INFO = 4143;
    /**
     * Zen mode information read; only the address is needed.
     */
    public static final int CMD_GET_ZEN_MODE_INFO = 4149;
    /** The devices around the host (set 1032): Serializable RelatedDeviceInfo "param_related_device_info". */
    public static final int CMD_SET_RELATED_DEVICE_INFO = 4152;
    /**
     * Ear scan data: action and uid ints plus the byte array "param_ear_scan_data"; answer 1045 is
     * reported under this code.
     */
    public static final int CMD_SEND_EAR_SCAN_DATA = 4156;
    /** Check information of a tone file before its upload (set 1047). */
    public static final int CMD_SET_TONE_CHECK_INFO = 4159;
    /** High-quality audio codec (set 1050): codec type, hi-res switch, capability. */
    public static final int CMD_SET_HIGH_AUDIO_CODEC = 4160;
    /** Bass engine (set 1051): min, max and current value as the sender gives them. */
    public static final int CMD_SET_BASS_ENGINE = 4162;
    /** Read the bass engine value (query 292; EqRepository.requestEqDetail). */
    public static final int CMD_GET_BASS_ENGINE = 4163;
    /**
     * Spatial audio status, sent through setZendeDexType from int "param_spatial_audio_status";
     * answer 1054 is reported under this code.
     */
    public static final int CMD_SET_SPATIAL_AUDIO_STATUS = 4164;
    /**
     * Account key: int action "param_set_account_action" and string "param_account_key"; answer
     * 1052 is reported under this code.
     */
    public static final int CMD_SET_ACCOUNT_KEY = 4166;
    /** Read the triangle (multi-host) information (query 284); sent when the earphone reports it supports it. */
    public static final int CMD_GET_TRIANGLE_INFO = 4169;
    /**
     * Game status: ints "param_game_type" and "param_game_status"; answer 1056 is reported under
     * this code.
     */
    public static final int CMD_SET_GAME_STATUS = 4170;
    /** Read the game sound information (query 299; GameSoundRepository.requestGameSoundInfo). */
    public static final int CMD_GET_GAME_SOUND_INFO = 4172;
    /**
     * Game sound type: int "param_game_sound_type" and boolean "param_game_sound_type_enable"; no
     * RESULT_CODES entry maps to this code.
     */
    public static final int CMD_SET_GAME_SOUND_TYPE = 4173;
    /**
     * Bluetooth on or off, from boolean "param_bt_enabled". This is the only command dispatch
     * accepts without an address or a started SDK.
     */
    public static final int CMD_SET_BLUETOOTH_ENABLED = 4175;
    /** LE-audio ("RenmeZo") action (set 1060): "param_type" action, "param_value" value. */
    public static final int CMD_SET_RENMEZO_ACTION = 4176;

    /** Event of a set-command answer (SetCommandStateInfo), see MelodyEventObserver. */
    public static final int EVENT_SET_COMMAND_STATE = 1048576;

    /**
     * Set command (0x04xx) -> the intent code under which the app's sender waits for its answer
     * (EarphoneRepositoryServerImpl / HearingDetectionHelper key their futures by address and
     * intent code). 1037 answers both 4123 and the 4108 hearing-detect steps that the earphone
     * repository keeps under 4123; 1038 answers the 4108 detection data.
     */
    private static final Map<Integer, Integer> RESULT_CODES = new HashMap<>();

    static {
        // Keys are set ids without the 0x8000 answer bit, because onSetCommandResponse looks them
        // up masked. The last entries point at codes dispatch handles by bare number: 1027 to 4115
        // (startFitDetection), 1029 to 4124 and 1033 to 4130. A set id with no entry is published
        // only under its raw key.
        RESULT_CODES.put(1024, BtsdkUtils.CODE_FEATURE_STATUS);
        RESULT_CODES.put(1025, CMD_SET_KEY_FUNCTIONS);
        RESULT_CODES.put(1028, CMD_SET_NOISE_REDUCTION_INFO);
        RESULT_CODES.put(1030, CMD_SET_EQ_MODE);
        RESULT_CODES.put(1037, CMD_HEARING_DETECTION);
        RESULT_CODES.put(1038, BtsdkUtils.CODE_HEARING_DETECT);
        RESULT_CODES.put(1039, CMD_SET_CAMERA_STATUS);
        RESULT_CODES.put(1041, CMD_SET_EAR_RESTORE_DATA);
        RESULT_CODES.put(1042, CMD_SET_NOISE_MODE);
        RESULT_CODES.put(1044, CMD_SET_DIALOG_RECOVERY_TIME);
        RESULT_CODES.put(1045, CMD_SEND_EAR_SCAN_DATA);
        RESULT_CODES.put(1047, CMD_SET_TONE_CHECK_INFO);
        RESULT_CODES.put(1050, CMD_SET_HIGH_AUDIO_CODEC);
        RESULT_CODES.put(1051, CMD_SET_BASS_ENGINE);
        RESULT_CODES.put(1052, CMD_SET_ACCOUNT_KEY);
        RESULT_CODES.put(1054, CMD_SET_SPATIAL_AUDIO_STATUS);
        RESULT_CODES.put(1056, CMD_SET_GAME_STATUS);
        RESULT_CODES.put(1058, CMD_SET_HEADSET_SPATIAL_TYPE);
        RESULT_CODES.put(1060, CMD_SET_RENMEZO_ACTION);
        RESULT_CODES.put(1026, BtsdkUtils.CODE_FIND_MODE);
        RESULT_CODES.put(1027, 4115);
        RESULT_CODES.put(1029, 4124);
        RESULT_CODES.put(1031, BtsdkUtils.CODE_SPINE_RELATED_TIME);
        RESULT_CODES.put(1033, 4130);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On the started-service path this runs before onStartCommand, so the SDK is initialized
        // before the first dispatch.
        BtSdkManager.InstanceHolder.INSTANCE.initialize(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dispatch(this, intent);
        // If the process is killed, Android does not recreate the service just to redeliver this
        // intent, so each command is handled at most once.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; commands arrive only by startService or by the direct dispatch
        // call.
        return null;
    }

    /**
     * Forwards one command intent to the SDK. Returns false for a null intent, an unknown code, or
     * a command without its address.
     */
    public static boolean dispatch(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        if (context != null) {
            // The direct path never runs onCreate, so the SDK is initialized here as well; a null
            // context skips this and depends on an earlier initialization.
            BtSdkManager.InstanceHolder.INSTANCE.initialize(context);
        }
        HeadsetCommandManager manager = HeadsetCommandManager.InstanceHolder.INSTANCE;
        PollCommandManager poll = manager.headsetService.pollCommandManager;
        // A missing code reads as -1, which matches no case and returns false from the default
        // branch.
        int command = intent.getIntExtra(EXTRA_COMMAND, -1);
        String address = intent.getStringExtra(EXTRA_ADDRESS);
        BtsdkUtils.logDebugWithAddress(TAG, "dispatch command " + command, address);
        // Handled before the address and SDK checks because it acts on the phone's Bluetooth, not
        // on one earphone.
        if (command == CMD_SET_BLUETOOTH_ENABLED) {
            manager.setBluetoothEnabled(intent.getBooleanExtra("param_bt_enabled", false));
            return true;
        }
        if (address == null || address.isEmpty()) {
            BtsdkUtils.logWarn(TAG, "dispatch command " + command + " without address");
            return false;
        }
        // setEqualizerMode needs the session holder and the reads need the poll manager, so if
        // either is null nothing is sent.
        if (poll == null || manager.headsetService.sessionHolder == null) {
            BtsdkUtils.logWarn(TAG, "dispatch command " + command + " before the SDK started");
            return false;
        }
        // A case that takes the command returns true even when a local builder then declines to
        // send it as unsupported. false only means the intent was unusable or the code unknown.
        switch (command) {
            case CMD_SET_NOISE_MODE: {
                CurrentNoiseModeInfo info = (CurrentNoiseModeInfo) intent.getSerializableExtra("param_current_noise_mode_info");
                if (info == null) {
                    return false;
                }
                manager.setModeByte(address, info.getCurrentNoiseReductionModeIndex(), null);
                return true;
            }
            case CMD_SET_KEY_FUNCTIONS: {
                Serializable list = intent.getSerializableExtra("param_key_function_list");
                // instanceof also rejects a missing extra, because null is not a List.
                if (!(list instanceof List)) {
                    return false;
                }
                manager.setKeyFunctions(address, (List<KeyFunctionInfo>) list);
                // No event tells of the change: the earphone's functions are read back.
                manager.setPollValue(address, 264);
                return true;
            }
            case CMD_SET_NOISE_REDUCTION_INFO: {
                int[] info = intent.getIntArrayExtra("param_noise_reduction_info");
                // At least four ints are needed, in the order type, action, level, modes; extra
                // elements are ignored.
                if (info == null || info.length < 4) {
                    return false;
                }
                manager.setNoiseReductionInfo(address, info[0], info[1], info[2], info[3]);
                // Read back as after a mode set (the two forms of query 268).
                poll.requestFeatureDetail(address);
                poll.requestFeatureSupport(address);
                return true;
            }
            case CMD_SET_EQ_MODE: {
                Serializable info = intent.getSerializableExtra("param_equalizer_mode_info");
                if (!(info instanceof EqualizerModeInfo)) {
                    return false;
                }
                setEqualizerMode(manager, address, ((EqualizerModeInfo) info).getEqualizerModeType());
                return true;
            }
            case CMD_GET_ALL_EQ:
                // No set precedes this read; the preset list is requested directly with query 290.
                requestAllEqData(poll, address);
                return true;
            case CMD_SET_CUSTOM_EQ: {
                Serializable info = intent.getSerializableExtra("param_eq_info");
                if (!(info instanceof EqInfo)) {
                    return false;
                }
                manager.setCustomEqualizer(address, intent.getIntExtra("param_set_eq_action", 0), (EqInfo) info);
                // After an add, change or delete, the whole preset list is read again so the app
                // sees the result. A missing action extra is sent as 0.
                requestAllEqData(poll, address);
                return true;
            }
            // BtsdkUtils constants used as case labels must differ from every other label here, or
            // the switch will not compile.
            case BtsdkUtils.CODE_FEATURE_STATUS:
                manager.setFeatureSwitch(address, intent.getIntExtra(BtsdkUtils.EXTRA_FEATURE_TYPE, 0),
                        intent.getBooleanExtra(BtsdkUtils.EXTRA_FEATURE_ENABLE, false), intent.getBooleanExtra(BtsdkUtils.EXTRA_FEATURE_SILENT, false));
                return true;
            case BtsdkUtils.CODE_HEARING_DETECT:
                // The presence of "param_detecting_info_list", not its content, picks the branch;
                // an unusable list is still sent, as an empty node list.
                if (intent.hasExtra("param_detecting_info_list")) {
                    // HearingDetectionHelper.sendHearingDetectData: the detection data (action,
                    // mark, name JSON, the nodes of the test).
                    manager.sendProcessHearingDetectionData(address, intent.getIntExtra("param_hearing_type", 0),
                            intent.getIntExtra("param_detect_value", 0), intent.getStringExtra("param_hearing_uid"),
                            toDetectingInfos(intent.getSerializableExtra("param_detecting_info_list")));
                    return true;
                }
                // fall through: BtsdkUtils.sendHearingDetect, one detection step.
            case CMD_HEARING_DETECTION:
                // Missing extras default to 0 for every field of the step.
                manager.processHearingEnhancementDetection(address, intent.getIntExtra("param_hearing_type", 0),
                        intent.getIntExtra("param_detect_status", 0), intent.getIntExtra("param_hearing_uid", 0),
                        intent.getIntExtra("param_detect_value", 0));
                return true;
            case CMD_SET_EAR_RESTORE_DATA:
                // Items that are not EarRestoreDataDTO are dropped, and a non-list extra gives an
                // empty list that is still sent.
                manager.setEarRestoreDataInfos(address, toRestoreDataInfos(intent.getExtras().get("param_ear_restore_data_list")));
                return true;
            case CMD_SET_CAMERA_STATUS:
                manager.sendSystemCameraStatus(address, intent.getIntExtra("param_camera_status", 0));
                return true;
            case CMD_SET_DIALOG_RECOVERY_TIME:
                // The int is narrowed to its low byte; for example, 300 goes out as 44.
                manager.setBrivoLioRecoveryTime(address, (byte) intent.getIntExtra("dialog_recovery_time", 0), null);
                return true;
            case CMD_SET_HEADSET_SPATIAL_TYPE:
                manager.setHeadsetSpatialType(address, intent.getIntExtra("param_headset_spatial_type", 0), null);
                return true;
            case CMD_GET_ZEN_MODE_INFO:
                manager.getEarBudsZenModeInformation(address);
                return true;
            case CMD_GET_EQ_MODE:
                // PollCommandManager's name for query 271 (answer 0x810F: the equalizer mode).
                poll.requestNoiseModeStatus(address);
                return true;
            case CMD_GET_VERSION:
                // requestPollData sends query 261 (answer 0x8105: the versions, event 1048599).
                manager.requestPollData(address);
                return true;
            case BtsdkUtils.CODE_START_UPGRADE:
                manager.startFirmwareUpgrade(address, intent.getIntExtra(BtsdkUtils.EXTRA_UPGRADE_TYPE, 0),
                        new File(intent.getStringExtra(BtsdkUtils.EXTRA_UPGRADE_FILE_PATH)));
                return true;
            case 4106:
                // The upgrade's control: its type (the page's 0 takes over an automatic one).
                manager.setFirmwareUpgradeType(address, intent.getIntExtra(BtsdkUtils.EXTRA_UPGRADE_TYPE, 0));
                return true;
            case 4105:
                manager.cancelFirmwareUpgrade(address);
                return true;
            case CMD_GET_NOISE_REDUCTION:
                // The two forms of query 268 the SDK sends after connecting (answer 0x810C).
                poll.requestFeatureDetail(address);
                poll.requestFeatureSupport(address);
                return true;
            case CMD_GET_DIALOG_RECOVERY_TIME:
                manager.getBrivoLioRecoveryTime(address);
                return true;
            case CMD_GET_MULTI_CONNECT_INFO:
                manager.requestPollData274(address);
                return true;
            case CMD_SET_RELATED_DEVICE_INFO: {
                Serializable info = intent.getSerializableExtra("param_related_device_info");
                // Unlike the other typed extras, a missing or mistyped info is not rejected: the
                // SDK is called with null and dispatch returns true.
                manager.setRelatedDeviceInfo(address, info instanceof RelatedDeviceInfo ? (RelatedDeviceInfo) info : null, null);
                return true;
            }
            case CMD_SET_TONE_CHECK_INFO: {
                // Accepts the parcelable or its JSON string; anything else, or JSON that gives no
                // DTO, makes dispatch return false.
                ToneFileVertifyInformation info = toneCheckInfo(intent);
                if (info == null) {
                    return false;
                }
                manager.setToneCheckInformation(address, info);
                return true;
            }
            case CMD_SET_HIGH_AUDIO_CODEC:
                manager.setHighAudioCodecType(address, intent.getIntExtra("param_high_audio_codec_type", 0),
                        intent.getIntExtra("param_hires_switch_status", 0), intent.getIntExtra("param_all_capability", 0), null);
                return true;
            case CMD_SET_BASS_ENGINE:
                manager.setBassEngineValue(address, intent.getIntExtra("param_bass_engine_min_value", 0),
                        intent.getIntExtra("param_bass_engine_max_value", 0), intent.getIntExtra("param_bass_engine_current_value", 0));
                return true;
            case CMD_GET_BASS_ENGINE:
                manager.requestPollData292(address);
                return true;
            case CMD_GET_TRIANGLE_INFO:
                // The triangle information read, query 284 per CMD_GET_TRIANGLE_INFO, goes out
                // through requestRemoteConfig.
                poll.requestRemoteConfig(address);
                return true;
            case CMD_GET_GAME_SOUND_INFO:
                manager.requestPollData299(address);
                return true;
            case CMD_SET_RENMEZO_ACTION:
                manager.setRenmeZoAction(address, intent.getIntExtra("param_type", 0), intent.getIntExtra("param_value", 0));
                return true;
            case CMD_SEND_EAR_SCAN_DATA:
                manager.sendProcessEarScanData(address, intent.getIntExtra("param_hearing_action_type", 0),
                        intent.getIntExtra("param_hearing_uid", 0), intent.getByteArrayExtra("param_ear_scan_data"));
                return true;
            case CMD_SET_SPATIAL_AUDIO_STATUS:
                manager.setZendeDexType(address, intent.getIntExtra("param_spatial_audio_status", 0));
                return true;
            case CMD_SET_ACCOUNT_KEY:
                manager.setAccountKey(address, intent.getIntExtra("param_set_account_action", 0),
                        intent.getStringExtra("param_account_key"));
                return true;
            case CMD_SET_GAME_STATUS:
                manager.setGameStatus(address, intent.getIntExtra("param_game_type", 0), intent.getIntExtra("param_game_status", 0));
                return true;
            case CMD_SET_GAME_SOUND_TYPE:
                manager.setGameSoundTypeEnable(address, intent.getIntExtra("param_game_sound_type", 0),
                        intent.getBooleanExtra("param_game_sound_type_enable", false));
                return true;
            case BtsdkUtils.CODE_HOST_TRIANGLE_INFO:
                manager.setHostTriangleInfo(address, intent.getBundleExtra(BtsdkUtils.EXTRA_HOST_TRIANGLE_INFO), null);
                return true;
            case BtsdkUtils.CODE_FIND_MODE:
                manager.setFindMode(address, intent.getBooleanExtra(BtsdkUtils.EXTRA_FIND_MODE_ENABLE, false));
                return true;
            case 4115:
                manager.startFitDetection(address);
                return true;
            // getParcelableExtra gives null for a missing extra; null fails the instanceof check,
            // so dispatch returns false.
            case 4124: {
                Parcelable info = intent.getParcelableExtra("param_detecting_info");
                if (!(info instanceof HearingDetectingInfo)) {
                    return false;
                }
                manager.setHearingDetectingInfo(address, (HearingDetectingInfo) info);
                return true;
            }
            case BtsdkUtils.CODE_SPINE_RELATED_TIME:
                manager.setSpineRelatedTime(address, intent.getIntExtra(BtsdkUtils.EXTRA_SPINE_TYPE, 0),
                        intent.getIntExtra(BtsdkUtils.EXTRA_SPINE_VALUE, 0));
                return true;
            case 4130:
                manager.setNoiseAction(address, intent.getIntExtra("param_noise_action", 0));
                return true;
            default:
                BtsdkUtils.logWarn(TAG, "dispatch unsupported command " + command);
                return false;
        }
    }

    /**
     * Equalizer mode, set 1030 with one byte, the mode. The id: CommandTable.FEATURES pairs 1030
     * with the mode read 271 ({1030, 271}), and after a successful 1030 MelodyEventObserver reads
     * the mode back with 4112 (SetCommandStateInfo.isSetEqStatusRsp). The layout: the 271 answer
     * (0x810F) is the status byte and the mode byte (PollCommandManager builds EqualizerModeInfo
     * at offset 1 and accepts a 2-byte answer); the set carries the value as its read shows it,
     * as 1044 (read 285) and 1058 (read 298) do.
     */
    private static void setEqualizerMode(HeadsetCommandManager manager, String address, int mode) {
        SessionHolder setCommandManager = manager.headsetService.sessionHolder;
        // If the session cache does not list 1030 for this address, nothing is sent, so neither a
        // 1030 answer nor a 4111 result follows.
        if (!setCommandManager.sessionCache.isSupported(address, 1030)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setEqualizerMode not be supported. Command " + 1030);
            return;
        }
        // The payload is the mode's low byte; for example, mode 3 gives {0x03}.
        Packet packet = setCommandManager.dataStore.create(address, 1030, new byte[]{(byte) mode});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setEqualizerMode complete, mode = " + mode);
    }

    /**
     * All equalizer presets, query 290 with an empty payload. The id: CommandTable.FEATURES pairs
     * 290 with the custom-equalizer set 1048 ({290, 1048}; the detail page offers the custom
     * equalizer on capability 1048), and its answer 0x8122 is the one PollCommandManager parses
     * as all EQ data (message 54). The sender gives only the address, and the reads without
     * parameters (274, 282, 292, 299) all send the empty payload.
     */
    private static void requestAllEqData(PollCommandManager poll, String address) {
        // Same gate as the set: without capability 290 for the address nothing is sent, and only a
        // log line records it.
        if (!poll.capabilityCache.isSupported(address, 290)) {
            UnsupportedModifyListener.appendHexAndLog(290, LogBuilder.of("Command is not be support Command "), "PollCommandManager", address);
            return;
        }
        Packet packet = poll.packetFactory.create(address, 290, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) poll.service).sendPacket(address, packet);
    }

    /** The nodes HearingDetectionHelper sends (HearingDetectInfoDTO) in their 3-byte protocol form. */
    public static List<HearingDetectingInfo> toDetectingInfos(Serializable extra) {
        // Always returns a list, never null; a missing or non-list extra gives an empty one.
        List<HearingDetectingInfo> infos = new ArrayList<>();
        if (extra instanceof List) {
            for (Object item : (List<?>) extra) {
                // DTOs are converted field by field (device type, type, dB value), ready
                // HearingDetectingInfo items pass through unchanged, and any other item is
                // skipped.
                if (item instanceof HearingDetectInfoDTO) {
                    HearingDetectInfoDTO dto = (HearingDetectInfoDTO) item;
                    infos.add(new HearingDetectingInfo(dto.getDeviceType(), dto.getType(), dto.getDbValue()));
                } else if (item instanceof HearingDetectingInfo) {
                    infos.add((HearingDetectingInfo) item);
                }
            }
        }
        return infos;
    }

    /** The restore data list as DispatchSupplier case 3 sends it (EarRestoreDataDTO: type, length, data). */
    private static List<EarRestoreDataInfo> toRestoreDataInfos(Object extra) {
        // Never null; a null or non-list extra gives an empty list.
        List<EarRestoreDataInfo> infos = new ArrayList<>();
        if (extra instanceof List) {
            for (Object item : (List<?>) extra) {
                if (item instanceof EarRestoreDataDTO) {
                    EarRestoreDataDTO dto = (EarRestoreDataDTO) item;
                    // The type is narrowed to a byte; length and data are passed on as given.
                    infos.add(new EarRestoreDataInfo((byte) dto.getType(), dto.getLength(), dto.getData()));
                }
            }
        }
        return infos;
    }

    /**
     * "param_tone_file_vertify" is the parcelable (MultiCaseSupplier) or the JSON of a
     * ToneFileVerifyInformationDTO (EarphoneRepositoryServerImpl.uploadToneFileAsync).
     */
    private static ToneFileVertifyInformation toneCheckInfo(Intent intent) {
        // getExtras is null when the intent carries no extras at all, hence the check before
        // reading the key.
        Object extra = intent.getExtras() != null ? intent.getExtras().get("param_tone_file_vertify") : null;
        if (extra instanceof ToneFileVertifyInformation) {
            return (ToneFileVertifyInformation) extra;
        }
        if (extra instanceof String) {
            ToneFileVerifyInformationDTO dto = JsonUtils.fromJson((String) extra, ToneFileVerifyInformationDTO.class);
            if (dto != null) {
                // The DTO fields go to the constructor in the order id, size, CRC32, name.
                return new ToneFileVertifyInformation(dto.getId(), dto.getSize(), dto.getCRC32(), dto.getName());
            }
        }
        return null;
    }

    /**
     * The earphone answered a set command (0x84xx) with status (0 = success): published as event
     * 1048576 under the response key, which GameSoundRepository waits on and which starts the
     * read-backs after noise, EQ and free-dialog sets, then under the intent code the app's sender
     * waits on (RESULT_CODES), so its future completes. After a successful feature switch (1024)
     * or game sound (1059, whose switch is feature 39) the switches are read again (query 269, as at
     * link-up), so every page shows the earphone's state.
     */
    public static void onSetCommandResponse(String address, int responseKey, int status) {
        HeadsetCoreService core = HeadsetCoreService.Holder.INSTANCE;
        BtsdkUtils.logDebugWithAddress(TAG, "set command 0x" + Integer.toHexString(responseKey) + " status " + status, address);
        // First event: the raw response key, with the answer bit still set.
        core.sendData(new BluetoothReceiveData<Parcelable>(EVENT_SET_COMMAND_STATE, new SetCommandStateInfo(address, responseKey, status)));
        // Masking drops the answer bit: 0x8406 & 0x7FFF = 0x0406 = 1030, which maps to 4111.
        Integer code = RESULT_CODES.get(responseKey & 0x7FFF);
        if (code != null) {
            // Second event: the intent code with the answer bit set; for example, 4111 (0x100F) |
            // 0x8000 = 0x900F.
            core.sendData(new BluetoothReceiveData<Parcelable>(EVENT_SET_COMMAND_STATE, new SetCommandStateInfo(address, code | 0x8000, status)));
        }
        // The test uses the masked id, so the key matches whether or not the answer bit is set.
        // 1059 has no RESULT_CODES entry, so it gets only the first event and this read-back. A
        // non-zero status skips the read-back.
        if (((responseKey & 0x7FFF) == 1024 || (responseKey & 0x7FFF) == 1059) && status == 0) {
            core.pollCommandManager.requestFeatureSwitchStatus(address);
        }
    }
}
