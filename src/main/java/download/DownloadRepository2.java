/*
 * Serves file downloads as CompletableFutures, both to direct callers and to messages handled in
 * handleMessage, which maps codes 7001 to 7005 onto the download methods and completes each
 * message with the resulting future. Dress resources and generic files are keyed in one concurrent
 * map of CacheEntry objects, updated through compute, so each key's entry is built or replaced
 * atomically by the supplied function. Fetch resources resolve a path under a fixed files
 * directory, reject paths that escape it, and then chain a lookup step, a failure fallback and a
 * download step. Zen mode audio reuses an existing directory only when both stored hashes match.
 */
package download;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.dispatch4.ResultConsumer;
import com.oplus.melody.model.net.NetApiService;
import com.oplus.melody.model.repository.zenmode.MessageZenModeListener;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;
import app.livedata.FutureWrapper;
import app.livedata.MelodyException;
import app.livedata.MessengerServerHelper;
import app.helper.MelodyPreferences;
import logging.LogBuilder;
import util.AppContext;
import util.FileUtils;
import util.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class DownloadRepository2 extends DownloadRepository {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Keyed by productId in downloadDressResource and message 7005, and by dirName in
     * downloadFile; both kinds of key share this one map.
     */
    public final Map<String, CacheEntry> cache = new ConcurrentHashMap();

    /**
     * Pairs a download future with a 30 minute deadline so an entry builder can decide whether the
     * entry is still usable.
     */
    public static final class CacheEntry {
        public final CompletableFuture<File> future;
        public final long expiresAt;

        public CacheEntry(CompletableFuture<File> future, String key) {
            // whenComplete returns a new stage, and that stage is what gets stored and handed to
            // callers; it completes with the same result after the ResultConsumer has run.
            this.future = future.whenComplete(new ResultConsumer(key, 2));
            // System.nanoTime values only mean something as differences, so the deadline is
            // compared by subtraction in isExpired.
            this.expiresAt = System.nanoTime() + TimeUnit.MINUTES.toNanos(30L);
        }

        /**
         * A failed future counts as expired in every case; otherwise the entry expires only when
         * latency is false and the deadline has passed. Example: checked 31 minutes after
         * creation, it returns true with latency false and false with latency true.
         */
        public boolean isExpired(boolean latency) {
            boolean failed = this.future.isCompletedExceptionally();
            // Subtracting and comparing with zero, rather than comparing the two values directly,
            // keeps the test correct if nanoTime wraps around.
            return failed || (!latency && System.nanoTime() - this.expiresAt > 0);
        }
    }

    @Override
    public CompletableFuture<File> downloadDressResource(String productId, String resName, String checksum) {
        return this.cache.compute(productId, new ResourceEntryBuilder(this, productId, resName, checksum)).future;
    }

    @Override
    public CompletableFuture<File> downloadFetchResource(String dirName,
                                                         String url,
                                                         String fileSha256,
                                                         String extension,
                                                         String fileName,
                                                         ZenModeListener listener) {
        // Start of the request, passed to DressDownloadFunction together with the other request
        // details.
        long startTime = System.nanoTime();
        String targetFileName = LogBuilder.concat(fileName, extension);
        Logger2.debug("DownloadRepository",
                "downloadDressResourceFile: dirName=" + dirName +
                        ", destName=" + targetFileName +
                        ", fileSha256=" + fileSha256);

        File rootDir = new File(AppContext.context.getFilesDir(), "melody-model-dress");
        File dirFile = new File(rootDir, dirName);
        File targetFile = new File(dirFile, targetFileName);
        // Canonical path checks reject a dirName or fileName that leaves its parent, such as a
        // dirName of "../x", and return a failed future without touching the network.
        if (!isWithin(rootDir, dirFile) || !isWithin(dirFile, targetFile)) {
            return FutureWrapper.failedFuture(
                    MelodyException.create(dirName + " invalid resource path"));
        }
        // targetKey identifies the file name without its extension and cacheKey the destination
        // file, both scoped by dirName.
        String targetKey = dirName + '|' + fileName;
        String cacheKey = dirName + '|' + targetFileName;

        // The supplier runs on the common ForkJoinPool; a failure from it is turned into a value
        // by DownloadFileFunction; the value from either branch is then passed to
        // DressDownloadFunction, whose future becomes the result.
        return CompletableFuture.supplyAsync(
                new DressResourceSupplier(fileName, targetFileName, targetKey, cacheKey, dirFile, fileSha256, targetFile)
        ).exceptionally(
                new DownloadFileFunction(targetFile, 0)
        ).thenCompose(
                new DressDownloadFunction(cacheKey, url, fileSha256,
                        listener, targetFile, targetKey, dirName, startTime)
        );
    }

    @Override
    public CompletableFuture<File> downloadZenModeAudio(String dirName,
                                                        String url,
                                                        String fileSha256,
                                                        ZenModeListener listener) {
        // Both values are needed for the hash-checked download, so missing input fails at once,
        // before any disk access.
        if (TextUtils.isEmpty(fileSha256) || TextUtils.isEmpty(url)) {
            return FutureWrapper.failedFuture(
                    MelodyException.create(dirName + " url or fileSha256 is null"));
        }
        long startTime = System.nanoTime();
        File targetDir = getCacheFile(dirName);
        SharedPreferences prefs = MelodyPreferences.getNamedPreferences("melody-model-download");
        if (targetDir.isDirectory()) {
            // The hash of the zip last unpacked into this directory is stored under dirName +
            // ".zip", and the hash of the unpacked directory under dirName.
            String cachedSha256 = prefs.getString(dirName + ".zip", null);
            if (TextUtils.equals(cachedSha256, fileSha256)) {
                String computedHash = FileUtils.computeHash(targetDir, "SHA-256");
                String storedHash = prefs.getString(dirName, null);
                // The directory is reused only if the requested zip hash matches and the directory
                // still hashes to its stored value. If the zip hash matches but the contents
                // differ, the directory is deleted and downloaded again. If the zip hash differs,
                // the directory is left in place and the download starts.
                if (TextUtils.equals(storedHash, computedHash)) {
                    return CompletableFuture.completedFuture(targetDir);
                }
                FileUtils.deleteFile(targetDir);
            }
        }
        // The download checks the file against fileSha256 using SHA-256; ZipDownloadFunction then
        // handles the downloaded file with the target directory and start time.
        return NetApiService.getInstance().downloadFile(url, fileSha256, "SHA-256", listener).thenApply(
                new ZipDownloadFunction(targetDir, dirName, fileSha256, startTime));
    }

    @Override
    public boolean handleMessage(Message m) {
        Bundle data = m.getData();
        // Each handled code reads its arguments from the bundle keys "arg1" onward, starts the
        // matching download, and returns true. Codes it does not handle return false.
        switch (m.what) {
            case 7001: {
                String dirName = data.getString("arg1");
                String url = data.getString("arg2");
                String fileSha256 = data.getString("arg3");
                MessageZenModeListener listener = new MessageZenModeListener(m);
                CompletableFuture<File> future = downloadZenModeAudio(dirName, url, fileSha256, listener);
                MessengerServerHelper.INSTANCE.complete(m, future);
                return true;
            }
            case 7002: {
                String dirName = data.getString("arg1");
                String fileSha256 = data.getString("arg2");
                int mode = data.getInt("arg3");
                CompletableFuture<File> future = downloadResource(dirName, fileSha256, mode);
                MessengerServerHelper.INSTANCE.complete(m, future);
                return true;
            }
            case 7003: {
                String dirName = data.getString("arg1");
                String url = data.getString("arg2");
                String fileSha256 = data.getString("arg3");
                String extension = data.getString("arg4");
                String fileName = data.getString("arg5");
                MessageZenModeListener listener = new MessageZenModeListener(m);
                CompletableFuture<File> future = downloadFetchResource(dirName, url, fileSha256, extension, fileName, listener);
                MessengerServerHelper.INSTANCE.complete(m, future);
                return true;
            }
            case 7004: {
                String dirName = data.getString("arg1");
                String url = data.getString("arg2");
                int pathType = data.getInt("arg3");
                String fileSha256 = data.getString("arg4");
                boolean force = data.getBoolean("arg5");
                CompletableFuture<File> future = downloadFile(dirName, url, pathType, fileSha256, force);
                MessengerServerHelper.INSTANCE.complete(m, future);
                return true;
            }
            case 7005: {
                String arg1 = data.getString("arg1");
                String arg2 = data.getString("arg2");
                String arg3 = data.getString("arg3");
                // Takes the same path as downloadDressResource, with arg1 as the product id key.
                CompletableFuture<File> future = this.cache.compute(arg1, new ResourceEntryBuilder(this, arg1, arg2, arg3)).future;
                MessengerServerHelper.INSTANCE.complete(m, future);
                return true;
            }
        }
        return false;
    }

    @Override
    public CompletableFuture<File> downloadFile(String dirName, String url,
                                                int pathType, String fileSha256, boolean force) {
        // force and pathType go only to EntryResolver, which decides what entry this key gets.
        return this.cache.compute(dirName, new EntryResolver(this, force,
                fileSha256, dirName, url, pathType)).future;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator is appended so that "/a/bc"
     * is not taken to be inside "/a/b". If a path cannot be resolved, the IOException makes the
     * check fail.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public CompletableFuture<File> downloadResource(String dirName, String fileSha256, int mode) {
        // ModelFileSupplier runs on the common ForkJoinPool, then the fetch is composed onto its
        // result. The colour id sent is the resource model id (the colour, see getModelId).
        return CompletableFuture.supplyAsync(new ModelFileSupplier(dirName, 0),
                ForkJoinPool.commonPool()).thenCompose(new FetchAfterDownloadFunction(
                    this, fileSha256, String.valueOf(mode), mode, dirName));
    }
}
