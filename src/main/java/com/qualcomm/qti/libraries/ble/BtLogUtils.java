/*
 * Formats Android debug log lines for Bluetooth devices under tags prefixed "BT_", joining a
 * masked MAC address, an optional device name and a message. Every overload funnels into the
 * four-argument logd, which picks a layout by which of name and address are empty.
 */
package com.qualcomm.qti.libraries.ble;

import android.text.TextUtils;
import android.util.Log;

class BtLogUtils {
    private static final String PREFIX = "BT_";

    BtLogUtils() {
    }

    public static void logd(String tag, String macAddress, String log) {
        logd(tag, macAddress, null, log);
    }

    public static void logd(String tag, String macAddress, String name, String log) {
        // Without a name the address is always printed, appearing as "EMPTY" if it is also empty.
        if (TextUtils.isEmpty(name)) {
            Log.d(PREFIX + tag, "mac address: " + processMacAddress(macAddress) + "," + log);
            return;
        }

        if (TextUtils.isEmpty(macAddress)) {
            Log.d(PREFIX + tag, "deviceName:" + name + ", " + log);
            return;
        }

        Log.d(PREFIX + tag, "mac address: " + processMacAddress(macAddress) + ", " +
                "deviceName:" + name + ", " + log);
    }

    // Keeps only the first two and last two parts of the address, masking the rest for logging.
    private static String processMacAddress(String macAddress) {
        final String output;
        if (TextUtils.isEmpty(macAddress)) {
            output = "EMPTY";
        } else {
            String[] splits = macAddress.split(":");
            // With six parts, "AA:BB:CC:DD:EE:FF" becomes "AA:BB******EE:FF"; four or fewer parts
            // give "INVALID".
            if (splits.length > 4) {
                StringBuilder processBuilder = new StringBuilder(splits[0]).append(":")
                        .append(splits[1]).append("******").append(splits[splits.length - 2]).append(":")
                        .append(splits[splits.length - 1]);
                output = processBuilder.toString();
            } else {
                output = "INVALID";
            }
        }
        return output;
    }

    /**
     * Logs only the masked address, followed by an empty message.
     */
    public static void logd(String tag, String macAddress) {
        logd(tag, macAddress, null, "");
    }
}
