/*
 * Sends a dialog recovery time for one device when get() runs. It builds a service intent with
 * code 4133, attaches the address and the time, sends it, and returns a FutureWrapper constructed
 * with a five-second limit.
 */
package com.oplus.melody.model.repository.earphone;

import android.content.Context;
import android.content.Intent;

import btsdk.util.BtsdkUtils;
import app.livedata.FutureWrapper;
import util.AppContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class SetDialogRecoveryTimeTask implements Supplier<Object> {
    public final String address;
    public final byte recoveryTime;

    public SetDialogRecoveryTimeTask(String address, byte recoveryTime) {
        this.address = address;
        this.recoveryTime = recoveryTime;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        String address = this.address;
        byte recoveryTime = this.recoveryTime;
        Context context = AppContext.context;
        Intent newServiceIntent = BtsdkUtils.newServiceIntent(context, 4133);
        newServiceIntent.putExtra("param_address", address);
        // The byte is widened to int, so the extra is stored as an int. Sign extension keeps a
        // negative byte negative: -5 stays -5 rather than becoming 251.
        newServiceIntent.putExtra("dialog_recovery_time", (int) recoveryTime);
        BtsdkUtils.sendServiceIntent(context, newServiceIntent);
        return new FutureWrapper(5L, TimeUnit.SECONDS);
    }
}
