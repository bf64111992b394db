/*
 * Fans out each progress event from one response body to every listener then in
 * OkHttpClients.progressListeners, keyed by a header of the request that produced the body.
 */
package com.oplus.melody.model.net;

import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;

public final class ProgressNotifier implements ProgressListener {
    public final Request request;

    public ProgressNotifier(Request request) {
        this.request = request;
    }

    @Override
    public final void onProgress(String url, long bytesRead, long contentLength, boolean done) {
        Request request = this.request;
        // Listeners receive the request's header value instead of the url
        for (ProgressListener progressListener : (CopyOnWriteArrayList<ProgressListener>) OkHttpClients.progressListeners) {
            // The header is read on every event; a request without it reports a null key.
            progressListener.onProgress(request.header("cc7a0fb8"), bytesRead, contentLength, done);
        }
    }
}
