/*
 * Groups unrelated static helpers. They cover string building and logging shortcuts, name lookups
 * for several small integer-coded enumerations starting at 1, the reverse lookup from a unit name,
 * an activity launch with one string extra, and a fixed iterator of dispatcher factories. The
 * methods share no state; the singleton exists only for the instance method log.
 */
package app.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oplus.melody.model.net.OkHttpClients;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.ServiceConfigurationError;

import org.xmlpull.v1.XmlPullParser;

import btsdk.util.BtsdkUtils;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import util.Logger2;

public final class MiscUtils {
    public static final MiscUtils INSTANCE = new MiscUtils();

    /**
     * Writes a masked copy of the message at verbose level, and only when Logger2 reports logging
     * as enabled.
     */
    public void log(String message) {
        okhttp3.OkHttpClient client = OkHttpClients.config;
        if (Logger2.isLoggable()) {
            Logger2.logVerbose("OkHttpClients", Logger2.maskSensitive(message));
        }
    }

    /**
     * Returns the four codes 1 to 4 in ascending order; ordinalToLong additionally accepts 5.
     */
    public static int[] ordinals() {
        return new int[]{1, 2, 3, 4};
    }

    /**
     * Maps codes 1 to 5 onto 0 to 4, i.e. code minus one, so 3 gives 2L. Any other value reaches
     * throw null, which throws a NullPointerException.
     */
    public static long ordinalToLong(int ordinal) {
        if (ordinal == 1) {
            return 0L;
        }
        if (ordinal == 2) {
            return 1L;
        }
        if (ordinal == 3) {
            return 2L;
        }
        if (ordinal == 4) {
            return 3L;
        }
        if (ordinal != 5) {
            throw null;
        }
        return 4L;
    }

    /**
     * A null uri is concatenated as the text "null".
     */
    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String concatObject(String prefix, Object value) {
        return (prefix + value).toString();
    }

    /**
     * Mutates the caller's builder and returns its whole contents, not just the two appended
     * values.
     */
    public static String appendBooleanAndChar(StringBuilder builder, boolean flag, char suffix) {
        builder.append(flag);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder buildMessage(String part1, String part2, String part3, int value, String part4) {
        return new StringBuilder().append(part1).append(part2).append(part3).append(value).append(part4);
    }

    /**
     * Always yields exactly one factory, an AndroidDispatcherFactory. Any Throwable raised while
     * building it is rethrown as a ServiceConfigurationError that keeps the original as its cause.
     */
    public static Iterator loadServiceFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();

        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    /**
     * Appends lowercase hex without a prefix, e.g. 255 gives "ff"; negative values appear in two's
     * complement, so -1 gives "ffffffff".
     */
    public static void appendHex(int value, StringBuilder builder, String suffix) {
        builder.append(Integer.toHexString(value));
        builder.append(suffix);
    }

    /**
     * The intent is built from context but started from launchContext, and the two may be
     * different contexts.
     */
    public static void startWithExtra(Context context, int target, String key, String value, Context launchContext) {
        Intent intent = BtsdkUtils.createIntent(context, target);
        intent.putExtra(key, value);
        BtsdkUtils.startActivity(launchContext, intent);
    }

    /**
     * A null Integer is appended as "null" before logging.
     */
    public static void logInteger(StringBuilder builder, Integer value, String tag) {
        builder.append(value);
        Logger2.log(tag, builder.toString());
    }

    public static void logString(StringBuilder builder, String text, String tag) {
        builder.append(text);
        Logger2.log(tag, builder.toString());
    }

    /**
     * Covers codes 1 to 4; any other value throws a NullPointerException through throw null,
     * unlike dataSourceNameOrNull.
     */
    public static String dataSourceName(int source) {
        if (source == 1) {
            return "MEMORY_CACHE";
        }
        if (source == 2) {
            return "MEMORY";
        }
        if (source == 3) {
            return "DISK";
        }
        if (source != 4) {
            throw null;
        }
        return "NETWORK";
    }

    /**
     * Unknown codes return the four-character string "null", not a null reference.
     */
    public static String connectionStateName(int state) {
        if (state == 1) {
            return "IDLE";
        }
        if (state == 2) {
            return "WAITING_TO_START_CONNECTING";
        }
        if (state == 3) {
            return "CONNECTING_ACTIVE";
        }
        if (state == 4) {
            return "CONNECTING_ACTIVE_FAILED";
        }
        if (state == 5) {
            return "CONNECTING_ACTIVE_SUCCESS";
        }
        if (state == 6) {
            return "CONNECTING_ACTIVE_TIMED_OUT";
        }
        if (state == 7) {
            return "CONNECTING_ACTIVE_TIMED_OUT_FORCED";
        }
        if (state == 8) {
            return "CONNECTING_PASSIVE";
        }
        if (state == 9) {
            return "CONNECTING_PASSIVE_SUCCESS";
        }
        if (state == 10) {
            return "CONNECTING_PASSIVE_FAILED";
        }
        if (state == 11) {
            return "CONNECTING_PASSIVE_TIMED_OUT";
        }
        return "null";
    }

    /**
     * Inverse of parseUnit: for every code k from 1 to 9, parseUnit(unitName(k)) returns k.
     */
    public static String unitName(int unit) {
        if (unit == 1) {
            return "px";
        }
        if (unit == 2) {
            return "em";
        }
        if (unit == 3) {
            return "ex";
        }
        if (unit == 4) {
            return "in";
        }
        if (unit == 5) {
            return "cm";
        }
        if (unit == 6) {
            return "mm";
        }
        if (unit == 7) {
            return "pt";
        }
        if (unit == 8) {
            return "pc";
        }
        if (unit == 9) {
            return "percent";
        }
        return "null";
    }

    public static String runReasonName(int reason) {
        if (reason == 1) {
            return "INITIALIZE";
        }
        if (reason == 2) {
            return "SWITCH_TO_SOURCE_SERVICE";
        }
        if (reason == 3) {
            return "DECODE_DATA";
        }
        return "null";
    }

    /**
     * Same mapping as dataSourceName, but an unknown code yields the string "null" instead of
     * throwing.
     */
    public static String dataSourceNameOrNull(int source) {
        if (source == 1) {
            return "MEMORY_CACHE";
        }
        if (source == 2) {
            return "MEMORY";
        }
        if (source == 3) {
            return "DISK";
        }
        if (source == 4) {
            return "NETWORK";
        }
        return "null";
    }

    /**
     * A null name throws a NullPointerException with the message "Name is null". Matching is exact
     * and case-sensitive, so "PX" throws IllegalArgumentException.
     */
    public static int parseUnit(String name) {
        Objects.requireNonNull(name, "Name is null");
        if (name.equals("px")) {
            return 1;
        }
        if (name.equals("em")) {
            return 2;
        }
        if (name.equals("ex")) {
            return 3;
        }
        if (name.equals("in")) {
            return 4;
        }
        if (name.equals("cm")) {
            return 5;
        }
        if (name.equals("mm")) {
            return 6;
        }
        if (name.equals("pt")) {
            return 7;
        }
        if (name.equals("pc")) {
            return 8;
        }
        if (!name.equals("percent")) {
            throw new IllegalArgumentException("No enum constant com.caverock.androidsvg.SVG.Unit.".concat(name));
        }
        return 9;
    }
}
