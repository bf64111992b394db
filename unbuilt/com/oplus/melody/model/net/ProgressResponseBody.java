package com.oplus.melody.model.net;

import okhttp3.ResponseBody;

/**
 * Delegates content type and length, and counts bytes as its source is read.
 */
public class ProgressResponseBody extends ResponseBody {
    public final ResponseBody delegate;
    public final ProgressListener listener;
    public okio.BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        delegate = responseBody;
        listener = progressListener;
    }

    @Override
    public okhttp3.MediaType c() {
        return delegate.c();
    }

    @Override
    public long b() {
        return delegate.b();
    }

    @Override
    public okio.BufferedSource f() {
        // The source is wrapped once and cached, so repeated calls share one counter instead of
        // restarting at zero.
        if (bufferedSource == null) {
            bufferedSource = y.d_2.h(new CountingSource(this, delegate.f()));
        }
        return bufferedSource;
    }
}
