/*
 * Gives statistics code a package name that is never null, even from a null context.
 */
package atomutil;

import android.content.Context;

/** Package name a statistics row is filed under. */
public final class AppPackageHelper {
    private AppPackageHelper() {
    }

    /** The context's package name; "" when there is no context. */
    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        String name = context.getPackageName();
        // A null name is also mapped to "", so callers never receive null.
        return name == null ? "" : name;
    }
}
