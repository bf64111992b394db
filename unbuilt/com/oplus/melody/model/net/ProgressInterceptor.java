package com.oplus.melody.model.net;

import androidx.fragment.app.z0_2;

import java.util.concurrent.CopyOnWriteArrayList;

import vg.a0_2;
import vg.b0;
import vg.f0_2;
import vg.z;

/**
 * Wraps the response body so that registered listeners see bytes as they are read. With no
 * listeners, the response is returned untouched.
 */
public final class ProgressInterceptor implements vg.w_2 {
    public static final ProgressInterceptor INSTANCE = new ProgressInterceptor();

    @Override
    public final f0_2 a(vg.w_2.a_2 chain) {
        z config = OkHttpClients.config;
        ah.g realChain = (ah.g) chain;
        b0 request = realChain.e;
        f0_2 response = realChain.c(request);
        if (!((CopyOnWriteArrayList) OkHttpClients.progressListeners).isEmpty()) {
            // Rebuild the response around a body that reports read progress
            b0 responseRequest = response.h;
            a0_2 protocol = response.i;
            int code = response.k;
            String message = response.j;
            vg.t_2 handshake = response.l;
            vg.u_2.a_2 headers = response.m.k();
            f0_2 networkResponse = response.o;
            f0_2 cacheResponse = response.p;
            f0_2 priorResponse = response.q;
            long sentRequestAtMillis = response.r;
            long receivedResponseAtMillis = response.s;
            zg.c_2 exchange = response.t;
            // The notifier is bound to the outgoing request. Listeners get that request's header
            // value in place of the url.
            final ProgressListener listener = new ProgressNotifier(request);
            ProgressResponseBody body = new ProgressResponseBody(response.n, listener);
            // These checks run before the rebuild. If one fails, an IllegalStateException leaves
            // the interceptor and no response is returned.
            if (code < 0) {
                String codeMessage = z0_2.g("code < 0: ", code);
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
            vg.u_2 builtHeaders = headers.d();
            response = new f0_2(responseRequest, protocol, message, code, handshake, builtHeaders, body,
                    networkResponse, cacheResponse, priorResponse, sentRequestAtMillis, receivedResponseAtMillis, exchange);
        }
        return response;
    }
}
