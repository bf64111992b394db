/*
 * Answers calibration reads. It looks the earphone up on a background future and turns a lookup
 * failure into null. The result goes through ActionConsumer kind 0 to handleResult, which invokes
 * the answer lambda. The lambda replies with calibrationJson for a found earphone and with
 * RESULT_NO_DEVICE otherwise.
 */
package com.oplus.melody.alive.component.health.module;

import btsdk.util.BtsdkUtils;

import com.heytap.health.rpc.RpcMsg;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import function.OneArgFunction;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

/**
 * Cid 7: the head-posture calibration of the earphone. The health app reads the calibration
 * state (1 = calibrated) with the calibration result and range detection values it produced.
 */
public class HealthCalibrationModule extends BaseHealthModule {
    public static final String TAG = "HealthCalibrationModule";

    public HealthCalibrationModule() {
        super(TAG);
    }

    @Override
    public void handleHealthEvent(RpcMsg msg) {
        String address = readJson(msg).optString("address");
        OneArgFunction<EarphoneDTO, Unit> answer = earphone -> {
            reply(msg, earphone == null ? error(RESULT_NO_DEVICE, "no earphone") : result(RESULT_OK, calibrationJson(earphone)));
            return Unit.INSTANCE;
        };
        // Because exceptionally returns null, a lookup that throws ends in the same "no earphone"
        // reply as an address that matches nothing.
        CompletableFuture.supplyAsync(() -> findEarphone(address)).exceptionally(throwable -> {
            Logger2.log(6, TAG, "calibration read failed", throwable);
            return null;
        }).thenAccept(new ActionConsumer(answer, 0));
    }

    public static JSONObject calibrationJson(EarphoneDTO earphone) {
        JSONObject json = new JSONObject();
        try {
            json.put("address", earphone.getMacAddress());
            json.put("calibrateState", earphone.getSpineCalibrateState());
            // Both lists become JSON arrays in their stored order; a null list gives [], so the
            // keys are always present.
            json.put("calibrationResult", toArray(earphone.getSpineCalibrationResult()));
            json.put("rangeDetection", toArray(earphone.getSpineRangeDetection()));
        } catch (JSONException e) {
            Logger2.log(6, TAG, "calibrationJson", e);
        }
        return json;
    }

    private static JSONArray toArray(List<Integer> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (Integer value : values) {
                array.put(value);
            }
        }
        return array;
    }

    /** Result of the calibration read (ActionConsumer kind 0). */
    public static void handleResult(OneArgFunction function, Object result) {
        // Fails fast when the consumer was built without a function; the result, null included, is
        // passed on unchanged.
        BtsdkUtils.checkNotNullParameter(function, "$tmp0");
        function.invoke(result);
    }
}
