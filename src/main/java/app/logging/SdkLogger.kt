/*
 * Filters Android log output by a numeric level: each log method writes only when logLevel is at
 * or below the priority it uses (3 debug, 4 info, 5 warn, 6 error). On first use, init reads a
 * boolean system property by reflection into debugEnabled. It then derives the level through
 * refreshLogSwitch and registers a LogSwitchObserver on the log_switch_type setting.
 */
package app.logging

import android.os.Handler
import android.provider.Settings
import android.util.Log
import com.oplus.mydevices.sdk.SdkContext

object SdkLogger {
    private var debugEnabled = false
    private var logLevel: Int = 0

    init {
        // Debug logging is enabled when the persist.sys.assert.panic system property is set.
        var debug = false
        // If reflection fails, the error is logged and debug stays false, which gives level 4.
        try {
            val cls = Class.forName("android.os.SystemProperties")
            val method = cls.getDeclaredMethod("getBoolean", String::class.java, Boolean::class.javaPrimitiveType)
            debug = method.invoke(null, "persist.sys.assert.panic", false) as Boolean
        } catch (e: Exception) {
            Log.e("MyDevices.SDK.", "isAssertPanic(): ", e)
        }
        debugEnabled = debug
        Log.w("LogUtils", "oppoRefreshLogSwitch sDebug : $debugEnabled")
        // Runs after debugEnabled is set because the level comes from it.
        refreshLogSwitch()

        val context = SdkContext.context
        // With no context no observer is registered.
        if (context != null) {
            context.contentResolver.registerContentObserver(
                Settings.System.getUriFor("log_switch_type"),
                true,
                LogSwitchObserver(null as Handler?)
            )
        }
    }

    fun logVerbose(tag: String?, msg: String) {
        // Passes at level 2 but not at level 4, so debug output appears only when the flag is
        // true.
        if (logLevel <= 3) {
            Log.d("MyDevices.SDK.$tag", "(${Thread.currentThread().name})$msg")
        }
    }

    fun logError(tag: String, msg: String) {
        if (logLevel <= 6) {
            Log.e("MyDevices.SDK.$tag", "(${Thread.currentThread().name})$msg")
        }
    }

    /**
     * Only an Exception adds its message; any other Throwable or null leaves a trailing ", ", with
     * no thread name.
     */
    fun logThrowable(tag: String?, msg: String?, th: Throwable?) {
        if (logLevel <= 6) {
            var message = "$msg, "
            if (th is Exception) {
                message = "$msg, ${th.message}"
            }
            Log.e("MyDevices.SDK.$tag", message)
        }
    }

    fun logInfo(tag: String?, msg: String) {
        if (logLevel <= 4) {
            Log.i("MyDevices.SDK.$tag", "(${Thread.currentThread().name})$msg")
        }
    }

    /**
     * Uses the flag cached at init: true gives 2, false gives 4, which drops debug.
     */
    fun refreshLogSwitch() {
        Log.w("LogUtils", "oppoRefreshLogSwitch sDebug : $debugEnabled")
        if (debugEnabled) {
            logLevel = 2
        } else {
            logLevel = 4
        }
    }

    fun logWarning(tag: String?, msg: String) {
        if (logLevel <= 5) {
            Log.w("MyDevices.SDK.$tag", "(${Thread.currentThread().name})$msg")
        }
    }
}
