/*
 * When get() runs, passes the address and the enabled flag to BtsdkUtils.sendFindMode and returns
 * a FutureWrapper constructed with a five-second limit. Each call to get() sends again.
 */
package com.oplus.melody.model.repository.earphone;

import btsdk.util.BtsdkUtils;
import app.livedata.FutureWrapper;
import util.AppContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class SetDeviceBooleanTask implements Supplier<Object> {
    public final String address;
    public final boolean enabled;

    public SetDeviceBooleanTask(String address, boolean enabled) {
        this.address = address;
        this.enabled = enabled;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        BtsdkUtils.sendFindMode(AppContext.context, this.address, this.enabled);
        return new FutureWrapper(5L, TimeUnit.SECONDS);
    }
}
