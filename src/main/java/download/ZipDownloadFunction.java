/*
 * Finishes a download by copying the downloaded file through a buffered stream into a temporary
 * path in the cache directory, then moving that onto the target. On success it records the given
 * sha256 under key plus .zip and the target's SHA-256 under key. It then logs the size and elapsed
 * time and returns the target. The temporary and downloaded files are deleted afterwards in every
 * case. Any failure, including an exception, ends in a thrown error.
 */
package download;

import app.helper.MelodyPreferences;
import app.livedata.MelodyException;
import app.track.AppTrackHelper;

import util.AppContext;
import util.FileUtils;
import util.Logger2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public final class ZipDownloadFunction implements Function {
    public final File targetFile;
    public final String key;
    public final String sha256;
    public final long startNanos;

    public ZipDownloadFunction(File targetFile, String key, String sha256, long startNanos) {
        this.targetFile = targetFile;
        this.key = key;
        this.sha256 = sha256;
        this.startNanos = startNanos;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        File targetFile = this.targetFile;
        String key = this.key;
        String sha256 = this.sha256;
        long startNanos = this.startNanos;
        File downloaded = (File) obj;
        // A random UUID name keeps concurrent calls from sharing a temporary path.
        File tempFile = new File(AppContext.context.getCacheDir(), UUID.randomUUID().toString());
        try {
            try (InputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(downloaded))) {
                // targetFile is touched only after the zip is fully unpacked into the temp directory.
                if (FileUtils.copyStream(bufferedInputStream, tempFile) && FileUtils.moveFile(tempFile, targetFile)) {
                    MelodyPreferences.getNamedPreferences("melody-model-download").edit().putString(key + ".zip", sha256).putString(key, FileUtils.computeHash(targetFile, "SHA-256")).apply();
                    // The size is read inside the try, before the finally block deletes the
                    // downloaded file.
                    AppTrackHelper.trackDownloadRes(key, downloaded.length(), TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos));
                    return targetFile;
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged here; after cleanup, control reaches the throw below.
            Logger2.log(6, "DownloadRepository", "downloadZipFile", e);
        } finally {
            FileUtils.deleteFile(tempFile);
            FileUtils.deleteFile(downloaded);
        }
        throw MelodyException.create("Failed to download file " + key);
    }
}
