/*
 * Remapping function that keeps the cache entry of DownloadRepository2 for a key unless it is
 * absent or expired. In that case it creates a new entry around a fresh downloadZenModeAudio
 * future for the captured url and sha256.
 */
package download;

import java.util.Objects;
import java.util.function.BiFunction;

public final class ResourceEntryBuilder implements BiFunction {
    public final DownloadRepository2 repository;
    public final String key;
    public final String url;
    public final String sha256;

    public ResourceEntryBuilder(DownloadRepository2 repository, String key, String url, String sha256) {
        this.repository = repository;
        this.key = key;
        this.url = url;
        this.sha256 = sha256;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object value) {
        DownloadRepository2 repository = this.repository;
        String key = this.key;
        String url = this.url;
        String sha256 = this.sha256;
        String mapKey = (String) obj;
        DownloadRepository2.CacheEntry cacheEntry = (DownloadRepository2.CacheEntry) value;
        Objects.requireNonNull(repository);
        // Expiry is checked with force set to false, so an entry is replaced only by its own
        // expiry rule; the map key argument is ignored.
        if (cacheEntry == null || cacheEntry.isExpired(false)) {
            return new DownloadRepository2.CacheEntry(repository.downloadZenModeAudio(key, url, sha256, null), key);
        }
        return cacheEntry;
    }
}
