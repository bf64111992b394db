/*
 * Defers one of two address-keyed actions until get() is called, with kind choosing the branch;
 * nothing is cached, so every call repeats the action.
 */
package com.oplus.melody.model.repository.earphone;

import android.content.Context;
import android.content.Intent;

import btsdk.util.BtsdkUtils;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import app.helper.MelodyPreferences;
import app.livedata.FutureWrapper;
import util.AppContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class AddressCommandSupplier implements Supplier<Object> {
    public final int kind;
    public final String address;

    public AddressCommandSupplier(String address, int kind) {
        this.kind = kind;
        this.address = address;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Kind 0 sends service command 4115 carrying only the address and returns a FutureWrapper
        // made with 5 seconds; any other kind only reads a stored value and sends nothing.
        switch (this.kind) {
            case 0:
                String commandAddress = this.address;
                Context appContext = AppContext.context;
                Intent intent = BtsdkUtils.newServiceIntent(appContext, 4115);
                intent.putExtra("param_address", commandAddress);
                BtsdkUtils.sendServiceIntent(appContext, intent);
                return new FutureWrapper<>(5L, TimeUnit.SECONDS);
            default:
                String targetAddress = this.address;
                // Looks up the zen-mode entry under the key built from "active" and the address;
                // null comes back when nothing is stored under that key.
                String key = ZenModeRepository2.buildKey("active", targetAddress);
                return MelodyPreferences.getNamedPreferences("melody-model-zen2").getString(key, null);
        }
    }
}
