/*
 * Derives display identifiers and a single firmware version for a Bluetooth earphone.
 * getLatestRunningVersion reduces a list of per-part version records to one running version
 * string, using "-1" as the no-version sentinel. getDeviceVersionNum parses that string into an
 * int.
 */
package app.helper;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import app.livedata.BluetoothHelper;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.model.repository.earphone.DeviceVersionDTO;

import app.util.ByteArrays;

import java.util.List;

import util.Logger2;

public class DeviceVersionUtils {
    public static String getDeviceAlias(BluetoothDevice device) {
        if (device != null) {
            return BtsdkUtils.getDeviceAlias(device);
        }
        return null;
    }

    /**
     * Prefers the alias from the SDK and falls back to the helper's device name when the alias is
     * null or empty. A null device gives null.
     */
    public static String getDeviceIdentifier(BluetoothDevice device) {
        String deviceAlias = null;
        if (device != null) {
            deviceAlias = BtsdkUtils.getDeviceAlias(device);
            if (TextUtils.isEmpty(deviceAlias)) {
                deviceAlias = BluetoothHelper.instance.getDeviceName(device);
            }
        }
        return deviceAlias;
    }

    /**
     * Returns -1 both when no version is found and when the chosen string is not a plain integer,
     * such as "1.2", because the parse failure is caught.
     */
    public static int getDeviceVersionNum(List<DeviceVersionDTO> versionDTOList) {
        try {
            return Integer.parseInt(DeviceVersionUtils.getLatestRunningVersion(versionDTOList));
        }
        catch (Exception e) {
            Logger2.log(6, "DeviceUtils", "getDeviceVersionNum error");
            return -1;
        }
    }

    public static String getLatestRunningVersion(List<DeviceVersionDTO> list) {
        String string = "-1";
        if (list == null || list.isEmpty()) {
            return string;
        }
        String runningL = "-1";
        // Only the first record of type 1 and the first record of type 2 count; later duplicates
        // are ignored.
        for (DeviceVersionDTO deviceVersionDTO : list) {
            if (deviceVersionDTO.getDeviceType() != 1) continue;
            runningL = deviceVersionDTO.getRunning();
            break;
        }
        String runningR = "-1";
        for (DeviceVersionDTO deviceVersionDTO : list) {
            if (deviceVersionDTO.getDeviceType() != 2) continue;
            runningR = deviceVersionDTO.getRunning();
            break;
        }
        // When both are valid, a comparison result of zero or more returns the type 2 version,
        // otherwise the type 1 version. When only one is valid, that one is returned: for example,
        // L "2" and R "-1" gives "2". When neither is valid, the result is "-1".
        if (DeviceVersionUtils.isValidVersion(runningL) && DeviceVersionUtils.isValidVersion(runningR)) {
            int compareVersions = ByteArrays.compareVersions(runningL, runningR);
            if (compareVersions >= 0) {
                return runningR;
            }
        } else {
            if (!DeviceVersionUtils.isValidVersion(runningL)) {
                if (DeviceVersionUtils.isValidVersion(runningR)) {
                    return runningR;
                }
                return string;
            }
            return runningL;
        }
        return runningL;
    }

    /**
     * Treats null, empty and the "-1" sentinel alike as having no version.
     */
    public static boolean isValidVersion(String deviceVersion) {
        return !TextUtils.isEmpty((CharSequence)deviceVersion) && !"-1".equals(deviceVersion);
    }
}
