/*
 * Pairs a click listener that shows a toast when a preference cannot be edited with static helpers
 * for access states, tracking parameters, bundles and log strings. State codes 1 to 4 mean
 * ENABLED, READ_ONLY, WRITE_ONLY and DISABLED, as stateToString names them, and isReadable and
 * isWritable decode the same codes. The other helpers are one-step utilities that append, put or
 * log, and they share no state.
 */
package app.preference;

import android.os.Bundle;

import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplusos.vfxmodelviewer.utils.Float3;

import app.tracking.TrackUtils;
import btsdk.util.BtsdkUtils;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;
import app.event.TrackEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 监听无法编辑时用户点击preference的事件
 */
public final class UnsupportedModifyListener implements Preference.OnPreferenceClickListener {
    /**
     * One shared instance is enough because the listener has no fields, so it can serve every
     * preference.
     */
    public static final UnsupportedModifyListener INSTANCE = new UnsupportedModifyListener();

    /**
     * Returning true marks the click as handled after the unsupported-modify toast is shown.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        BtsdkUtils.showToastRes(AppContext.context, R.string.melody_ui_toast_custom_preference_unsupport_modify);
        return true;
    }

    /**
     * 状态为 ENABLED 或 READ_ONLY 时可读
     */
    public static boolean isReadable(int state) {
        // Codes 1 and 2 are readable, and 3 and 4 are not; any other code reaches throw null,
        // which raises a NullPointerException.
        if (state == 1) {
            return true;
        }
        if (state == 2) {
            return true;
        }
        if (state == 3) {
            return false;
        }
        if (state != 4) {
            throw null;
        }
        return false;
    }

    /**
     * 状态为 ENABLED 或 WRITE_ONLY 时可写
     */
    public static boolean isWritable(int state) {
        // Codes 1 and 3 are writable, and 2 and 4 are not; any other code throws a
        // NullPointerException, as in isReadable.
        if (state == 1) {
            return true;
        }
        if (state == 2) {
            return false;
        }
        if (state == 3) {
            return true;
        }
        if (state != 4) {
            throw null;
        }
        return false;
    }

    /**
     * Divides first and then takes the absolute value, so (-6, 3, 1) gives |-2| + 1 = 3; a zero
     * divisor gives infinity or NaN instead of an exception because this is float arithmetic.
     */
    public static float addAbsRatio(float dividend, float divisor, float addend) {
        return Math.abs(dividend / divisor) + addend;
    }

    /**
     * Uses only the z component: z = 2, scale 3 and offset 1 give 7.
     */
    public static float scaleZAndAdd(Float3 vector, float scale, float offset) {
        return vector.getZ() * scale + offset;
    }

    public static Bundle createBundle(String stringKey, String stringValue, String intKey, int intValue) {
        Bundle bundle = new Bundle();
        bundle.putString(stringKey, stringValue);
        bundle.putInt(intKey, intValue);
        return bundle;
    }

    public static String putTrackParams(TrackEvent event, String key, String value, String commonKey, String deviceKey) {
        // The three puts run first: the value, the phone model under commonKey and the OS version
        // under deviceKey. The returned string is the app version, not a value of the event.
        event.put(key, value);
        event.put(commonKey, TrackUtils.getDeviceModel());
        event.put(deviceKey, DeviceCheck.getOsVersion());
        return DeviceCheck.getAppVersion();
    }

    public static StringBuilder concat(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder appendBooleans(String prefix, boolean first, String middle, boolean second, String suffix) {
        return new StringBuilder().append(prefix).append(first).append(middle).append(second).append(suffix);
    }

    public static void appendHexAndLog(int value, StringBuilder builder, String tag, String extra) {
        // Integer.toHexString prints negative values as unsigned, so 255 appends "ff" and -1
        // appends "ffffffff"; the whole builder is logged afterwards, not only the hex part.
        builder.append(Integer.toHexString(value));
        BtsdkUtils.printLog(tag, builder.toString(), extra);
    }

    public static void putInts(int first, HashMap map, String firstKey, int second, String secondKey, int third, String thirdKey, int fourth, String fourthKey) {
        // The ints are boxed to Integer, and if two keys are equal the later put overwrites the
        // earlier value.
        map.put(firstKey, first);
        map.put(secondKey, second);
        map.put(thirdKey, third);
        map.put(fourthKey, fourth);
    }

    public static void logList(String prefix, List list, String tag) {
        // String concatenation uses the list's toString, so a null list logs as the text null
        // after the prefix.
        Logger2.log(tag, prefix + list);
    }

    public static void appendIntAndLog(StringBuilder builder, int value, String tag) {
        builder.append(value);
        Logger2.log(tag, builder.toString());
    }

    /**
     * Appends without logging: (3, "x", 4, "]") adds "3x4]" to the end of the builder.
     */
    public static void appendIntPair(StringBuilder builder, int first, String separator, int second, String suffix) {
        builder.append(first);
        builder.append(separator);
        builder.append(second);
        builder.append(suffix);
    }

    public static void appendListAndLog(StringBuilder builder, ArrayList list, String tag) {
        builder.append(list);
        Logger2.log(tag, builder.toString());
    }

    public static String stateToString(int state) {
        if (state == 1) {
            return "ENABLED";
        }
        if (state == 2) {
            return "READ_ONLY";
        }
        if (state == 3) {
            return "WRITE_ONLY";
        }
        if (state == 4) {
            return "DISABLED";
        }
        // Codes outside 1 to 4 return the literal text "null", not a null reference.
        return "null";
    }
}
