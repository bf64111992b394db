/*
 * Turns the reply to a server time request into a clock offset, or into a failure. Both callbacks
 * settle whatever future is stored in service.serverTimeFuture at the moment they run; if none is
 * stored, they do nothing. onResponse closes the response on every path.
 */
package com.oplus.melody.model.net;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import app.livedata.MelodyException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import util.Logger2;

/**
 * Completes the service's server time request from the reply's Date header. The value is the
 * offset of the server clock from this phone's clock in milliseconds, so the stored future stays
 * valid: the server time is System.currentTimeMillis() plus that offset.
 */
public final class ServerTimeCallback implements Callback {
    private static final String TAG = "RemoteNetApiService";
    public final RemoteNetApiService service;

    public ServerTimeCallback(RemoteNetApiService service) {
        this.service = service;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.log(6, TAG, "requestServerTime", e);
        // A transport failure becomes a MelodyException with code 502.
        fail(MelodyException.createWithCode("Fail to requestServerTime " + e.getMessage(), 502));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (Response r = response) {
            // Any reply carries the server's clock, even an error page; the privacy gate's local
            // 406 carries none and so fails here.
            Date date = r.headers().getDate("Date");
            // A reply without a parsable Date header fails with code 502, and the HTTP status goes
            // into the message.
            if (date == null) {
                fail(MelodyException.createWithCode("Fail to requestServerTime code=" + r.code(), 502));
                return;
            }
            // For example, a server Date 3000 ms ahead of the phone clock gives an offset of 3000.
            // The header has only one-second resolution, so the offset is exact only to about one
            // second.
            long offset = date.getTime() - System.currentTimeMillis();
            CompletableFuture<Long> future = service.serverTimeFuture;
            if (future != null) {
                future.complete(offset);
            }
        }
    }

    /**
     * Shared by both failure paths so that each settles the future in the same way.
     */
    private void fail(Throwable error) {
        CompletableFuture<Long> future = service.serverTimeFuture;
        if (future != null) {
            future.completeExceptionally(error);
        }
    }
}
