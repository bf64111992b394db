package com.oplus.melody.model.net;

import java.util.ArrayList;

import observer.NetworkStateMonitor;
import util.Logger2;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

/**
 * Lets a call through only while NetworkStateMonitor allows it. When it does not, or when the call
 * throws, it answers locally instead of throwing.
 */
public final class PrivacyInterceptor implements okhttp3.Interceptor {
    public static final PrivacyInterceptor INSTANCE = new PrivacyInterceptor();

    @Override
    public final Response a(okhttp3.Interceptor.a_2 chain) {
        OkHttpClient config = OkHttpClients.config;
        Request request = ((okhttp3.internal.http.RealInterceptorChain) chain).e;
        String message;
        if (NetworkStateMonitor.isMonitoringAllowed()) {
            try {
                return ((okhttp3.internal.http.RealInterceptorChain) chain).c(request);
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
        Protocol protocol = Protocol.HTTP_1_1;
        // A null exception message becomes an empty reason phrase, so the response always has a
        // non-null message.
        String responseMessage = message == null ? "" : message;
        ResponseBody body = wg.b_2.c;
        long currentTimeMillis = System.currentTimeMillis();
        okhttp3.Headers headers = new okhttp3.Headers(namesAndValues.toArray(new String[0]), null);
        return new Response(request, protocol, responseMessage, 406, null, headers, body, null, null, null, -1L, currentTimeMillis, null);
    }
}
