/*
 * Given a File, returns a future that completes with that same file when it is an existing
 * directory. Otherwise it returns the future of a chain: fetchConfig with the URL, hash and mode,
 * mapped through DeviceQueryFunction and then composed with ResourceDownloadFunction for the
 * repository and dirName. The fetch chain is built before the directory check.
 */
package download;

import com.oplus.melody.model.net.DeviceQueryFunction;
import com.oplus.melody.model.net.NetApiService;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class ResourceFetchFunction implements Function {
    public final DownloadRepository2 repository;
    public final String dirName;
    public final String fileSha256;
    public final int mode;
    public final String url;

    public ResourceFetchFunction(DownloadRepository2 repository, String dirName, String fileSha256, int mode, String url) {
        this.repository = repository;
        this.dirName = dirName;
        this.fileSha256 = fileSha256;
        this.mode = mode;
        this.url = url;
    }

    @Override
    public final Object apply(Object obj) {
        DownloadRepository2 repository = this.repository;
        String dirName = this.dirName;
        String fileSha256 = this.fileSha256;
        int mode = this.mode;
        String url = this.url;
        File file = (File) obj;
        // Throws NullPointerException for a missing repository before any network call is made.
        Objects.requireNonNull(repository);
        NetApiService service = NetApiService.getInstance();
        CompletableFuture future = service.fetchConfig(url, fileSha256, mode)
                .thenApply(new DeviceQueryFunction(service, 2))
                .thenCompose(new ResourceDownloadFunction(repository, dirName, url, 0));
        // An existing directory is returned as is; otherwise the fetched result is used.
        return file.isDirectory() ? CompletableFuture.completedFuture(file) : future;
    }
}
