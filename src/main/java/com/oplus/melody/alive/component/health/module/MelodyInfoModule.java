/*
 * Serves the earphone list and single-earphone reads, and pushes each non-null value of the
 * connected-earphone LiveData; all of them are built with deviceJson. The list is the current
 * value of the earphone list LiveData, so it shows what the repository last published. Every path
 * builds its answer on the calling thread.
 */
package com.oplus.melody.alive.component.health.module;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.livedata.LiveDataExtensionsKt;

import com.heytap.health.rpc.RpcMsg;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

/**
 * Cid 5: the health app lists this app's earphones. Cid 6: it reads one earphone
 * ({"address"}, the last used one when missing); a change of the connected earphone is pushed
 * with cid 6 too.
 */
public class MelodyInfoModule extends BaseHealthModule {
    public static final String TAG = "MelodyInfoModule";
    public static final int CID_LIST = 5;
    public static final int CID_DEVICE = 6;

    public MelodyInfoModule() {
        super(TAG);
    }

    @Override
    public void init() {
        super.init();
        Observer<EarphoneDTO> observer = earphone -> {
            // A null value is skipped, so a change to no connected earphone sends nothing.
            if (earphone != null) {
                push(CID_DEVICE, result(RESULT_OK, deviceJson(earphone)));
            }
        };
        LiveDataExtensionsKt.observeForeverSafely(EarphoneRepository.getInstance().observeConnectedEarphone(), observer);
    }

    @Override
    public void handleHealthEvent(RpcMsg msg) {
        // Only cid 5 is a list request; any other cid is treated as a device read.
        if (msg.getCid() == CID_LIST) {
            List<EarphoneDTO> earphones = EarphoneRepository.getInstance().observeEarphoneList().getValue();
            JSONArray array = new JSONArray();
            // Before the list LiveData has a value, the answer is an empty array with code 0, not
            // an error.
            if (earphones != null) {
                for (EarphoneDTO earphone : earphones) {
                    array.put(deviceJson(earphone));
                }
            }
            reply(msg, result(RESULT_OK, array));
            return;
        }
        String address = readJson(msg).optString("address");
        EarphoneDTO earphone = findEarphone(address);
        if (earphone == null) {
            // The message tells the two cases apart: no address and no last used earphone, or an
            // address that matches none.
            reply(msg, error(RESULT_NO_DEVICE, TextUtils.isEmpty(address) ? "no earphone" : "unknown address"));
            return;
        }
        reply(msg, result(RESULT_OK, deviceJson(earphone)));
    }

    /** Address, name, product, connection and battery levels of one earphone. */
    public static JSONObject deviceJson(EarphoneDTO earphone) {
        JSONObject json = new JSONObject();
        try {
            json.put("address", earphone.getMacAddress());
            json.put("name", earphone.getName());
            json.put("productId", earphone.getProductId());
            // true only for connection state 2; an earphone that is listed but not connected still
            // appears, with false.
            json.put("connected", earphone.getConnectionState() == 2);
            json.put("leftBattery", earphone.getLeftBattery());
            json.put("rightBattery", earphone.getRightBattery());
            json.put("boxBattery", earphone.getBoxBattery());
        } catch (JSONException e) {
            Logger2.log(6, TAG, "deviceJson", e);
        }
        return json;
    }
}
