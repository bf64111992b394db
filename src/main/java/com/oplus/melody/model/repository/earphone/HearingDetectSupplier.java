/*
 * Sends one of two hearing-related service commands when get() runs, with kind choosing which, and
 * returns a FutureWrapper made with 5 seconds. Both branches take the address and the two int
 * fields. The field names fit only the default branch, since kind 0 sends the same two ints as a
 * generic type and value. Each call builds and sends a new intent.
 */
package com.oplus.melody.model.repository.earphone;

import android.content.Context;
import android.content.Intent;

import btsdk.util.BtsdkUtils;
import com.oplus.melody.model.repository.briromex.HearingDetectionHelper;
import app.livedata.FutureWrapper;
import util.AppContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class HearingDetectSupplier implements Supplier<Object> {
    public final int kind;
    public final String address;
    public final int detectStatus;
    public final int hearingUid;

    /**
     * Kind comes last; the two middle ints are positional and must follow the order the chosen
     * branch expects.
     */
    public HearingDetectSupplier(String address, int detectStatus, int hearingUid, int kind) {
        this.kind = kind;
        this.address = address;
        this.detectStatus = detectStatus;
        this.hearingUid = hearingUid;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                String paramAddress = this.address;
                // Here detectStatus is sent as param_type and hearingUid as param_value, with
                // command 4176.
                int paramType = this.detectStatus;
                int paramValue = this.hearingUid;
                Context paramContext = AppContext.context;
                Intent paramIntent = BtsdkUtils.newServiceIntent(paramContext, 4176);
                paramIntent.putExtra("param_address", paramAddress);
                paramIntent.putExtra("param_type", paramType);
                paramIntent.putExtra("param_value", paramValue);
                BtsdkUtils.sendServiceIntent(paramContext, paramIntent);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
            default:
                String detectAddress = this.address;
                int detectStatus = this.detectStatus;
                int hearingUid = this.hearingUid;
                int helperValue = HearingDetectionHelper.DEFAULT_VALUE;
                Context appContext = AppContext.context;
                Intent detectIntent = BtsdkUtils.newServiceIntent(appContext, 4123);
                detectIntent.putExtra("param_address", detectAddress);
                // The hearing type is fixed at 4 and the detect value at 0; only status and uid
                // vary per call.
                detectIntent.putExtra("param_hearing_type", 4);
                detectIntent.putExtra("param_detect_status", detectStatus);
                detectIntent.putExtra("param_hearing_uid", hearingUid);
                detectIntent.putExtra("param_detect_value", 0);
                BtsdkUtils.sendServiceIntent(appContext, detectIntent);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
        }
    }
}
