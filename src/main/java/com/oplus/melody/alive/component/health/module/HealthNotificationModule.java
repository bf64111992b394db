/*
 * Serves reminder reads and pushes reminder-count changes, both built with remindJson. init
 * registers a permanent observer on the spine count LiveData. A read looks the earphone up and
 * replies on the calling thread, without a background future.
 */
package com.oplus.melody.alive.component.health.module;

import androidx.lifecycle.Observer;

import app.event.SpineHealthRepository;
import app.livedata.LiveDataExtensionsKt;

import com.heytap.health.rpc.RpcMsg;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

/**
 * Cid 8: the neck-health reminders of the earphone. The health app reads the cervical and
 * exercise reminder switches and how often the earphone reminded the user; every new reminder
 * count is pushed to it.
 */
public class HealthNotificationModule extends BaseHealthModule {
    public static final String TAG = "HealthNotificationModule";
    public static final int CID = 8;

    public HealthNotificationModule() {
        super(TAG);
    }

    @Override
    public void init() {
        super.init();
        // Pushes have no earphone, so the data holds only remindCount; for example, a count of 3
        // sends {"code":0,"data":{"remindCount":3}}.
        Observer<Integer> observer = count -> push(CID, result(RESULT_OK, remindJson(null, count)));
        LiveDataExtensionsKt.observeForeverSafely(SpineHealthRepository.getInstance().getSpineCountLiveData(), observer);
    }

    @Override
    public void handleHealthEvent(RpcMsg msg) {
        EarphoneDTO earphone = findEarphone(readJson(msg).optString("address"));
        // Unlike the count push, a read needs an earphone: a missing one gives RESULT_NO_DEVICE
        // and no count.
        if (earphone == null) {
            reply(msg, error(RESULT_NO_DEVICE, "no earphone"));
            return;
        }
        reply(msg, result(RESULT_OK, remindJson(earphone, SpineHealthRepository.getInstance().getSpineCountLiveData().getValue())));
    }

    /** Reminder switches of the earphone (when known) and the reminder count (-1 when none yet). */
    public static JSONObject remindJson(EarphoneDTO earphone, Integer count) {
        JSONObject json = new JSONObject();
        try {
            if (earphone != null) {
                json.put("address", earphone.getMacAddress());
                json.put("cervical", earphone.getSpineCervicalStatus());
                json.put("exerciseRemind", earphone.getSpineExerciseRemindStatus());
            }
            // -1 stands for a LiveData that has no value yet.
            json.put("remindCount", count == null ? -1 : count);
        } catch (JSONException e) {
            Logger2.log(6, TAG, "remindJson", e);
        }
        return json;
    }
}
