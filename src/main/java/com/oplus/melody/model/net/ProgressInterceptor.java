/*
 * An OkHttp interceptor that acts once the rest of the chain has returned a response. If at least
 * one progress listener is registered in OkHttpClients, it swaps the response body for a
 * ProgressResponseBody. Reads of that body then report progress to those listeners through a
 * ProgressNotifier tied to the original request. With no listeners the response passes through
 * untouched. Every other response field is copied, so the rebuilt response differs from the
 * original only in its body.
 */
package com.oplus.melody.model.net;


import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

public final class ProgressInterceptor implements okhttp3.Interceptor {
    public static final ProgressInterceptor INSTANCE = new ProgressInterceptor();

    @Override
    public final Response intercept(okhttp3.Interceptor.Chain chain) throws java.io.IOException {
        OkHttpClient config = OkHttpClients.config;
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The list is checked once per response. A listener added after this check still gets
        // updates for a wrapped body, because ProgressNotifier walks the live list on every read.
        if (!((CopyOnWriteArrayList) OkHttpClients.progressListeners).isEmpty()) {
            // Rebuild the response around a body that reports read progress
            Request responseRequest = response.request();
            Protocol protocol = response.protocol();
            int code = response.code();
            String message = response.message();
            okhttp3.Handshake handshake = response.handshake();
            okhttp3.Headers.Builder headers = response.headers().newBuilder();
            Response networkResponse = response.networkResponse();
            Response cacheResponse = response.cacheResponse();
            Response priorResponse = response.priorResponse();
            long sentRequestAtMillis = response.sentRequestAtMillis();
            long receivedResponseAtMillis = response.receivedResponseAtMillis();
            okhttp3.internal.connection.Exchange exchange = response.exchange();
            // The notifier keeps the request from before proceed, whose header it reports later,
            // not the response's own request.
            final ProgressListener listener = new ProgressNotifier(request);
            ProgressResponseBody body = new ProgressResponseBody(response.body(), listener);
            if (code < 0) {
                String codeMessage = ("code < 0: " + code);
                throw new IllegalStateException(codeMessage);
            }
            if (responseRequest == null) {
                throw new IllegalStateException("request == null");
            }
            if (protocol == null) {
                throw new IllegalStateException("protocol == null");
            }
            if (message == null) {
                throw new IllegalStateException("message == null");
            }
            okhttp3.Headers builtHeaders = headers.build();
            response = new Response(responseRequest, protocol, message, code, handshake, builtHeaders, body,
                    networkResponse, cacheResponse, priorResponse, sentRequestAtMillis, receivedResponseAtMillis, exchange);
        }
        return response;
    }
}
