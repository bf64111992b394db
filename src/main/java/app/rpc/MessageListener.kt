/*
 * Callback that receives each incoming RPC message, which may be null.
 */
package app.rpc

import com.heytap.health.rpc.RpcMsg

interface MessageListener {
    fun onMessage(rpcMsg: RpcMsg?)
}
