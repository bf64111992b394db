package com.oplus.melody.model.repository.zenmode;

import com.oplus.melody.model.repository.earphone.ConversionFunction;

import download.DownloadRepository;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

/**
 * Remapping function for pendingConfigs.compute. An in-flight or successful future is reused. A
 * missing or failed one is replaced by a new fetch, so a failed load is retried on the next call.
 */
public final class ConfigLoadFunction implements BiFunction {
    public final String configName;
    public final int configVersion;

    public ConfigLoadFunction(String configName, int configVersion) {
        this.configName = configName;
        this.configVersion = configVersion;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object key, Object value) {
        String name = this.configName;
        int version = this.configVersion;
        // The key is not used; name and version come from the constructor.
        String keyName = (String) key;
        CompletableFuture completableFuture = (CompletableFuture) value;
        // thenApplyAsync with no executor runs the file conversion on the common ForkJoin pool.
        return (completableFuture == null || completableFuture.isCompletedExceptionally()) ? DownloadRepository.getInstance().fetchResource(name, version, 5).thenApplyAsync(ConversionFunction.zenConfigFromFile) : completableFuture;
    }
}
