/*
 * Logging helpers that write to the Android log only while the persist.sys.assert.panic system
 * property is true. The flag is read once at class load and read again whenever the nested
 * ContentObserver is notified of a change. Messages are run through String.format only when
 * arguments are given.
 */
package debug;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class DebugLog {
    public static volatile DebugLog instance;
    public static boolean enabled = isAssertPanicEnabled();
    public static AtomicBoolean observing = new AtomicBoolean(false);

    public static class SystemPropertyObserver extends ContentObserver {
        public SystemPropertyObserver() {
            super(null);
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange, Uri uri) {
            DebugLog.enabled = DebugLog.isAssertPanicEnabled();
        }
    }

    public static void debug(String tag, String format, Object... args) {
        if (enabled) {
            Log.d(tag, formatMessage(format, args));
        }
    }

    public static void error(String tag, String format, Object... args) {
        if (enabled) {
            Log.e(tag, formatMessage(format, args));
        }
    }

    public static String formatMessage(String format, Object[] args) {
        if (format == null) {
            return "";
        }
        // A null format logs an empty string. With no arguments the format is returned as is, so a
        // literal percent sign in a plain message does not make String.format throw.
        return args.length > 0 ? String.format(format, args) : format;
    }

    public static boolean isAssertPanicEnabled() {
        return SystemProperties.getBoolean("persist.sys.assert.panic", false);
    }

    public static void warn(String tag, String format, Object... args) {
        if (enabled) {
            Log.w(tag, formatMessage(format, args));
        }
    }
}
