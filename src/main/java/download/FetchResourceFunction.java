/*
 * Runs after the cached path has been checked. An existing directory is returned at once.
 * Otherwise a count query, built from the product id and the values in the color and modelId
 * fields, is converted and composed with ExceptionHandlingFunction mode 0. That mode downloads the
 * resource through downloadZenModeAudio, or fails with 404 when no resource is found.
 */
package download;

import com.oplus.melody.model.net.NetApiService;
import com.oplus.melody.model.net.ProductQueryFunction;

import util.Logger2;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class FetchResourceFunction implements Function {
    public final DownloadRepository2 repository;
    public final String productId;
    public final int color;
    public final int modelId;
    public final String key;

    public FetchResourceFunction(DownloadRepository2 repository, String productId, int color, int modelId, String key) {
        this.repository = repository;
        this.productId = productId;
        this.color = color;
        this.modelId = modelId;
        this.key = key;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        DownloadRepository2 repository = this.repository;
        String productId = this.productId;
        int color = this.color;
        int modelId = this.modelId;
        String key = this.key;
        File file = (File) obj;
        Objects.requireNonNull(repository);
        Logger2.debug("DownloadRepository", "downloadFetchResource productId=" + productId + ", color=" + color + ", modelId=" + modelId);
        NetApiService netApiService = NetApiService.getInstance();
        // The query is made on every call, before the directory check picks between the cached
        // directory and this future.
        CompletableFuture<File> thenCompose = netApiService.fetchCount(productId, color, modelId).thenApply(new ProductQueryFunction(netApiService, 2)).thenCompose(new ExceptionHandlingFunction(repository, key, 0));
        // As in the popup step, only a directory counts as a cached hit.
        return file.isDirectory() ? CompletableFuture.completedFuture(file) : thenCompose;
    }
}
