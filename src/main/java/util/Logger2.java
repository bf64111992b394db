/*
 * Every priority call and alias ends in log(int, String, String, Throwable). That method filters
 * by priority, writes to logcat under the prefixed tag, adds a timestamped line to a bounded
 * history and forwards the line to the listener. writeLog skips the filter and logcat and feeds
 * only the history and the listener. refresh() sets the debug switch from a system property, the
 * debuggable flag of AppContext.context and flavorProduct. Those last two may be set after class
 * load, so onConfigChanged must run to re-evaluate the switch. The masking helpers are pure string
 * functions built on PATTERN and stars.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's logger. Every line goes to android.util.Log, to a small in-memory history ("own log",
 * printed by {@link #dump}) and to the optional {@link #logListener} (the feedback SDK's log).
 * <p>
 * Verbose and debug lines are written only while debug logging is on: the system property
 * persist.sys.assert.panic is true, the app is debuggable, or the product flavor is "beta".
 * Info, warn and error lines are always written. Priorities are android.util.Log's (2..7).
 * <p>
 * Addresses and names never go to the log in clear: use {@link #maskAddress}, {@link #maskName},
 * {@link #maskKey}, or {@link #maskSensitive} for free text that may contain MAC addresses.
 * Callers use several names for the same call (d/debug/logDebug, i/info/logInfo, ...); each alias
 * says which call it is.
 */
public final class Logger2 {
    /**
     * This prefix is added only to logcat tags; history lines and listener lines use the bare tag.
     */
    private static final String TAG_PREFIX = "Melody.";
    /**
     * Once this many lines are held, each new line drops the oldest.
     */
    private static final int HISTORY_SIZE = 256;
    /** A MAC address such as 12:34:56:78:9A:BC (also with '-' separators). */
    public static final Pattern PATTERN = Pattern.compile("(?:[0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");

    /** The product flavor (beta, rc, trail, pall, ...), handed over by AppConfig; see {@link #onConfigChanged}. */
    public static volatile String flavorProduct;
    /** Receives every written line as well (the feedback SDK log). */
    public static volatile LogListener logListener;
    /** Texts already shown once as a toast (kept for the whole process). */
    public static Set<String> shownTexts;

    // The switch below is read under many names; all of them are refreshed together by refresh().
    public static volatile boolean DEBUG;
    /**
     * All twelve flags hold the same value and only refresh() writes them. The filter reads DEBUG
     * alone, so assigning any other alias changes neither the filter nor the other aliases.
     */
    public static volatile boolean DEBUG_ENABLED;
    public static volatile boolean debug;
    public static volatile boolean debugEnabled;
    public static volatile boolean debugLogEnabled;
    public static volatile boolean debuggable;
    public static volatile boolean enabled;
    public static volatile boolean isDebug;
    public static volatile boolean isDebugEnabled;
    public static volatile boolean VERBOSE;
    public static volatile boolean verbose;
    public static volatile boolean verboseEnabled;

    /**
     * remember and history synchronize on this deque, which is not thread-safe by itself.
     */
    private static final ArrayDeque<String> HISTORY = new ArrayDeque<>(HISTORY_SIZE);
    /**
     * This is declared before the static block, so the property is read before refresh() first
     * runs; afterwards only onConfigChanged reads it again.
     */
    private static volatile boolean assertPanic = readAssertPanic();

    static {
        // At class load AppContext.context and flavorProduct may still be unset, so debug can
        // start off and turn on only after onConfigChanged.
        refresh();
    }

    /** Forwarding target for written lines, one method per level. */
    public interface LogListener {
        /**
         * Each method receives "tag: msg" without the prefix and without the throwable; forward
         * picks the method from the priority.
         */
        void logVerbose(String msg);

        void logDebug(String msg);

        void logInfo(String msg);

        void logWarn(String msg);

        void logError(String msg);
    }

    private Logger2() {
    }

    // ---------------------------------------------------------------- switch

    /** Re-reads the switch after a configuration change (e.g. the flavor was set). */
    public static void onConfigChanged(String reason) {
        assertPanic = readAssertPanic();
        refresh();
        // This is logged at info priority, so it is written whether or not debug turned on.
        log(Log.INFO, "Logger", "onConfigChanged " + reason + ", flavor=" + flavorProduct + ", debug=" + DEBUG);
    }

    private static void refresh() {
        // Any one source turns debug on. Among the flavors only beta counts, so rc and trail leave
        // it off unless the property or a debuggable build turns it on.
        boolean on = assertPanic || isDebugBuild() || "beta".equals(flavorProduct);
        DEBUG = on;
        DEBUG_ENABLED = on;
        debug = on;
        debugEnabled = on;
        debugLogEnabled = on;
        debuggable = on;
        enabled = on;
        isDebug = on;
        isDebugEnabled = on;
        VERBOSE = on;
        verbose = on;
        verboseEnabled = on;
    }

    private static boolean readAssertPanic() {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // failure, including the class being absent, reads as false.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("getBoolean", String.class, boolean.class);
            Object value = method.invoke(null, "persist.sys.assert.panic", false);
            return Boolean.TRUE.equals(value);
        } catch (Throwable e) {
            return false;
        }
    }

    /** True when the application is built debuggable. */
    public static boolean isDebugBuild() {
        // Until AppContext.context is set this method returns false.
        Context context = AppContext.context;
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True for the test flavors (beta, rc, trail). */
    public static boolean isTestBuild() {
        // The volatile field is read once so that all three comparisons see the same value.
        String flavor = flavorProduct;
        return "beta".equals(flavor) || "rc".equals(flavor) || "trail".equals(flavor);
    }

    /** Whether a line of this priority is written. */
    public static boolean isLoggable(int priority) {
        // INFO is 4, so WARN (5), ERROR (6) and ASSERT (7) always pass, while VERBOSE (2) and
        // DEBUG (3) pass only while the switch is on.
        return priority >= Log.INFO || DEBUG;
    }

    /** Whether debug lines are written. */
    public static boolean isLoggable() {
        return DEBUG;
    }

    public static boolean isDebugEnabled() {
        return DEBUG;
    }

    public static boolean isDebugMode() {
        return DEBUG;
    }

    public static boolean isVerbose() {
        return DEBUG;
    }

    public static boolean isVerboseEnabled() {
        return DEBUG;
    }

    public static boolean isTraceEnabled() {
        return DEBUG;
    }

    public static boolean isWarnEnabled() {
        return isLoggable(Log.WARN);
    }

    // ---------------------------------------------------------------- the one writer

    /** Writes msg at priority (android.util.Log.VERBOSE .. ASSERT) when that priority is on. */
    public static void log(int priority, String tag, String msg, Throwable t) {
        if (!isLoggable(priority)) {
            return;
        }
        String fullTag = TAG_PREFIX + tag;
        // Logcat gets the full stack trace, while the history keeps msg plus the throwable's
        // toString on one line. A null msg prints as null.
        String text = t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t);
        Log.println(priority, fullTag, text);
        remember(priority, tag, t == null ? String.valueOf(msg) : msg + " " + t);
        LogListener listener = logListener;
        if (listener != null) {
            // The listener gets the tag and message but never the throwable.
            forward(listener, priority, tag + ": " + msg);
        }
    }

    private static void forward(LogListener listener, int priority, String line) {
        try {
            // ASSERT (7) and any priority outside 2..6 fall through to logError.
            switch (priority) {
                case Log.VERBOSE:
                    listener.logVerbose(line);
                    break;
                case Log.DEBUG:
                    listener.logDebug(line);
                    break;
                case Log.INFO:
                    listener.logInfo(line);
                    break;
                case Log.WARN:
                    listener.logWarn(line);
                    break;
                default:
                    listener.logError(line);
                    break;
            }
        } catch (RuntimeException e) {
            // A failing listener is reported straight to logcat rather than through log(), so the
            // failure cannot re-enter the listener.
            Log.w(TAG_PREFIX + "Logger", "log listener failed", e);
        }
    }

    private static void remember(int priority, String tag, String msg) {
        // priority - 2 indexes VDIWEA, so 2 gives V and 6 gives E. Values outside 2..7 clamp to
        // the ends: 0 gives V and 9 gives A. %tT prints the current time as hours:minutes:seconds.
        String line = String.format(Locale.US, "%tT %c/%s: %s", System.currentTimeMillis(),
                "VDIWEA".charAt(Math.max(0, Math.min(5, priority - 2))), tag, msg);
        synchronized (HISTORY) {
            // The size check and the add happen under one lock, so concurrent writers cannot push
            // the deque past 256 lines.
            if (HISTORY.size() >= HISTORY_SIZE) {
                HISTORY.pollFirst();
            }
            HISTORY.addLast(line);
        }
    }

    /** Adds a line that was already sent to logcat to the own log (and the listener) only. */
    public static void writeLog(int priority, String tag, String msg) {
        // No priority filter applies here, so debug-level lines are kept even while debug is off.
        remember(priority, tag, msg);
        LogListener listener = logListener;
        if (listener != null) {
            forward(listener, priority, tag + ": " + msg);
        }
    }

    /** The own log, oldest line first. */
    public static List<String> history() {
        synchronized (HISTORY) {
            // The copy is made under the lock, so callers can iterate it while other threads keep
            // logging.
            return new ArrayList<>(HISTORY);
        }
    }

    /** Prints the own log to logcat under tag. */
    public static void dump(String tag) {
        List<String> lines = history();
        // Log.i is called directly, so the dump itself neither enters the history it prints nor
        // depends on the debug switch.
        Log.i(TAG_PREFIX + tag, "dump " + lines.size() + " lines, debug=" + DEBUG + ", flavor=" + flavorProduct);
        for (String line : lines) {
            Log.i(TAG_PREFIX + tag, line);
        }
    }

    /** Puts a marker line for an event into the own log. */
    public static void markEvent(String tag) {
        // elapsedRealtime counts milliseconds since boot including deep sleep, so markers can be
        // compared across screen-off periods.
        writeLog(Log.INFO, tag, "event at " + android.os.SystemClock.elapsedRealtime());
    }

    /** Notes in the own log that the screen or component tag starts. */
    public static void initTag(String tag) {
        writeLog(Log.INFO, tag, "init");
    }

    // ---------------------------------------------------------------- by priority

    public static void log(int priority, String tag, String msg) {
        log(priority, tag, msg, null);
    }

    /** Debug line. */
    public static void log(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    /** Debug line with an optional throwable. */
    public static void log(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    /** Same as {@link #log(int, String, String)}. */
    public static void println(int priority, String tag, String msg) {
        log(priority, tag, msg, null);
    }

    /** Same as {@link #log(int, String, String, Throwable)}. */
    public static void println(int priority, String tag, String msg, Throwable t) {
        log(priority, tag, msg, t);
    }

    /** Same as {@link #log(int, String, String, Throwable)}. */
    public static void printLog(int priority, String tag, String msg, Throwable t) {
        log(priority, tag, msg, t);
    }

    /** Same as {@link #log(int, String, String)}. */
    public static void logAtLevel(int priority, String tag, String msg) {
        log(priority, tag, msg, null);
    }

    /** Same as {@link #log(int, String, String)}. */
    public static void logLevel(int priority, String tag, String msg) {
        log(priority, tag, msg, null);
    }

    /** Same as {@link #log(int, String, String, Throwable)}. */
    public static void logThrowable(int priority, String tag, String msg, Throwable t) {
        log(priority, tag, msg, t);
    }

    /** Warn line when t is set (a failure), else a debug line. */
    public static void logThrowable(String tag, String msg, Throwable t) {
        log(t != null ? Log.WARN : Log.DEBUG, tag, msg, t);
    }

    // ---------------------------------------------------------------- verbose

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable t) {
        log(Log.VERBOSE, tag, msg, t);
    }

    /** Same as {@link #verbose(String, String)}. */
    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    /** Same as {@link #verbose(String, String)}. */
    public static void logVerbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    /** Same as {@link #verbose(String, String, Throwable)}. */
    public static void trace(String tag, String msg, Throwable t) {
        log(Log.VERBOSE, tag, msg, t);
    }

    // ---------------------------------------------------------------- debug

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    /** Same as {@link #debug(String, String)}. */
    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    /** Same as {@link #debug(String, String, Throwable)}. */
    public static void d(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    /** Same as {@link #debug(String, String)}. */
    public static void logDebug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    /** Same as {@link #debug(String, String, Throwable)}. */
    public static void logDebug(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    /** Same as {@link #debug(String, String, Throwable)}. */
    public static void debugDetail(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    /** Same as {@link #debug(String, String, Throwable)}. */
    public static void debugWithThrowable(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    /** Same as {@link #debug(String, String, Throwable)}. */
    public static void logWithThrowable(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    /** Same as {@link #debug(String, String, Throwable)}. */
    public static void detail(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    /** Same as {@link #debug(String, String, Throwable)}. */
    public static void record(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    /** An error line that is written only while debug logging is on. */
    public static void debugError(String tag, String msg, Throwable t) {
        // log() always passes ERROR lines, so this separate check is what limits them to debug
        // mode.
        if (DEBUG) {
            log(Log.ERROR, tag, msg, t);
        }
    }

    // ---------------------------------------------------------------- info

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    /** Same as {@link #info(String, String)}. */
    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    /** Same as {@link #info(String, String, Throwable)}. */
    public static void i(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    /** Same as {@link #info(String, String)}. */
    public static void logInfo(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    /** Same as {@link #info(String, String)}. */
    public static void print(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    // ---------------------------------------------------------------- warn

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg, t);
    }

    /** Same as {@link #log(int, String, String)}. */
    public static void warn(int priority, String tag, String msg) {
        // The priority argument decides the level; WARN is not forced here.
        log(priority, tag, msg, null);
    }

    /** Same as {@link #warn(String, String)}. */
    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    /** Same as {@link #warn(String, String)}. */
    public static void logWarning(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    // ---------------------------------------------------------------- error

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    /** Same as {@link #log(int, String, String, Throwable)}. */
    public static void error(int priority, String tag, String msg, Throwable t) {
        // The line is written at the given priority, which need not be ERROR.
        log(priority, tag, msg, t);
    }

    /** Same as {@link #error(String, String, Throwable)}. */
    public static void logError(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    // ---------------------------------------------------------------- masking

    private static boolean isMacAddress(String text) {
        // A length of 17 together with matches() means the whole text is one address, such as
        // 0A-1B-2C-3D-4E-5F; text with anything around the address takes the generic path.
        return text != null && text.length() == 17 && PATTERN.matcher(text).matches();
    }

    private static String stars(int count) {
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append('*');
        }
        return builder.toString();
    }

    /**
     * A MAC address keeps only its last two octets ("**:**:**:**:9A:BC"); any other text keeps
     * its last four characters. Null and "" come back unchanged.
     */
    public static String maskAddress(String address) {
        if (address == null || address.isEmpty()) {
            return address;
        }
        if (isMacAddress(address)) {
            // Index 2 holds the first separator, and reusing it keeps the ':' or '-' style of the
            // input.
            char sep = address.charAt(2);
            // substring(12) keeps the last two octets and the separator between them:
            // 0A-1B-2C-3D-4E-5F gives **-**-**-**-4E-5F.
            return "**" + sep + "**" + sep + "**" + sep + "**" + sep + address.substring(12);
        }
        int length = address.length();
        // Texts of four characters or fewer are fully starred, so ABC gives ***, while serial123
        // gives *****l123.
        return length <= 4 ? stars(length) : stars(length - 4) + address.substring(length - 4);
    }

    /** Same as {@link #maskAddress}. */
    public static String mask(String address) {
        return maskAddress(address);
    }

    /** Same as {@link #maskAddress}. */
    public static String maskMac(String address) {
        return maskAddress(address);
    }

    /** Same as {@link #maskAddress}. */
    public static String formatAddress(String address) {
        return maskAddress(address);
    }

    /** Same as {@link #maskAddress}. */
    public static String hideAddress(String address) {
        return maskAddress(address);
    }

    /**
     * A name keeps its first and last character ("Enco X2" -> "E*****2"); one or two characters
     * keep only the first. Null and "" come back unchanged.
     */
    public static String maskName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        int length = name.length();
        if (length <= 2) {
            // stars(0) is empty, so "x" stays "x" and "ab" becomes "a*".
            return name.charAt(0) + stars(length - 1);
        }
        return name.charAt(0) + stars(length - 2) + name.charAt(length - 1);
    }

    /** Same as {@link #maskName}. */
    public static String wrapValue(String name) {
        return maskName(name);
    }

    /**
     * A key keeps its first and last four characters ("0123456789ab" -> "0123****89ab"); keys of
     * eight characters or fewer are fully masked. Null and "" come back unchanged.
     */
    public static String maskKey(String key) {
        if (key == null || key.isEmpty()) {
            return key;
        }
        int length = key.length();
        // Keeping four characters at each end would show the whole key at eight or fewer, so such
        // keys are all stars; nine characters show 4 + 4 with one star.
        if (length <= 8) {
            return stars(length);
        }
        return key.substring(0, 4) + stars(length - 8) + key.substring(length - 4);
    }

    /** Masks every MAC address inside text (see {@link #maskAddress}); null gives "null". */
    public static String maskSensitive(String text) {
        if (text == null) {
            return "null";
        }
        Matcher matcher = PATTERN.matcher(text);
        // Without any match the input string itself is returned and no buffer is built.
        if (!matcher.find()) {
            return text;
        }
        StringBuffer out = new StringBuffer(text.length());
        do {
            // quoteReplacement stops '$' and '\' in the masked text from being read as group
            // references. Each match is masked as a whole address, so "id=0A:1B:2C:3D:4E:5F ok"
            // becomes "id=**:**:**:**:4E:5F ok".
            matcher.appendReplacement(out, Matcher.quoteReplacement(maskAddress(matcher.group())));
        } while (matcher.find());
        matcher.appendTail(out);
        return out.toString();
    }

    /** {@link #maskSensitive} of String.valueOf(value). */
    public static String sanitize(Object value) {
        // String.valueOf turns null into "null" before masking, so the masking step never receives
        // null from here.
        return maskSensitive(String.valueOf(value));
    }

    /** Same as {@link #sanitize}. */
    public static String redact(String text) {
        return maskSensitive(text);
    }

    /** Same as {@link #sanitize}. */
    public static String safeString(String text) {
        return maskSensitive(text);
    }

    /** Same as {@link #sanitize}. */
    public static String formatMessage(String text) {
        return maskSensitive(text);
    }

    /** Same as {@link #sanitize} (toString output of objects that may hold an address). */
    public static String decorate(String text) {
        return maskSensitive(text);
    }

    // ---------------------------------------------------------------- describing values

    /** String.valueOf(value) with MAC addresses masked (command results, beans, lists). */
    public static String describe(Object value) {
        return sanitize(value);
    }

    /** Same as {@link #describe}. */
    public static String describeCommand(Object value) {
        return sanitize(value);
    }

    /** Same as {@link #describe}. */
    public static String toLogString(Object value) {
        return sanitize(value);
    }

    /** Same as {@link #describe}. */
    public static String stringify(Object value) {
        return sanitize(value);
    }

    /** Same as {@link #describe}. */
    public static String format(Object value) {
        return sanitize(value);
    }

    /** A status code as "code(0xhex)", or "null". */
    public static String formatCode(Integer code) {
        if (code == null) {
            return "null";
        }
        // toHexString shows a negative code as its 32-bit two's complement: 17 gives 17(0x11) and
        // -1 gives -1(0xffffffff).
        return code + "(0x" + Integer.toHexString(code) + ")";
    }
}
