package com.oplus.melody.model.net;


import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

/**
 * Wraps the response body so that registered listeners see bytes as they are read. With no
 * listeners, the response is returned untouched.
 */
public final class ProgressInterceptor implements okhttp3.Interceptor {
    public static final ProgressInterceptor INSTANCE = new ProgressInterceptor();

    @Override
    public final Response a(okhttp3.Interceptor.a_2 chain) {
        OkHttpClient config = OkHttpClients.config;
        okhttp3.internal.http.RealInterceptorChain realChain = (okhttp3.internal.http.RealInterceptorChain) chain;
        Request request = realChain.e;
        Response response = realChain.c(request);
        if (!((CopyOnWriteArrayList) OkHttpClients.progressListeners).isEmpty()) {
            // Rebuild the response around a body that reports read progress
            Request responseRequest = response.h;
            Protocol protocol = response.i;
            int code = response.k;
            String message = response.j;
            okhttp3.Handshake handshake = response.l;
            okhttp3.Headers.a_2 headers = response.m.k();
            Response networkResponse = response.o;
            Response cacheResponse = response.p;
            Response priorResponse = response.q;
            long sentRequestAtMillis = response.r;
            long receivedResponseAtMillis = response.s;
            okhttp3.internal.connection.Exchange exchange = response.t;
            // The notifier is bound to the outgoing request. Listeners get that request's header
            // value in place of the url.
            final ProgressListener listener = new ProgressNotifier(request);
            ProgressResponseBody body = new ProgressResponseBody(response.n, listener);
            // These checks run before the rebuild. If one fails, an IllegalStateException leaves
            // the interceptor and no response is returned.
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
            // Headers are rebuilt from a copy, and every other field is carried over. Only the
            // body differs from the original.
            okhttp3.Headers builtHeaders = headers.d();
            response = new Response(responseRequest, protocol, message, code, handshake, builtHeaders, body,
                    networkResponse, cacheResponse, priorResponse, sentRequestAtMillis, receivedResponseAtMillis, exchange);
        }
        return response;
    }
}
