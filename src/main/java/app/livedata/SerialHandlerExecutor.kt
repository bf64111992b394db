/*
 * Runs tasks one at a time, in posting order, on its own HandlerThread, which is started at
 * construction. The Looper and Handler are created lazily on first use.
 */
package app.livedata

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.Executor

class SerialHandlerExecutor(name: String) : Executor {
    private val handlerThread = HandlerThread(name)
    /**
     * HandlerThread.getLooper blocks until the started thread has prepared its looper.
     */
    private val looperLazy: Lazy<Looper> = lazy { handlerThread.looper }
    private val handlerLazy: Lazy<Handler> = lazy { Handler(getLooper()) }
    init {
        handlerThread.start()
    }

    fun getLooper(): Looper {
        return looperLazy.value
    }

    fun getHandler(): Handler {
        return handlerLazy.value
    }

    override fun execute(r: Runnable) {
        getHandler().post(r)
    }
}
