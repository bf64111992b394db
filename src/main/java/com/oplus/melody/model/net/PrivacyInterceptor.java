/*
 * An OkHttp interceptor that lets a request reach the network only when NetworkStateMonitor allows
 * it. When it doesn't, or when proceeding throws, it returns a locally built response instead of
 * passing an error up the chain.
 */
package com.oplus.melody.model.net;

import java.util.ArrayList;

import observer.NetworkStateMonitor;
import util.Logger2;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

public final class PrivacyInterceptor implements okhttp3.Interceptor {
    public static final PrivacyInterceptor INSTANCE = new PrivacyInterceptor();

    @Override
    public final Response intercept(okhttp3.Interceptor.Chain chain) {
        OkHttpClient config = OkHttpClients.config;
        Request request = chain.request();
        String message;
        if (NetworkStateMonitor.isMonitoringAllowed()) {
            try {
                return chain.proceed(request);
            } catch (Throwable th) {
                // Any Throwable is caught, not only IOException, and its message becomes the
                // response message, so callers get a response object rather than an exception.
                message = th.getLocalizedMessage();
                Logger2.d("OkHttpClients", "chain.proceed " + request, th);
            }
        } else {
            message = "Privacy statement not accepted";
        }
        // Answer locally with an empty 406 response
        ArrayList<String> namesAndValues = new ArrayList<>(20);
        java.util.Objects.requireNonNull(request, "request");
        Protocol protocol = Protocol.HTTP_1_1;
        // A throwable without a message yields an empty status message instead of null.
        String responseMessage = message == null ? "" : message;
        ResponseBody body = okhttp3.internal.Util.EMPTY_RESPONSE;
        long currentTimeMillis = System.currentTimeMillis();
        okhttp3.Headers headers = okhttp3.Headers.of(namesAndValues.toArray(new String[0]));
        return new Response(request, protocol, responseMessage, 406, null, headers, body, null, null, null, -1L, currentTimeMillis, null);
    }
}
