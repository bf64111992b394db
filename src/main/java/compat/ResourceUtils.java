/*
 * Styled color attributes are resolved through the context's theme first, with a fallback to the
 * raw attribute value.
 */
package compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

/**
 * Theme-aware resource lookups used by the popup and tooltip widgets.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** The color state list at index of a styled attribute array, or null when unset. */
    public static ColorStateList getColorStateList(Context context, TypedArray array, int index) {
        if (array.hasValue(index)) {
            // A referenced resource is resolved through ContextCompat against this context, so
            // theme-dependent color lists follow the current theme.
            int resId = array.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList list = ContextCompat.getColorStateList(context, resId);
                if (list != null) {
                    return list;
                }
            }
        }
        // This handles literal colors and unresolvable ids. For an unset index it returns null.
        return array.getColorStateList(index);
    }

    /** Colors resolved against the context's theme. */
    public static final class ColorResolver {
        private ColorResolver() {
        }

        public static int getColor(Context context, int colorRes) {
            // ContextCompat resolves the color against the context's theme where the platform
            // supports themed colors.
            return ContextCompat.getColor(context, colorRes);
        }
    }
}
