package com.oplus.melody.model.net;

import vg.g0_2;

/**
 * Delegates content type and length, and counts bytes as its source is read.
 */
public class ProgressResponseBody extends g0_2 {
    public final g0_2 delegate;
    public final ProgressListener listener;
    public jh.i_2 bufferedSource;

    public ProgressResponseBody(g0_2 responseBody, ProgressListener progressListener) {
        delegate = responseBody;
        listener = progressListener;
    }

    @Override
    public vg.x_2 c() {
        return delegate.c();
    }

    @Override
    public long b() {
        return delegate.b();
    }

    @Override
    public jh.i_2 f() {
        // The source is wrapped once and cached, so repeated calls share one counter instead of
        // restarting at zero.
        if (bufferedSource == null) {
            bufferedSource = y.d_2.h(new CountingSource(this, delegate.f()));
        }
        return bufferedSource;
    }
}
