/*
 * Checks a reported equalizer type against the modes a product offers and falls back to a default
 * when the type is not among them.
 */
package app.earphone;

import java.util.List;

import diagnosis.ProductConfig;

/**
 * Resolves the EQ type the earphone reports against the EQ modes the product offers.
 */
public final class EqTypeResolver {
    private EqTypeResolver() {
    }

    /**
     * The offered mode whose type is the reported type, or defaultType when the product offers no
     * such mode (or none at all).
     */
    public static int getEqType(List<ProductConfig.EqModeInfo> modes, int reportedType, int defaultType) {
        if (modes == null) {
            return defaultType;
        }
        // Null entries in the list are skipped. Example: modes 1, 2 and 4 with reported type 0 and
        // default 4 give 4.
        for (ProductConfig.EqModeInfo mode : modes) {
            if (mode != null && mode.getModeType() == reportedType) {
                return mode.getModeType();
            }
        }
        return defaultType;
    }
}
