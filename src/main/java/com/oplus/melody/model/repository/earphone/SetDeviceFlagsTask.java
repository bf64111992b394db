/*
 * When get() runs, passes the address, feature code, enabled flag and silent flag to
 * BtsdkUtils.sendFeatureStatus in that order. It then returns a FutureWrapper constructed with a
 * five-second limit. Nothing is sent at construction, and each call to get() sends again.
 */
package com.oplus.melody.model.repository.earphone;

import btsdk.util.BtsdkUtils;
import app.livedata.FutureWrapper;
import util.AppContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class SetDeviceFlagsTask implements Supplier<Object> {
    public final String address;
    public final int code;
    public final boolean enabled;
    public final boolean silent;

    public SetDeviceFlagsTask(String address, int code, boolean enabled, boolean silent) {
        this.address = address;
        this.code = code;
        this.enabled = enabled;
        this.silent = silent;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        String address = this.address;
        int code = this.code;
        boolean enabled = this.enabled;
        boolean silent = this.silent;
        BtsdkUtils.sendFeatureStatus(AppContext.context, address, code, enabled, silent);
        return new FutureWrapper(5L, TimeUnit.SECONDS);
    }
}
