/*
 * Merges a freshly fetched resource record with the cached one. The fetched value is used when
 * present; otherwise the cached one is reused. Either way the record is stamped with the product
 * ID, colour ID and current request time. If the model's MD5, URL and size all equal the cached
 * entry's, the cached local model file path is copied onto it.
 */
package app.detail;

import android.text.TextUtils;

import app.detail2.ModelRepository;
import com.oplus.melody.model.db.ResourceInfo;
import util.Logger2;

import java.util.Optional;
import java.util.function.Function;

public final class SourceEntitySaver implements Function<Optional<ResourceInfo>, ResourceInfo> {

    public final ResourceInfo cachedEntity;
    public final String productId;
    public final int colorId;
    public final long startTime;

    public SourceEntitySaver(ResourceInfo resourceInfo, String productId, int colorId, long startTime) {
        this.cachedEntity = resourceInfo;
        this.productId = productId;
        this.colorId = colorId;
        this.startTime = startTime;
    }

    @Override
    public ResourceInfo apply(Optional<ResourceInfo> sourceOptional) {
        // If the Optional is empty and cachedEntity is null, the result is null and none of the
        // setters run.
        ResourceInfo newEntity = sourceOptional.orElse(this.cachedEntity);
        if (newEntity != null) {
            newEntity.setProductId(this.productId);
            newEntity.setColorId(this.colorId);
            newEntity.setRequestTime(System.currentTimeMillis());
            // All three of MD5, URL and size must match. For example, the same URL with a
            // different size keeps the new record's own file path.
            if (this.cachedEntity != null &&
                    TextUtils.equals(this.cachedEntity.getModelMd5(), newEntity.getModelMd5()) &&
                    TextUtils.equals(this.cachedEntity.getModelUrl(), newEntity.getModelUrl()) &&
                    this.cachedEntity.getModelSize() == newEntity.getModelSize()) {
                newEntity.setModelFilePath(this.cachedEntity.getModelFilePath());
            }
        }
        // Only a freshly fetched record is passed to removeDevice; the cached fallback is not.
        if (sourceOptional.isPresent()) {
            ModelRepository.getInstance().removeDevice(newEntity);
        }
        Logger2.debug("DetailMainViewModel", "requestAllSource request, time: " +
                (System.currentTimeMillis() - this.startTime) + ", newEntity: " + newEntity);
        return newEntity;
    }
}
