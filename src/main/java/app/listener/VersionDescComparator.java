/*
 * Orders ProductConfig.VersionControl items by version, highest first. For versions 3 and 5,
 * compare(3, 5) returns 5 - 3 = 2, so 5 sorts first.
 */
package app.listener;

import diagnosis.ProductConfig;

import java.util.Comparator;

public final class VersionDescComparator implements Comparator {
    /**
     * Holds no state, so one shared instance serves every sort.
     */
    public static final VersionDescComparator INSTANCE = new VersionDescComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        ProductConfig.VersionControl versionedItem = (ProductConfig.VersionControl) obj;
        return ((ProductConfig.VersionControl) obj2).getVersion() - versionedItem.getVersion();
    }
}
