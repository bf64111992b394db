/*
 * Second stage of a dress resource download: it receives the file path left by the cache check and
 * either reuses that file or starts a network download. When the file still exists, it completes
 * at once with that file. Otherwise it downloads the url with a SHA-256 check, reporting progress
 * to the listener. It then hands the result to FileMoveFunction, which moves the file into place
 * and records its hashes. The return value is itself a future, so callers compose this function
 * rather than apply it.
 */
package download;

import com.oplus.melody.model.net.NetApiService;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;

import util.Logger2;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class DressDownloadFunction implements Function {
    public final String hashKey;
    public final String url;
    public final String sha256;
    public final ZenModeListener zenModeListener;
    public final File targetFile;
    public final String shaKey;
    public final String trackName;
    public final long startNanos;

    public DressDownloadFunction(String hashKey, String url, String sha256, ZenModeListener zenModeListener, File targetFile, String shaKey, String trackName, long startNanos) {
        this.hashKey = hashKey;
        this.url = url;
        this.sha256 = sha256;
        this.zenModeListener = zenModeListener;
        this.targetFile = targetFile;
        this.shaKey = shaKey;
        this.trackName = trackName;
        this.startNanos = startNanos;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        String hashKey = this.hashKey;
        String url = this.url;
        String sha256 = this.sha256;
        ZenModeListener zenModeListener = this.zenModeListener;
        File targetFile = this.targetFile;
        String shaKey = this.shaKey;
        String trackName = this.trackName;
        long startNanos = this.startNanos;
        File cachedFile = (File) obj;
        CompletableFuture future;
        // An existing regular file is taken as already checked and returned without any network
        // call.
        if (cachedFile.isFile()) {
            future = CompletableFuture.completedFuture(cachedFile);
        } else {
            Logger2.debug("DownloadRepository", "downloadDressResourceFile: start " + hashKey);
            future = NetApiService.getInstance().downloadFile(url, sha256, "SHA-256", zenModeListener).thenApply(new FileMoveFunction(targetFile, sha256, shaKey, hashKey, trackName, startNanos));
        }
        return future;
    }
}
