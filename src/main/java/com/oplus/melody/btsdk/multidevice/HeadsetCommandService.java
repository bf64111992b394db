package com.oplus.melody.btsdk.multidevice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.oplus.melody.btsdk.protocol.commands.CurrentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.EarRestoreDataInfo;

import app.bluetooth2.BtSdkManager;
import app.headset.command.HeadsetCommandManager;
import btsdk.util.BtsdkUtils;

/**
 * Receiver of the numbered command intents (codes 4105-4176) that the repositories build with
 * BtsdkUtils.newServiceIntent: the code travels in the extra "param_command", the device in
 * "param_address", the values in further "param_*" extras. In the process that runs the SDK the
 * intents come straight through dispatch() (BtsdkUtils.sCommandHandler); from elsewhere they arrive
 * with startService. Each code is forwarded to HeadsetCommandManager.
 */
public class HeadsetCommandService extends Service {
    private static final String TAG = "HeadsetCommandService";

    public static final String ACTION_COMMAND = "com.oplus.melody.btsdk.action.HEADSET_COMMAND";
    public static final String EXTRA_COMMAND = "param_command";
    public static final String EXTRA_ADDRESS = "param_address";

    public static final int CMD_SET_NOISE_MODE = 4110;
    public static final int CMD_HEARING_DETECTION = 4123;
    public static final int CMD_SET_EAR_RESTORE_DATA = 4128;
    public static final int CMD_SET_CAMERA_STATUS = 4132;
    public static final int CMD_SET_DIALOG_RECOVERY_TIME = 4133;
    public static final int CMD_SET_HEADSET_SPATIAL_TYPE = 4138;
    public static final int CMD_GET_ZEN_MODE_INFO = 4149;
    public static final int CMD_SEND_EAR_SCAN_DATA = 4156;
    public static final int CMD_SET_SPATIAL_AUDIO_STATUS = 4164;
    public static final int CMD_SET_ACCOUNT_KEY = 4166;
    public static final int CMD_SET_GAME_STATUS = 4170;
    public static final int CMD_SET_GAME_SOUND_TYPE = 4173;
    public static final int CMD_SET_BLUETOOTH_ENABLED = 4175;

    @Override
    public void onCreate() {
        super.onCreate();
        BtSdkManager.InstanceHolder.INSTANCE.initialize(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dispatch(this, intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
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
            BtSdkManager.InstanceHolder.INSTANCE.initialize(context);
        }
        HeadsetCommandManager manager = HeadsetCommandManager.InstanceHolder.INSTANCE;
        int command = intent.getIntExtra(EXTRA_COMMAND, -1);
        String address = intent.getStringExtra(EXTRA_ADDRESS);
        BtsdkUtils.logDebugWithAddress(TAG, "dispatch command " + command, address);
        if (command == CMD_SET_BLUETOOTH_ENABLED) {
            manager.setBluetoothEnabled(intent.getBooleanExtra("param_bt_enabled", false));
            return true;
        }
        if (address == null || address.isEmpty()) {
            BtsdkUtils.logWarn(TAG, "dispatch command " + command + " without address");
            return false;
        }
        switch (command) {
            case CMD_SET_NOISE_MODE: {
                CurrentNoiseModeInfo info = (CurrentNoiseModeInfo) intent.getSerializableExtra("param_current_noise_mode_info");
                if (info == null) {
                    return false;
                }
                manager.setModeByte(address, info.getCurrentNoiseReductionModeIndex(), null);
                return true;
            }
            case BtsdkUtils.CODE_HEARING_DETECT:
            case CMD_HEARING_DETECTION:
                manager.processHearingEnhancementDetection(address, intent.getIntExtra("param_hearing_type", 0),
                        intent.getIntExtra("param_detect_status", 0), intent.getIntExtra("param_hearing_uid", 0),
                        intent.getIntExtra("param_detect_value", 0));
                return true;
            case CMD_SET_EAR_RESTORE_DATA:
                manager.setEarRestoreDataInfos(address, intent.<EarRestoreDataInfo>getParcelableArrayListExtra("param_ear_restore_data_list"));
                return true;
            case CMD_SET_CAMERA_STATUS:
                manager.sendSystemCameraStatus(address, intent.getIntExtra("param_camera_status", 0));
                return true;
            case CMD_SET_DIALOG_RECOVERY_TIME:
                manager.setBrivoLioRecoveryTime(address, (byte) intent.getIntExtra("dialog_recovery_time", 0), null);
                return true;
            case CMD_SET_HEADSET_SPATIAL_TYPE:
                manager.setHeadsetSpatialType(address, intent.getIntExtra("param_headset_spatial_type", 0), null);
                return true;
            case CMD_GET_ZEN_MODE_INFO:
                manager.getEarBudsZenModeInformation(address);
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
            default:
                BtsdkUtils.logWarn(TAG, "dispatch unsupported command " + command);
                return false;
        }
    }
}
