/*
 * Reads the framework's status bar height dimension by its name.
 */
package display;

import android.content.Context;
import android.content.res.Resources;

/** Screen metrics the pages lay themselves out with. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Height of the status bar in pixels (0 when the system does not say). */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no such resource exists, which the check below turns into a
        // height of 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
