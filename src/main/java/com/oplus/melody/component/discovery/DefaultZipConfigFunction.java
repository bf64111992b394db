/*
 * Turns a cache key into a future popup config: it starts three config sources at once, and once
 * all of them have finished, ZipConfigFunction picks among their results.
 */
package com.oplus.melody.component.discovery;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import download.DownloadRepository;

/**
 * Builds the default popup config of a product colour for the view model's zip-config cache (the
 * key is the cache key): the first of the downloaded popup zip, the cached popup and the control
 * zip that has discovery states (ZipConfigFunction kind 0). kind is 0 for every caller.
 */
public final class DefaultZipConfigFunction implements Function<String, CompletableFuture<DiscoveryConfig>> {
    public final DiscoveryDialogViewModel viewModel;
    public final String productId;
    public final int colorId;
    public final int kind;

    public DefaultZipConfigFunction(DiscoveryDialogViewModel viewModel, String productId, int colorId, int kind) {
        this.viewModel = viewModel;
        this.productId = productId;
        this.colorId = colorId;
        this.kind = kind;
    }

    @Override
    public CompletableFuture<DiscoveryConfig> apply(String key) {
        // All three sources start together, and the two downloads are wrapped by
        // viewModel.safeFuture. The cache entry is named from the product and colour; for example,
        // product "A1" with colour 2 gives popup_A1_2, and Locale.ENGLISH keeps the %d digits
        // ASCII on every device locale.
        CompletableFuture[] futures = {
                viewModel.parseZipConfig(viewModel.safeFuture(DownloadRepository.getInstance().downloadPopup(productId, colorId))),
                viewModel.parseZipConfig(CompletableFuture.completedFuture(DownloadRepository.getCacheFile(
                        String.format(Locale.ENGLISH, "popup_%s_%d", productId, colorId)))),
                viewModel.parseZipConfig(viewModel.safeFuture(DownloadRepository.getInstance().downloadControl(productId, colorId)))};
        // allOf waits for every source, so the result arrives only after the slowest download has
        // finished, even when the cache already holds a config.
        return CompletableFuture.allOf(futures).thenApply(new ZipConfigFunction(futures, productId, colorId, 0));
    }
}
