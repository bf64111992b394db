/*
 * Reports a hearing feature on or off for one device through BtsdkUtils.sendFeatureStatus, then
 * returns a FutureWrapper with a five-second span.
 */
package com.oplus.melody.model.repository.briromex;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.livedata.FutureWrapper;
import btsdk.util.BtsdkUtils;
import util.AppContext;

public final class SendHearingActionSupplier implements Supplier {
    public final String address;
    public final boolean enable;

    @Override // java.util.function.Supplier
    public final Object get() {
        String str = this.address;
        boolean z10 = this.enable;
        // The feature id 11 and the trailing true are fixed. Only the address and enable change
        // from call to call.
        BtsdkUtils.sendFeatureStatus(AppContext.context, str, 11, z10, true);
        return new FutureWrapper(5L, TimeUnit.SECONDS);
    }

    public SendHearingActionSupplier(String address, boolean enable) {
        this.address = address;
        this.enable = enable;
    }
}
