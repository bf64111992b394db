package app.calnolin

import app.rpc.MessageListener
import app.rpc.RpcConnection
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object RpcRuntime {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    var callback: RpcConnection? = null
    val pendingRequests: MutableList<MessageListener> = ArrayList()
}
