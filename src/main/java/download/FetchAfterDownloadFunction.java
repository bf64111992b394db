/*
 * Step that runs after a cache-file check. If the checked path is a directory, it completes at
 * once with that directory. Otherwise its result comes from a device info query, whose response is
 * converted and passed to PopupResourceFunction for the download.
 */
package download;

import com.oplus.melody.component.discovery.PopupResourceFunction;
import com.oplus.melody.model.net.NetApiService;
import com.oplus.melody.model.net.ResourceQueryFunction;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class FetchAfterDownloadFunction implements Function {
    public final DownloadRepository2 repository;
    public final String productId;
    public final String colorId;
    public final int modelId;
    public final String key;

    public FetchAfterDownloadFunction(DownloadRepository2 repository, String productId, String colorId, int modelId, String key) {
        this.repository = repository;
        this.productId = productId;
        this.colorId = colorId;
        this.modelId = modelId;
        this.key = key;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        DownloadRepository2 repository = this.repository;
        String productId = this.productId;
        String colorId = this.colorId;
        int modelId = this.modelId;
        String key = this.key;
        File file = (File) obj;
        Objects.requireNonNull(repository);
        NetApiService netApiService = NetApiService.getInstance();
        // fetchDeviceInfo is called on every invocation, before the directory check decides which
        // future to return.
        CompletableFuture<File> thenCompose = netApiService.fetchDeviceInfo(productId, colorId, modelId).thenApply(new ResourceQueryFunction(netApiService, 2)).thenCompose(new PopupResourceFunction(repository, productId, modelId, key, 1));
        // Only a directory, not a regular file, counts as a usable cached resource here.
        return file.isDirectory() ? CompletableFuture.completedFuture(file) : thenCompose;
    }
}
