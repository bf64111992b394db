/*
 * Holds RPC state shared across the process: a single-thread executor that runs queued work in
 * order, the current connection (null until one is set), and a list of pending listeners.
 */
package app.calnolin

import app.rpc.MessageListener
import app.rpc.RpcConnection
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object RpcRuntime {
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField
    var connection: RpcConnection? = null
    @JvmField
    val pendingRequests: MutableList<MessageListener> = ArrayList()
}
