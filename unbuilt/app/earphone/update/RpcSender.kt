/*
 * Queues an RPC message: sendMessage logs the ids and text, encodes the text into an RpcMsg and
 * runs an ActionRunnable on the client's executor. sendJsonMessage serializes a JSONObject and
 * delegates to it.
 */
package app.earphone.update

import app.dispatch.ActionRunnable
import app.calnolin.RpcRuntime
import app.ui.PreferenceUtils
import com.heytap.health.rpc.RpcMsg
import org.json.JSONObject
import text.CharsetHolder
import util.Logger2

object RpcSender {
    @JvmStatic
    fun sendMessage(sid: Int, cid: Int, msgId: Int, data: String?) {
        val sb = PreferenceUtils.buildStringBuilder(
            "send msg sid=",
            sid,
            ", cid=",
            cid,
            ", msgId="
        )
        sb.append(msgId)
        sb.append(", data=")
        sb.append(data)
        val msg = sb.toString()
        Logger2.d(
            "HealthApiHelper",
            msg,
            null
        )
        // A null data gives a null payload, while the log line above still prints "null".
        val rpcMsg = RpcMsg(sid, cid, true, msgId, data?.toByteArray(CharsetHolder.charset), null)
        // The client check comes after logging, so a send made before RpcRuntime.client is set is
        // logged and then throws.
        val client = RpcRuntime.client ?: throw Exception("Call init method first")
        client.executor.execute(ActionRunnable(client, rpcMsg, null, 1))
    }

    @JvmStatic
    fun sendJsonMessage(
        sid: Int,
        cid: Int,
        msgId: Int,
        jsonObject: JSONObject
    ) {
        sendMessage(sid, cid, msgId, jsonObject.toString())
    }
}
