/*
 * Remapping function for a map's compute call. It keeps an existing config future unless that
 * future is absent or failed. In that case it starts a fresh resource fetch for the stored product
 * and colour.
 */
package com.oplus.melody.model.repository.zenmode;

import com.oplus.melody.model.repository.earphone.ConversionFunction;

import download.DownloadRepository;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

public final class ConfigLoadFunction implements BiFunction {
    public final String productId;
    public final int colorId;

    public ConfigLoadFunction(String productId, int colorId) {
        this.productId = productId;
        this.colorId = colorId;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object key, Object value) {
        // The key is not used; product id and colour id come from the constructor.
        String keyName = (String) key;
        CompletableFuture completableFuture = (CompletableFuture) value;
        // A failed future is replaced rather than returned, so one error is not kept in the map
        // for good. A future that is still running or completed normally is reused as is. Fetched
        // files are converted asynchronously by zenConfigFromFile.
        return (completableFuture == null || completableFuture.isCompletedExceptionally()) ? DownloadRepository.getInstance().fetchResource(this.productId, this.colorId, 5).thenApplyAsync(ConversionFunction.zenConfigFromFile) : completableFuture;
    }
}
