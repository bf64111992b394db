/*
 * Serves as the base for repositories that are known by an integer code and act as Handler
 * callbacks. The default handleMessage rejects every message with a 501-coded exception, so a
 * subclass must override it to handle anything. When trace or debug logging is on, construction
 * logs a warning, and only non-zero-code instances in the main process advance the shared counter.
 */
package app.repository.base

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import app.livedata.MelodyException
import app.process.ProcessUtils
import java.util.concurrent.atomic.AtomicInteger
import logging.LogBuilder
import util.AppContext
import util.Logger2

abstract class BaseRepository(val code: Int) : Handler.Callback {

    init {
        if (Logger2.isTraceEnabled() || Logger2.isDebugMode()) {
            val context = AppContext.context
            // The process counts as the main process when its name equals the package name.
            val mainProcess = TextUtils.equals(context.packageName, ProcessUtils.getProcessName(context))
            // Code 0 is logged in every process, with the class and the main-process flag, while
            // non-zero codes are logged only in the main process.
            if (code == 0) {
                Logger2.log(Log.WARN, TAG, LogBuilder.of("<init> ").append(javaClass).append(" mainProcess=").append(mainProcess).toString())
            } else if (mainProcess) {
                // only process of mainProcess.
                Logger2.log(Log.WARN, TAG, "<init> code=$code count=${sCount.incrementAndGet()} of $javaClass")
            }
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        throw MelodyException.createWithCode("Not yet implemented", 501)
    }

    companion object {
        private const val TAG = "BaseRepository"
        private val sCount = AtomicInteger(0)
    }
}
