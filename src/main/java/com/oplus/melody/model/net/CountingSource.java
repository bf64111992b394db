/*
 * Counts the bytes read from a response body and reports each read to that body's listener.
 */
package com.oplus.melody.model.net;

import java.io.IOException;

import okio.Source;

public class CountingSource extends okio.ForwardingSource {
    public final ProgressResponseBody body;
    public long bytesRead = 0L;

    public CountingSource(ProgressResponseBody body, Source delegate) {
        super(delegate);
        this.body = body;
    }

    @Override
    public long read(okio.Buffer sink, long byteCount) throws IOException {
        long n = super.read(sink, byteCount);
        // End of stream (-1) adds nothing, so reads of 4096, 4096, then -1 report 4096, 8192,
        // 8192, with done true only on the last.
        bytesRead += n != -1L ? n : 0L;
        body.listener.onProgress(null, bytesRead, body.delegate.contentLength(), n == -1L);
        return n;
    }
}
