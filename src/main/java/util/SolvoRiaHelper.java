/*
 * Reads and writes single values in the app's default SharedPreferences, building per-device keys
 * from a fixed prefix plus the upper-cased address. The per-device getters read through
 * AppContext.context, so that context must be set before they run; the other methods take the
 * Context from the caller. Writes go through apply, which updates the in-memory values at once and
 * stores them to disk in the background.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * Plain (unencrypted) local preferences of the wear-detection page and of a few small UI flags:
 * the per-device wear-detection and channel-switch switches, stored values by key, and the set of
 * personal-tone keys that were applied on a connected earphone. The file is the package's default
 * preferences ("<package>_preferences"), where the older app this one replaces kept the values that
 * the data migration reads through here (statement and first-permission flags, auto-OTA by address).
 */
public final class SolvoRiaHelper {
    private static final String KEY_WEAR_SWITCH_PREFIX = "wear_detection_switch_";
    private static final String KEY_CHANGE_CHANNEL_PREFIX = "change_channel_";
    private static final String KEY_CONNECTED_SET = "connected_tone_set";

    private SolvoRiaHelper() {
    }

    public static String getPreferencesName() {
        // This must match the file name PreferenceManager uses for the default preferences, so
        // code that opens the file by name sees the same values as getPreferences.
        return AppContext.context.getPackageName() + "_preferences";
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The key of the wear-detection switch of one device. Addresses differ only in case between
     * sources, so the key uses the upper-case form; a null address gives the key of "".
     */
    public static String toPreferenceKey(String address) {
        // Example: "a1b2" gives "wear_detection_switch_A1B2".
        return KEY_WEAR_SWITCH_PREFIX + normalize(address);
    }

    /**
     * The key of the channel-switch value of one device.
     */
    public static String getChangeChannelKey(String address) {
        return KEY_CHANGE_CHANNEL_PREFIX + normalize(address);
    }

    /**
     * Wear detection counts as on until the user turns it off.
     */
    public static boolean isSolvoRiaEnabled(String address) {
        // An empty or null address reads as off, unlike the stored default of on, so an unknown
        // device never shows the feature enabled.
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        return getPreferences(AppContext.context).getBoolean(toPreferenceKey(address), true);
    }

    /**
     * The channel switch is off until the user turns it on.
     */
    public static boolean isChannelSwitchChecked(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        return getPreferences(AppContext.context).getBoolean(getChangeChannelKey(address), false);
    }

    public static Boolean getBooleanValue(Context context, String key, Boolean defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        // The contains check lets a null default come back unchanged. When the key exists, the
        // fallback passed to getBoolean is never used.
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        return preferences.getBoolean(key, defaultValue != null && defaultValue);
    }

    /**
     * A null value removes the key, so the next read gives the caller's default again.
     */
    public static void saveValue(Context context, String key, Boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putBoolean(key, value);
        }
        editor.apply();
    }

    public static Integer getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * The personal-tone keys applied on an earphone; never null. The returned set must not be
     * changed.
     */
    public static Set<String> getConnectedSet(Context context) {
        Set<String> set = getPreferences(context).getStringSet(KEY_CONNECTED_SET, null);
        // Writes through the returned set throw UnsupportedOperationException, so a caller that
        // needs to change it must copy it first.
        return set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
    }

    private static String normalize(String address) {
        // Locale.ROOT keeps upper-casing independent of the device language. A Turkish locale, for
        // example, would turn "i" into a dotted capital and produce a different key.
        return address == null ? "" : address.toUpperCase(Locale.ROOT);
    }
}
