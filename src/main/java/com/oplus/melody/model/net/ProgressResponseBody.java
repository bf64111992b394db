/*
 * Wraps a response body so its bytes are counted as they are read; type and length come from the
 * wrapped body.
 */
package com.oplus.melody.model.net;

import okhttp3.ResponseBody;

public class ProgressResponseBody extends ResponseBody {
    public final ResponseBody delegate;
    public final ProgressListener listener;
    public okio.BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        delegate = responseBody;
        listener = progressListener;
    }

    @Override
    public okhttp3.MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public okio.BufferedSource source() {
        // Built once and cached, so repeated source() calls share one stream and one running byte
        // count instead of restarting at zero.
        if (bufferedSource == null) {
            bufferedSource = okio.Okio.buffer(new CountingSource(this, delegate.source()));
        }
        return bufferedSource;
    }
}
