/*
 * Turns a device address into a fixed hex key. The address is upper-cased with Locale.ROOT first,
 * so "aa:bb" and "AA:BB" give one key whatever the device locale is. An empty input and a null
 * hash both yield the empty string.
 */
package helper;

import android.text.TextUtils;

import java.util.Locale;

import btsdk.util.BtsdkUtils;

/**
 * Per-device keys of the card pictures: the address enters preference keys and file names only as
 * a one-way hash, so neither shows the earphone's MAC address.
 */
public final class DeviceImageHelper {
    private DeviceImageHelper() {
    }

    /** MD5 hex of the upper-case address ("" for an empty one); the same address always gives the same key. */
    public static String encodeAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        String hash = BtsdkUtils.md5Hex(address.toUpperCase(Locale.ROOT));
        return hash != null ? hash : "";
    }
}
