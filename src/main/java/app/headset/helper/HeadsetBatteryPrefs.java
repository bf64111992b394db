/*
 * Stores the last box, left and right battery values per device in one shared preferences file.
 * Each setter fetches the file and stops with a log when the file or its editor is null. Otherwise
 * it writes an int under the address followed by a fixed suffix, so a reader must build the same
 * key to get the value back.
 */
package app.headset.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.oplus.melody.common.helper.MelodyAlivePreferencesHelper;

import btsdk.util.BtsdkUtils;

/**
 * 记录耳机的电量信息
 */
public final class HeadsetBatteryPrefs {

    /**
     * 获取保存耳机左耳、右耳和充电盒电量信息的偏好设置
     * 偏好文件名:BtHeadsetBatteryInfoPreferences
     */
    public static SharedPreferences getPreferences() {
        return MelodyAlivePreferencesHelper.getSharedPreferences("BtHeadsetBatteryInfoPreferences");
    }

    /**
     * 保存充电盒电量
     */
    public static void setBoxBattery(Context context, String address, int batteryInfo) {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetBatteryInfoPreferences",
                    "setBoxBattery pref is null!");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetBatteryInfoPreferences",
                    "setBoxBattery editor is null!");
            return;
        }
        // The key is a plain concatenation: address "AA" gives "AAbox_battery", and a null address
        // gives "nullbox_battery".
        editor.putInt(address + "box_battery", batteryInfo);
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // call does not wait for storage.
        editor.apply();
    }

    /**
     * 保存左耳电量
     */
    public static void setLeftBattery(Context context, String address, int batteryInfo) {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetBatteryInfoPreferences",
                    "setLeftBattery pref is null!");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetBatteryInfoPreferences",
                    "setLeftBattery editor is null!");
            return;
        }
        // A later call for the same address replaces the earlier value.
        editor.putInt(address + "left_battery", batteryInfo);
        editor.apply();
    }

    /**
     * 保存右耳电量
     */
    public static void setRightBattery(Context context, String address, int batteryInfo) {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetBatteryInfoPreferences",
                    "setRightBattery pref is null!");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetBatteryInfoPreferences",
                    "setRightBattery editor is null!");
            return;
        }
        editor.putInt(address + "right_battery", batteryInfo);
        editor.apply();
    }

}
