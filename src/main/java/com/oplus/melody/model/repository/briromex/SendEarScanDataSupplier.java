/*
 * Sends one device's ear-scan payload to the Bluetooth service as a service intent, then returns a
 * FutureWrapper built with a five-second span.
 */
package com.oplus.melody.model.repository.briromex;

import android.content.Context;
import android.content.Intent;


import app.livedata.FutureWrapper;
import btsdk.util.BtsdkUtils;
import util.AppContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class SendEarScanDataSupplier implements Supplier {
    public final String address;
    public final int actionType;
    public final byte[] scanData;
    public final int uid;

    @Override // java.util.function.Supplier
    public final Object get() {
        String str = this.address;
        int i = this.actionType;
        int i2 = this.uid;
        byte[] bArr = this.scanData;
        Context context = AppContext.context;
        // The address, action type, uid and scan bytes all go into the intent as extras under
        // fixed keys. The intent uses code 4156.
        Intent e = BtsdkUtils.newServiceIntent(context, 4156).putExtra("param_address", str).putExtra("param_hearing_action_type", i);
        e.putExtra("param_hearing_uid", i2);
        e.putExtra("param_ear_scan_data", bArr);
        BtsdkUtils.sendServiceIntent(context, e);
        // get creates a new wrapper each time it is called, so every send gets its own five-second
        // span.
        return new FutureWrapper(5L, TimeUnit.SECONDS);
    }

    public SendEarScanDataSupplier(String address, int actionType, int uid, byte[] scanData) {
        this.address = address;
        this.actionType = actionType;
        this.uid = uid;
        this.scanData = scanData;
    }
}
