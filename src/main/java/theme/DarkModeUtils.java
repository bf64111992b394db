/*
 * Stateless static helpers that read the given context's configuration and theme, or the given
 * view. Nothing is cached, so each call reflects the current theme and configuration.
 */
package theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

/**
 * Night-mode and theme-colour helpers shared by the screens and the vendor widget copies.
 */
public final class DarkModeUtils {
    private DarkModeUtils() {
    }

    /** True when the context's configuration is in night (dark) mode. */
    public static boolean isNightMode(Context context) {
        // The mask keeps only the night bits of uiMode, so other bits, such as the UI type, do not
        // affect the comparison.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Allows or forbids the system's automatic dark rendering of {@code view} (API 29+). */
    public static void setForceDarkAllow(View view, boolean allow) {
        // On releases before Q, or with a null view, nothing happens.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(allow);
        }
    }

    /** The colour a theme attribute (for example couiColorPrimary) resolves to, or 0 if unset. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs set to true follows attribute references to their final value. An attribute
        // the theme lacks gives 0, the same value as a transparent colour.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.resourceId != 0) {
            // A resource id means the attribute points at a colour resource. Reading it through
            // the context lets the configuration, such as night mode, pick the variant. Otherwise
            // data holds the literal colour.
            return context.getColor(value.resourceId);
        }
        return value.data;
    }

    /**
     * Floating or translucent activities (dialog-like screens) keep their own manifest theme: a
     * brand theme is a full-screen app theme and would replace their window style.
     */
    public static boolean shouldSkipBrandStyle(Activity activity) {
        TypedArray array = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        try {
            // Either flag being true is enough. An attribute the theme does not set counts as
            // false.
            return array.getBoolean(0, false) || array.getBoolean(1, false);
        } finally {
            array.recycle();
        }
    }
}
