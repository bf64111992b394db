/*
 * Serves the neck-health history in two modes, chosen by whether startTime is present. With
 * startTime, the range is checked and a background repository query supplies the reply. Without
 * it, the request is acknowledged at once and a background task pushes the last day's records
 * through requestHistoryData, which finds the module through the static instance field. toJson
 * filters and flattens the records for both paths.
 */
package com.oplus.melody.alive.component.health.module;

import android.text.TextUtils;

import app.event.SpineHealthRepository;

import com.heytap.health.rpc.RpcMsg;
import com.oplus.melody.model.db.DeviceAddressCrypto;
import com.oplus.melody.model.db.SpineHistoryData;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

/**
 * Cid 4: the neck-health history the earphone recorded (stored by SpineHealthRepository). A request
 * {"startTime", "endTime"} (seconds) is answered with the records of that range; a request without
 * a range makes the module push the last day of the device's records (AddressTask kind 0).
 */
public class HealthHistoryDataModule extends BaseHealthModule {
    public static final String TAG = "HealthHistoryDataModule";
    public static final int CID = 4;
    private static final int ONE_DAY_SECONDS = 24 * 60 * 60;

    /** The module HealthManager created; requestHistoryData pushes through it. */
    public static volatile HealthHistoryDataModule instance;

    public HealthHistoryDataModule() {
        super(TAG);
        instance = this;
    }

    @Override
    public void handleHealthEvent(RpcMsg msg) {
        JSONObject request = readJson(msg);
        String address = request.optString("address");
        if (!request.has("startTime")) {
            // Set before the task starts because reply only sets it afterwards, and the task's
            // push could otherwise run before any sid is known.
            lastSid = msg.getSid();
            CompletableFuture.runAsync(new AddressTask(address, 0));
            reply(msg, result(RESULT_OK, null));
            return;
        }
        // optInt gives 0 for a non-numeric startTime, and a missing endTime means no upper bound.
        // Example: {"startTime":100} queries 100..Integer.MAX_VALUE;
        // {"startTime":100,"endTime":50} is rejected with RESULT_BAD_REQUEST.
        int start = request.optInt("startTime");
        int end = request.optInt("endTime", Integer.MAX_VALUE);
        if (end < start) {
            reply(msg, error(RESULT_BAD_REQUEST, "endTime before startTime"));
            return;
        }
        CompletableFuture.supplyAsync(() -> toJson(SpineHealthRepository.getInstance().getSpineHistoryData(start, end), address))
                .whenComplete((records, throwable) -> {
                    if (throwable != null) {
                        Logger2.log(6, TAG, "history query failed", throwable);
                        reply(msg, error(RESULT_FAILED, "history unavailable"));
                    } else {
                        reply(msg, result(RESULT_OK, records));
                    }
                });
    }

    /** Pushes the last day of records of the device (all devices when address is empty). */
    public static void requestHistoryData(String address) {
        HealthHistoryDataModule module = instance;
        if (module == null) {
            Logger2.log(5, TAG, "requestHistoryData: no module");
            return;
        }
        // Seconds since the epoch as an int, matching the second-based request times. Example: end
        // 1000000 queries 913600..1000000.
        int end = (int) (System.currentTimeMillis() / 1000);
        List<SpineHistoryData> records = SpineHealthRepository.getInstance().getSpineHistoryData(end - ONE_DAY_SECONDS, end);
        // push drops this when no sid has been seen yet.
        module.push(CID, result(RESULT_OK, toJson(records, address)));
    }

    /** The records as [{"time","type","value","productId"}], only those of address when it is given. */
    public static JSONArray toJson(List<SpineHistoryData> records, String address) {
        JSONArray array = new JSONArray();
        if (records == null) {
            return array;
        }
        for (SpineHistoryData record : records) {
            // Stored addresses are encrypted, so each one is decrypted before a case-insensitive
            // compare; with an empty address every record is kept.
            if (!TextUtils.isEmpty(address) && !address.equalsIgnoreCase(DeviceAddressCrypto.decrypt(record.getMacAddress()))) {
                continue;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("time", record.getTime());
                json.put("type", record.getType());
                json.put("value", record.getValue());
                json.put("productId", record.getProductId());
            } catch (JSONException e) {
                Logger2.log(6, TAG, "toJson", e);
            }
            // A record whose fields failed to go in is still added, holding the keys written
            // before the failure.
            array.put(json);
        }
        return array;
    }
}
