/*
 * Shared base of the health link modules. It provides JSON helpers for the request payload and the
 * answer text, the earphone lookup, and two ways to send. reply echoes a request's ids; push
 * reuses the sid of the last request. reply stores that sid in lastSid, so pushes only start after
 * the health app has sent the module at least one request. Both paths end in send, which queues
 * the message on the shared RpcConnection's executor.
 */
package com.oplus.melody.alive.component.health.module;

import android.text.TextUtils;

import app.calnolin.RpcRuntime;
import app.dispatch.ActionRunnable;
import app.rpc.RpcConnection;

import com.heytap.health.rpc.RpcMsg;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

/**
 * One part of the link with the health app. HealthManager hands each module the RpcMsg of its
 * command ids; the module answers with the same sid, cid and msgId and a JSON text
 * {"code": .., "data": ..}. Modules may also push state changes on their own, with the sid of the
 * last request the health app sent them.
 */
public abstract class BaseHealthModule {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -1;
    /** No earphone at the given address (or no earphone at all when none was given). */
    public static final int RESULT_NO_DEVICE = -2;
    public static final int RESULT_BAD_REQUEST = -3;

    public final String tag;
    /** Service id of the last request; pushes wait until the health app has talked to us. */
    public volatile int lastSid = -1;

    protected BaseHealthModule(String tag) {
        this.tag = tag;
    }

    /** Called once after HealthManager registered its listener. */
    public void init() {
        Logger2.info(tag, "init");
    }

    /** Handles one message of this module's command ids. */
    public abstract void handleHealthEvent(RpcMsg msg);

    /** The JSON payload of a message; an empty object when there is none or it is not JSON. */
    public static JSONObject readJson(RpcMsg msg) {
        byte[] data = msg.getData();
        // A missing or malformed payload yields an empty object, so optString("address") returns
        // "" and findEarphone falls back to the last used earphone.
        if (data == null || data.length == 0) {
            return new JSONObject();
        }
        try {
            // The text must be a JSON object; a JSON array or a bare value also throws
            // JSONException and gives the empty object.
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Logger2.log(5, "BaseHealthModule", "readJson: not a JSON payload", e);
            return new JSONObject();
        }
    }

    /** The earphone at the address, or the last used earphone when no address is given. */
    public static EarphoneDTO findEarphone(String address) {
        EarphoneRepository repository = EarphoneRepository.getInstance();
        // TextUtils.isEmpty covers both null and "", so a request without an address key gets the
        // last used earphone; the result can still be null when no earphone is found.
        return TextUtils.isEmpty(address) ? repository.getLastEarphone() : repository.getEarphoneByAddress(address);
    }

    /** {"code": code, "data": data}; data may be null. */
    public static String result(int code, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // Example: result(0, null) gives {"code":0} with no data key, which the modules use as
            // a plain acknowledgement.
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            Logger2.log(6, "BaseHealthModule", "result", e);
        }
        return json.toString();
    }

    /** {"code": code, "msg": message}. */
    public static String error(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", message);
        } catch (JSONException e) {
            Logger2.log(6, "BaseHealthModule", "error", e);
        }
        return json.toString();
    }

    /** Answers a request with the same ids. */
    public void reply(RpcMsg request, String json) {
        // Storing the sid here is what makes later pushes possible, and it points them at the same
        // service id.
        lastSid = request.getSid();
        // The msgId is copied so the health app can match the answer to its request; the payload
        // is the UTF-8 bytes of the JSON text.
        send(new RpcMsg(request.getSid(), request.getCid(), false, request.getMsgId(), bytes(json), null));
    }

    /** Sends a state change the health app did not ask for. */
    public void push(int cid, String json) {
        int sid = lastSid;
        // Nothing is queued or retried while lastSid is negative: the change is only logged and
        // lost.
        if (sid < 0) {
            Logger2.info(tag, "push: health app not linked yet, cid=" + cid);
            return;
        }
        // Masking with 0x7fffffff keeps the low 31 bits of the clock, so the cast always gives a
        // non-negative int.
        send(new RpcMsg(sid, cid, true, (int) (System.currentTimeMillis() & 0x7fffffff), bytes(json), null));
    }

    private static byte[] bytes(String json) {
        // A null JSON text becomes a null payload rather than an empty array.
        return json == null ? null : json.getBytes(StandardCharsets.UTF_8);
    }

    private void send(RpcMsg msg) {
        Logger2.info(tag, "send " + msg);
        RpcConnection connection = RpcRuntime.connection;
        // Without a connection the message is dropped after the log, with no retry.
        if (connection == null) {
            Logger2.log(6, tag, "send: HealthManager not initialised");
            return;
        }
        // ActionRunnable kind 1 binds the health app's service when needed and delivers the message.
        connection.getExecutor().execute(new ActionRunnable(connection, msg, null, 1));
    }
}
