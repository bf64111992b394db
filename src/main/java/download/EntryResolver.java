/*
 * Remapping function that decides, for one cache key, whether to keep the current cache entry of
 * DownloadRepository2 or replace it with a new download. A missing entry, or one that reports
 * expired for the given force flag, is replaced; otherwise the same entry is returned unchanged.
 * The replacement depends on the type. Fetch types check the cached file first and then fetch by
 * the parsed number. Popup goes through downloadResource. Any other type checks the cached file
 * and then goes through ResourceFetchFunction.
 */
package download;

import android.text.TextUtils;

import com.oplus.melody.component.discovery.MultiSourceSupplier;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.function.BiFunction;

public final class EntryResolver implements BiFunction {
    public final DownloadRepository2 repository;
    public final boolean force;
    public final String type;
    public final String key;
    public final String productId;
    public final int modelId;

    public EntryResolver(DownloadRepository2 repository, boolean force, String type, String key, String productId, int modelId) {
        this.repository = repository;
        this.force = force;
        this.type = type;
        this.key = key;
        this.productId = productId;
        this.modelId = modelId;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object value) {
        DownloadRepository2 repository = this.repository;
        boolean force = this.force;
        String type = this.type;
        String key = this.key;
        String productId = this.productId;
        int modelId = this.modelId;
        // The map key argument is not used; the key captured at construction is what the new entry
        // carries.
        String mapKey = (String) obj;
        DownloadRepository2.CacheEntry cacheEntry = (DownloadRepository2.CacheEntry) value;
        Objects.requireNonNull(repository);
        if (cacheEntry == null || cacheEntry.isExpired(force)) {
            if (type.startsWith("fetch")) {
                // the fetch version follows the "fetch" prefix
                int version = Integer.parseInt(type.substring(5));
                cacheEntry = new DownloadRepository2.CacheEntry(CompletableFuture.supplyAsync(new ModelFileSupplier(key, 1), ForkJoinPool.commonPool()).thenCompose(new FetchResourceFunction(repository, productId, modelId, version, key)), key);
            } else if (TextUtils.equals(type, "popup")) {
                cacheEntry = new DownloadRepository2.CacheEntry(repository.downloadResource(key, productId, modelId), key);
            } else {
                cacheEntry = new DownloadRepository2.CacheEntry(CompletableFuture.supplyAsync(new MultiSourceSupplier(key, 1), ForkJoinPool.commonPool()).thenCompose(new ResourceFetchFunction(repository, key, productId, modelId, type)), key);
            }
        }
        return cacheEntry;
    }
}
