/*
 * Looks up the stored resource info for one product id and colour id and yields the first match,
 * or null when there is none. get reads the repository's detailSourceDao, so the repository must
 * be set up before the supplier runs.
 */
package app.detail2;

import com.oplus.melody.model.db.DetailSourceDao;
import com.oplus.melody.model.db.ResourceInfo;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import btsdk.util.BtsdkUtils;

import util.Logger2;

import logging.LogBuilder;

public final class DetailSourceQuerySupplier implements Supplier {
    public final DetailRepository repository;
    public final String productId;
    public final int colorId;

    public DetailSourceQuerySupplier(DetailRepository repository, String productId, int colorId) {
        this.repository = repository;
        this.productId = productId;
        this.colorId = colorId;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        DetailRepository repository = this.repository;
        String productId = this.productId;
        int colorId = this.colorId;
        Objects.requireNonNull(repository);
        long currentTimeMillis = System.currentTimeMillis();
        DetailSourceDao detailSourceDao = repository.detailSourceDao;
        ResourceInfo resourceInfo = null;
        // A missing DAO is treated like an empty result, so get returns null instead of throwing.
        List<ResourceInfo> findSources = detailSourceDao != null ? detailSourceDao.findSources(productId, colorId) : null;
        // The guard means the log string, including the whole entity list, is built only when
        // debug logging is on.
        if (Logger2.DEBUG) {
            Logger2.debug("DetailRepository", LogBuilder.of("queryById query, time: ").append(System.currentTimeMillis() - currentTimeMillis).append(", productId: ").append(productId).append(", colorId: ").append(colorId).append(", entities: ").append(findSources).toString());
        }
        if (!BtsdkUtils.isEmptyOrNull(findSources)) {
            // Only the first row is used; any further matches for the same ids are ignored.
            resourceInfo = findSources.get(0);
        }
        return resourceInfo;
    }
}
