/*
 * Wraps a ServiceConnector for the RPC service interface, adding a small thread pool and
 * scheduling the connector's release task on the main thread. The release delay is applied once at
 * construction.
 */
package app.rpc

import android.content.Context
import android.content.Intent
import android.util.Log
import com.heytap.health.rpc.IRpcService
import logging.LogConfig
import android.os.IBinder
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RpcConnection(
    context: Context,
    bindIntent: Intent,
    releaseTime: Int = 180000,
    maxRetry: Int = 4,
) {
    val executor: ThreadPoolExecutor =
        ThreadPoolExecutor(0, 3, 1, TimeUnit.MINUTES, LinkedBlockingQueue(), Executors.defaultThreadFactory())

    @JvmField
    val connector: ServiceConnector<IRpcService>

    init {
        connector = ServiceConnector<IRpcService>(
            context,
            bindIntent, object : ServiceConnector.BinderFactory<IRpcService> {
                // Converts the raw binder of the bound service into the typed RPC interface.
                override fun asInterface(iBinder: IBinder): IRpcService = IRpcService.Stub.asInterface(iBinder)
            }, maxRetry
        ).apply {
            this.releaseTime = releaseTime
            // Zero cancels any pending release; otherwise the task is removed first so only one
            // post is pending, then reposted after releaseTime milliseconds (180000 by default,
            // three minutes).
            if (releaseTime == 0) {
                ServiceConnector.mainHandler.removeCallbacks(this.releaseTask)
            } else {
                val mainHandler = ServiceConnector.mainHandler
                mainHandler.removeCallbacks(this.releaseTask)
                if (LogConfig.debug) {
                    Log.d("RpcLog", "set release time=$releaseTime")
                }
                mainHandler.postDelayed(this.releaseTask, this.releaseTime.toLong())
            }
        }
    }
}
