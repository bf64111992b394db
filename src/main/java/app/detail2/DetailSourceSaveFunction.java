/*
 * Moves a freshly downloaded detail resource into app storage and records where it went. apply
 * copies the temporary file under filesDir/melody-model-detail and stores the new path as either
 * the model path or the picture path of the captured ResourceInfo. It then persists the
 * ResourceInfo through the repository's DAO and reports the download to tracking. The temporary
 * file is deleted whatever the copy result.
 */
package app.detail2;

import com.oplus.melody.model.db.DetailSourceDao;
import com.oplus.melody.model.db.ResourceInfo;

import app.track.AppTrackHelper;

import config.FontScaleConfig;

import logging.LogBuilder;

import util.AppContext;
import util.FileUtils;
import util.Logger2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public final class DetailSourceSaveFunction implements Function {
    public final DetailRepository repository;
    public final ResourceInfo resourceInfo;
    public final String source;
    /**
     * Chooses whether the saved file is recorded as the model file path or as the picture file
     * path.
     */
    public final boolean supportModel;
    public final long startTime;

    public DetailSourceSaveFunction(DetailRepository repository, ResourceInfo resourceInfo, String source, boolean supportModel, long startTime) {
        this.repository = repository;
        this.resourceInfo = resourceInfo;
        this.source = source;
        this.supportModel = supportModel;
        this.startTime = startTime;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        DetailRepository repository = this.repository;
        ResourceInfo resourceInfo = this.resourceInfo;
        String source = this.source;
        boolean supportModel = this.supportModel;
        long startTime = this.startTime;
        File file = (File) obj;
        Objects.requireNonNull(repository);
        File filesDir = AppContext.context.getFilesDir();
        File detailDir = new File(filesDir, "melody-model-detail");
        StringBuilder sb = new StringBuilder();
        sb.append(resourceInfo.getProductId());
        sb.append('_');
        sb.append(resourceInfo.getColorId());
        // Hashing the source string gives each distinct source its own file name inside the
        // product-colour folder. For productId "A1" and colorId 3, the target is
        // melody-model-detail/A1_3/ followed by the digest of the source.
        String digest = FontScaleConfig.hexDigest(source.getBytes(StandardCharsets.UTF_8), "SHA-256");
        Locale locale = Locale.ENGLISH;
        // Target path: <productId>_<colorId>/<sha256 of source>
        File targetFile = new File(detailDir, String.format(locale, "%s/%s", sb.toString(), digest));
        // If the copy fails, the ResourceInfo is returned unchanged, and nothing is saved to the
        // DAO or tracked.
        if (FileUtils.copyFile(file, targetFile)) {
            if (supportModel) {
                resourceInfo.setModelFilePath(targetFile.toString());
            } else {
                resourceInfo.setPicFilePath(targetFile.toString());
            }
            Logger2.debug("DetailRepository", LogBuilder.of("downloadSource ok, time: ").append(System.currentTimeMillis() - startTime).append(", supportModel: ").append(supportModel).append(", filePath: ").append(targetFile).toString());
            DetailSourceDao detailSourceDao = repository.detailSourceDao;
            if (detailSourceDao != null) {
                detailSourceDao.updateSource(resourceInfo);
            }
            // toMillis on MILLISECONDS returns its input unchanged, so the tracked duration is the
            // raw elapsed milliseconds since startTime.
            AppTrackHelper.trackDownloadRes("melody-model-detail", resourceInfo.getModelSize(), TimeUnit.MILLISECONDS.toMillis(System.currentTimeMillis() - startTime));
        }
        // Deletion runs after either outcome, so the downloaded temporary file is removed whether
        // or not the copy succeeded.
        FileUtils.deleteFile(file);
        return resourceInfo;
    }
}
