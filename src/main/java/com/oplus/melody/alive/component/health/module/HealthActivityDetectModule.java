/*
 * Answers posture detection reads and pushes fatigue-time changes, both as {"code":0,"data":...}
 * with the object built by detectJson. init registers a permanent observer on the spine state
 * LiveData, and that observer sends the pushes. A read runs the earphone lookup and the LiveData
 * read on a background future and replies when the future finishes.
 */
package com.oplus.melody.alive.component.health.module;

import androidx.lifecycle.Observer;

import app.dispatch4.ValueConverter;
import app.event.SpineHealthRepository;
import app.livedata.LiveDataExtensionsKt;

import com.heytap.health.rpc.RpcMsg;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

/**
 * Cid 3: posture (activity) detection. The health app reads whether live monitoring is on and the
 * bad-posture (fatigue) time the earphone measured; every new fatigue time is pushed to it.
 */
public class HealthActivityDetectModule extends BaseHealthModule {
    public static final String TAG = "HealthActivityDetectModule";
    public static final int CID = 3;

    public HealthActivityDetectModule() {
        super(TAG);
    }

    @Override
    public void init() {
        super.init();
        // Pushes carry no earphone, so their data holds only fatigueTime; for example, a new value
        // of 30 sends {"code":0,"data":{"fatigueTime":30}}. push drops anything sent before the
        // first request.
        Observer<Integer> observer = fatigueTime -> push(CID, result(RESULT_OK, detectJson(null, fatigueTime)));
        LiveDataExtensionsKt.observeForeverSafely(SpineHealthRepository.getInstance().getSpineStateLiveData(), observer);
    }

    @Override
    public void handleHealthEvent(RpcMsg msg) {
        String address = readJson(msg).optString("address");
        // supplyAsync with no executor runs on the common ForkJoinPool. A null value from the
        // exceptionally function becomes an error reply with RESULT_FAILED; any other value
        // becomes a success.
        CompletableFuture.supplyAsync(() -> detectJson(findEarphone(address), SpineHealthRepository.getInstance().getSpineStateLiveData().getValue()))
                .exceptionally(ValueConverter.HEALTH_DETECT_ERROR)
                .thenAccept(json -> reply(msg, json == null ? error(RESULT_FAILED, "detect state unavailable") : result(RESULT_OK, json)));
    }

    /** Monitor switch of the earphone (when known) and the last fatigue time (-1 when none yet). */
    public static JSONObject detectJson(EarphoneDTO earphone, Integer fatigueTime) {
        JSONObject json = new JSONObject();
        try {
            if (earphone != null) {
                json.put("address", earphone.getMacAddress());
                json.put("liveMonitor", earphone.getSpineLiveMonitorStatus());
            }
            // When the LiveData has no value yet, the key is still written, with -1.
            json.put("fatigueTime", fatigueTime == null ? -1 : fatigueTime);
        } catch (JSONException e) {
            Logger2.log(6, TAG, "detectJson", e);
        }
        return json;
    }

    /** A failed detection read: logged, answered as a failure. */
    public static Object onError(Throwable throwable) {
        Logger2.log(6, TAG, "detect request failed", throwable);
        return null;
    }
}
