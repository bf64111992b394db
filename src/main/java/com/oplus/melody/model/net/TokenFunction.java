/*
 * Starts a download of the stored url on the given ApiService with one header set to the stored
 * value. Before that, it adds the stored listener to the shared list that the progress interceptor
 * checks.
 */
package com.oplus.melody.model.net;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class TokenFunction implements Function {
    public final String headerValue;
    public final ProgressListener listener;
    public final String url;

    public TokenFunction(String headerValue, ProgressListener progressListener, String url) {
        this.headerValue = headerValue;
        this.listener = progressListener;
        this.url = url;
    }

    @Override
    public final Object apply(Object obj) {
        String headerValue = this.headerValue;
        ProgressListener listener = this.listener;
        String url = this.url;
        ApiService apiService = (ApiService) obj;
        androidx.collection.ArrayMap<String, String> headers = new androidx.collection.ArrayMap<>();
        // ProgressNotifier reads this same header key back from the request and passes its value
        // to listeners as the first argument.
        headers.put("cc7a0fb8", headerValue);
        // Register the listener so the progress interceptor reports to it
        ((CopyOnWriteArrayList) OkHttpClients.progressListeners).add(listener);
        return apiService.download(url, headers);
    }
}
