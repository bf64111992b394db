/*
 * For type 0, returns a future for the server time held on RemoteNetApiService. It starts one
 * request to serverTimeUrl only when no future is stored or the stored one failed, and a
 * ServerTimeCallback handles the reply. Every other type parses a raw ResponseBody with
 * RemoteNetApiService.parseResponse. The shared serverTimeFuture field lets later callers receive
 * the same pending or finished future.
 */
package com.oplus.melody.model.net;

import android.text.TextUtils;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import app.livedata.MelodyException;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class ServerApiFunction implements Function {
    public final int type;
    public final RemoteNetApiService service;

    public ServerApiFunction(RemoteNetApiService remoteNetApiService, int type) {
        this.type = type;
        this.service = remoteNetApiService;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0: {
                RemoteNetApiService remoteNetApiService = this.service;
                String serverTimeUrl = remoteNetApiService.serverTimeUrl;
                CompletableFuture<Long> future = remoteNetApiService.serverTimeFuture;
                // Reuse a pending or finished request unless it failed
                if (future == null || future.isCompletedExceptionally()) {
                    future = new CompletableFuture<>();
                    // With no URL, the new future fails with code 502 and is not stored, so the
                    // next call tries again.
                    if (TextUtils.isEmpty(serverTimeUrl)) {
                        future.completeExceptionally(MelodyException.createWithCode("Fail to requestServerTime", 502));
                    } else {
                        // Stored before the call is queued, so a caller arriving while the request
                        // runs gets this same future rather than starting a second request.
                        remoteNetApiService.serverTimeFuture = future;
                        Request.Builder builder = new Request.Builder();
                        builder.url(serverTimeUrl);
                        Request request = builder.build();
                        okhttp3.Call call = OkHttpClients.getClient().newCall(request);
                        ServerTimeCallback callback = new ServerTimeCallback(remoteNetApiService);
                        call.enqueue(callback);
                    }
                }
                return future;
            }
            case 1:
                return RemoteNetApiService.parseResponse(this.service, (ResponseBody) obj);
            case 2:
                return RemoteNetApiService.parseResponse(this.service, (ResponseBody) obj);
            case 3:
                return RemoteNetApiService.parseResponse(this.service, (ResponseBody) obj);
            default:
                return RemoteNetApiService.parseResponse(this.service, (ResponseBody) obj);
        }
    }
}
