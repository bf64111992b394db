/*
 * Supplies either needFilter on the helper for the two keys (mode 0) or, for any other mode, loads
 * resources for the two keys from the repository's resource DAO into cachedResources and returns
 * null.
 */
package renmezo.filter;

import com.oplus.melody.model.db.ZenModeResourceDao;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;

import java.util.function.Supplier;

/** Shared Supplier for several callbacks; {@code mode} selects which one runs. */
public final class ZenDaoSupplier implements Supplier {

    public final int mode;

    public final Object target;

    public final String firstKey;

    public final String secondKey;

    /**
     * mode is stored as given; only 0 has its own case.
     */
    public ZenDaoSupplier(Object target, String firstKey, String secondKey, int mode) {
        this.mode = mode;
        this.target = target;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.mode) {
            case 0:
                return ((RenmeZoFilterHelper) this.target).needFilter(this.firstKey, this.secondKey);
            default:
                ZenModeRepository2 zenModeRepository2 = (ZenModeRepository2) this.target;
                String firstKey = this.firstKey;
                String secondKey = this.secondKey;
                ZenModeResourceDao zenModeResourceDao = zenModeRepository2.resourceDao;
                // A missing DAO stores null in cachedResources instead of keeping the previous
                // value.
                zenModeRepository2.cachedResources = zenModeResourceDao != null ? zenModeResourceDao.getResources(firstKey, secondKey) : null;
                return null;
        }
    }
}
