/*
 * Turns a downloaded default detail-source file into a picture path and records it for one product
 * colour. apply reads the file as DetailSourceInfo JSON and resolves the detail image against the
 * JSON's root path. It then writes that path into the captured ResourceInfo, merges it into the
 * repository's sourceCache and logs the time elapsed since startTime. All inputs come from the
 * constructor, and the function keeps nothing between calls.
 */
package app.detail2;

import app.helper.FileJsonReader;
import app.model.card.DetailSourceInfo;

import com.oplus.melody.model.db.ResourceInfo;

import logging.LogBuilder;

import app.util.ByteArrays;

import util.AppContext;
import util.Logger2;

import java.io.File;
import java.util.Objects;
import java.util.function.Function;

public final class DefaultSourceDownloadFunction implements Function {
    public final DetailRepository repository;
    public final ResourceInfo resourceInfo;
    public final String productId;
    public final int colorId;
    /**
     * Epoch milliseconds taken when the download began; it is used only for the elapsed time in
     * the log.
     */
    public final long startTime;

    public DefaultSourceDownloadFunction(DetailRepository repository, ResourceInfo resourceInfo, String productId, int colorId, long startTime) {
        this.repository = repository;
        this.resourceInfo = resourceInfo;
        this.productId = productId;
        this.colorId = colorId;
        this.startTime = startTime;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        DetailRepository repository = this.repository;
        ResourceInfo resourceInfo = this.resourceInfo;
        String productId = this.productId;
        int colorId = this.colorId;
        long startTime = this.startTime;
        File file = (File) obj;
        Objects.requireNonNull(repository);
        // A null result from readJson would make the next line throw, because its getters are
        // called without a check.
        DetailSourceInfo detailSourceInfo = FileJsonReader.readJson(file, DetailSourceInfo.class);
        File resolveFile = ByteArrays.resolveFile(AppContext.context, detailSourceInfo.getDetailImageRes(), detailSourceInfo.getRootPath());
        // With no ResourceInfo the cache is left alone and null is returned, but the image path is
        // still resolved and logged.
        if (resourceInfo != null) {
            resourceInfo.setPicFilePath(resolveFile.toString());
            // An existing cache entry is reused, so fields this step does not set, such as the
            // model path, are kept. The lookup key is built from the captured productId and
            // colorId, while the put below uses the ResourceInfo's own ids, so the entry is
            // updated in place only when both pairs agree.
            DetailSourceDTO detailSourceDTO = repository.sourceCache.get(DetailRepository.buildKey(productId, colorId));
            if (detailSourceDTO == null) {
                detailSourceDTO = new DetailSourceDTO();
            }
            detailSourceDTO.setProductId(resourceInfo.getProductId());
            detailSourceDTO.setColorId(resourceInfo.getColorId());
            detailSourceDTO.setPicFilePath(resourceInfo.getPicFilePath());
            repository.sourceCache.put(DetailRepository.buildKey(resourceInfo.getProductId(), resourceInfo.getColorId()), detailSourceDTO);
        }
        Logger2.debug("DetailRepository", LogBuilder.of("downloadDefaultSource ok, time: ").append(System.currentTimeMillis() - startTime).append(", productId ").append(productId).append(", colorId=").append(colorId).append(", filePath: ").append(resolveFile).toString());
        return resourceInfo;
    }
}
