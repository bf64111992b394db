/*
 * Holds two process-wide OkHttp clients: a base built eagerly from the timeout constants, and a
 * second client built lazily from it with two interceptors added. getClient publishes the second
 * client through the volatile sClient with double-checked locking, so concurrent first callers end
 * up sharing a single instance. Both clients come from one builder chain, so they share a pool and
 * dispatcher, and the interceptors run in the order they are added. progressListeners is
 * copy-on-write, so adding or removing a listener never disturbs a thread that is iterating the
 * list.
 */
package com.oplus.melody.model.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The process-wide HTTP clients of the cloud API. {@link #config} is the shared base (connection
 * pool, dispatcher and timeouts); {@link #getClient()} adds the privacy gate (every call answers a
 * local 406 until the privacy statement is accepted) and the download progress reporting.
 */
public final class OkHttpClients {
    /**
     * A connection attempt may take up to 15 s; after that, each socket read or write may stall up
     * to 30 s before the call fails.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 15L;
    private static final long IO_TIMEOUT_SECONDS = 30L;

    /** Listeners told about body reads; TokenFunction adds one per download, the download removes it. */
    public static final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();

    /** Base client: timeouts only. Build new clients from it with newBuilder() to share its pool. */
    public static final OkHttpClient config = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(IO_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(IO_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    /**
     * Assigned only inside the class lock and only after build() returns; volatile so a thread on
     * the fast path never sees a half-built client.
     */
    private static volatile OkHttpClient sClient;

    private OkHttpClients() {
    }

    /** The gated client every cloud call and download goes through (built once). */
    public static OkHttpClient getClient() {
        // Fast path: once the client is built, a single volatile read and no lock.
        OkHttpClient client = sClient;
        if (client == null) {
            synchronized (OkHttpClients.class) {
                // Read again under the lock, because another thread may have built and stored the
                // client while this one waited.
                client = sClient;
                if (client == null) {
                    // The privacy gate comes first, so nothing reaches the network (or the
                    // progress wrapper) before the statement is accepted.
                    client = config.newBuilder()
                            .addInterceptor(PrivacyInterceptor.INSTANCE)
                            .addInterceptor(ProgressInterceptor.INSTANCE)
                            .build();
                    sClient = client;
                }
            }
        }
        return client;
    }
}
