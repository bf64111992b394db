/*
 * Callback for body read progress: a key, bytes so far, total length and an end flag.
 */
package com.oplus.melody.model.net;

public interface ProgressListener {
    void onProgress(String url, long bytesRead, long contentLength, boolean done);
}
