/*
 * Handles settings reads and writes in one entry point, split on the cid. A read (cid 1) looks the
 * earphone up on a background future and answers with settingsJson through ActionConsumer kind 1.
 * Any other cid is a write. A "type" key stores a reminder value through SpineHealthRepository and
 * is acknowledged at once. Otherwise "enable" is sent as feature 34 through setDeviceModeAsync,
 * and the reply waits for the command result, which arrives through CallbackConsumer kind 0.
 */
package com.oplus.melody.alive.component.health.module;

import app.event.SpineHealthRepository;

import btsdk.util.BtsdkUtils;

import com.heytap.health.rpc.RpcMsg;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import function.OneArgFunction;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

/**
 * Cid 1: the health app reads the neck-health settings of an earphone. Cid 2: it changes them:
 * {"enable": bool} switches live posture monitoring (feature 34), {"type": n, "value": v} sets one
 * of the earphone's spine reminder times.
 */
public class HealthSettingsModule extends BaseHealthModule {
    public static final String TAG = "HealthSettingsModule";
    /** The live posture monitor switch of the earphone (the detail page's spine health row). */
    public static final int FEATURE_SPINE_LIVE_MONITOR = 34;

    public HealthSettingsModule() {
        super(TAG);
    }

    @Override
    public void handleHealthEvent(RpcMsg msg) {
        JSONObject request = readJson(msg);
        String address = request.optString("address");
        // Only cid 1 is a read; every other cid handed to this module takes the write path.
        if (msg.getCid() == 1) {
            OneArgFunction<EarphoneDTO, Unit> answer = earphone -> {
                reply(msg, earphone == null ? error(RESULT_NO_DEVICE, "no earphone") : result(RESULT_OK, settingsJson(earphone)));
                return Unit.INSTANCE;
            };
            CompletableFuture.supplyAsync(() -> findEarphone(address))
                    .exceptionally(StateMapper.b)
                    .thenAccept(new ActionConsumer(answer, 1));
            return;
        }
        // Writes look the earphone up on the calling thread, unlike the read path.
        EarphoneDTO earphone = findEarphone(address);
        if (earphone == null) {
            reply(msg, error(RESULT_NO_DEVICE, "no earphone"));
            return;
        }
        // type is checked before enable, so a request with both only stores the reminder value;
        // optInt stores a missing value as 0.
        if (request.has("type")) {
            // A reminder time; the earphone reports the new values with events 1048667/1048668.
            SpineHealthRepository.getInstance().addSpineData(earphone.getMacAddress(), request.optInt("type"), request.optInt("value"));
            // Acknowledged as soon as the repository call returns, without waiting for the
            // earphone to confirm.
            reply(msg, result(RESULT_OK, null));
            return;
        }
        if (!request.has("enable")) {
            reply(msg, error(RESULT_BAD_REQUEST, "enable or type expected"));
            return;
        }
        // optBoolean reads a non-boolean value as false; the has check above already keeps out the
        // missing case.
        boolean enable = request.optBoolean("enable");
        OneArgFunction<SetCommandDTO, Unit> answer = dto -> {
            // Only status 0 counts as success; a null result from the failure mapping also becomes
            // RESULT_FAILED.
            boolean ok = dto != null && dto.getSetCommandStatus() == 0;
            reply(msg, ok ? result(RESULT_OK, null) : error(RESULT_FAILED, "set failed"));
            return Unit.INSTANCE;
        };
        CompletableFuture<SetCommandDTO> future = EarphoneRepository.getInstance().setDeviceModeAsync(earphone.getMacAddress(), FEATURE_SPINE_LIVE_MONITOR, enable);
        // A null future gets an immediate failure reply instead of a wait.
        if (future == null) {
            reply(msg, error(RESULT_FAILED, "not connected"));
            return;
        }
        future.exceptionally(ResultMapper.b).thenAccept(new CallbackConsumer(answer, 0));
    }

    /** The settings the health page shows, as the earphone reported them. */
    public static JSONObject settingsJson(EarphoneDTO earphone) {
        JSONObject json = new JSONObject();
        try {
            json.put("address", earphone.getMacAddress());
            // true only for connection state 2.
            json.put("connected", earphone.getConnectionState() == 2);
            json.put("liveMonitor", earphone.getSpineLiveMonitorStatus());
            json.put("cervical", earphone.getSpineCervicalStatus());
            json.put("exerciseRemind", earphone.getSpineExerciseRemindStatus());
            json.put("calibrateState", earphone.getSpineCalibrateState());
        } catch (JSONException e) {
            Logger2.log(6, TAG, "settingsJson", e);
        }
        return json;
    }

    /** Result of the switch command (CallbackConsumer kind 0). */
    public static void handleSwitchResult(OneArgFunction function, Object result) {
        // Like handleSettingsResult, this checks the function and then passes the result, null
        // included, on unchanged.
        BtsdkUtils.checkNotNullParameter(function, "$tmp0");
        function.invoke(result);
    }

    /** Result of the settings read (ActionConsumer kind 1). */
    public static void handleSettingsResult(OneArgFunction function, Object result) {
        BtsdkUtils.checkNotNullParameter(function, "$tmp0");
        function.invoke(result);
    }

    /** A failed settings future: logged; the answer step then sees null and reports the failure. */
    public static Object onError(Throwable throwable) {
        Logger2.log(6, TAG, "settings request failed", throwable);
        return null;
    }
}
