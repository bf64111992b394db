package com.oplus.melody.model.net;

import java.util.ArrayList;

import observer.NetworkStateMonitor;
import util.Logger2;
import vg.a0_2;
import vg.b0;
import vg.f0_2;
import vg.g0_2;
import vg.z;

/**
 * Lets a call through only while NetworkStateMonitor allows it. When it does not, or when the call
 * throws, it answers locally instead of throwing.
 */
public final class PrivacyInterceptor implements vg.w_2 {
    public static final PrivacyInterceptor INSTANCE = new PrivacyInterceptor();

    @Override
    public final f0_2 a(vg.w_2.a_2 chain) {
        z config = OkHttpClients.config;
        b0 request = ((ah.g) chain).e;
        String message;
        if (NetworkStateMonitor.isMonitoringAllowed()) {
            try {
                return ((ah.g) chain).c(request);
            } catch (Throwable th) {
                message = th.getLocalizedMessage();
                // A throwable from the chain is logged, and its message becomes the reason phrase
                // of the 406 reply.
                Logger2.d("OkHttpClients", "chain.proceed " + request, th);
            }
        } else {
            message = "Privacy statement not accepted";
        }
        // Answer locally with an empty 406 response
        ArrayList<String> namesAndValues = new ArrayList<>(20);
        y.d_2.p(request, "request");
        a0_2 protocol = a0_2.HTTP_1_1;
        // A null exception message becomes an empty reason phrase, so the response always has a
        // non-null message.
        String responseMessage = message == null ? "" : message;
        g0_2 body = wg.b_2.c;
        long currentTimeMillis = System.currentTimeMillis();
        vg.u_2 headers = new vg.u_2(namesAndValues.toArray(new String[0]), null);
        return new f0_2(request, protocol, responseMessage, 406, null, headers, body, null, null, null, -1L, currentTimeMillis, null);
    }
}
