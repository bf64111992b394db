/*
 * Answers layout questions from the Resources configuration of a context, with one real check per
 * question and aliases that forward to it. The size checks read smallestScreenWidthDp, the square
 * check compares screenWidthDp with screenHeightDp, and the fold check combines both. The
 * window-mode checks either search the text of the configuration or ask the Activity found by
 * unwrapping the context. Every check returns false when the context or its configuration is
 * missing. Nothing is cached, so each call sees the configuration as it is at that moment.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

/**
 * Which layout a screen should use, from the current configuration of the given context (an
 * Activity for the window-mode checks). Widths are in dp:
 * <ul>
 * <li>small screen: smallest width below 360;</li>
 * <li>large screen / tablet: smallest width 600 or more;</li>
 * <li>fold screen (an unfolded foldable): smallest width 600 or more with a near-square window
 * (long side at most 4/3 of the short side), i.e. not the wider tablet shape;</li>
 * <li>magic window: the vendor's parallel-window mode (the configuration names
 * "oplus-magic-windows"); floating window: a freeform window; multi-window / split screen:
 * {@link Activity#isInMultiWindowMode()}; square window: a window whose long side is at most
 * 4/3 of its short side.</li>
 * </ul>
 * Callers use several names for the same check; each alias says which one it is.
 */
public final class LayoutUtils {
    /**
     * Both thresholds are compared with smallestScreenWidthDp, the smaller screen side, which does
     * not change when the device rotates.
     */
    private static final int SMALL_SW_DP = 360;
    private static final int LARGE_SW_DP = 600;

    private LayoutUtils() {
    }

    private static Configuration config(Context context) {
        // When resources are missing this returns null, and every check treats null as false.
        if (context == null || context.getResources() == null) {
            return null;
        }
        return context.getResources().getConfiguration();
    }

    /**
     * Walks the wrapper chain, such as a theme wrapper around an Activity, until it finds an
     * Activity. An application context ends at a base that is not a wrapper and gives null.
     */
    private static Activity activity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    // ---------------------------------------------------------------- screen size

    /** Smallest width under 360dp. */
    public static boolean isSmallScreen(Context context) {
        Configuration config = config(context);
        // The undefined value is 0 and would otherwise pass the below-360 test, so it is excluded
        // first.
        return config != null && config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED
                && config.smallestScreenWidthDp < SMALL_SW_DP;
    }

    /** Smallest width of 600dp or more (tablets, unfolded foldables). */
    public static boolean isLargeScreen(Context context) {
        Configuration config = config(context);
        // An undefined width of 0 already fails this test, so no extra check is needed.
        return config != null && config.smallestScreenWidthDp >= LARGE_SW_DP;
    }

    /** Same as {@link #isLargeScreen}. */
    public static boolean isTablet(Context context) {
        return isLargeScreen(context);
    }

    /** Same as {@link #isLargeScreen}. */
    public static boolean isTabletLayout(Context context) {
        return isLargeScreen(context);
    }

    /** Same as {@link #isLargeScreen}. */
    public static boolean isWideScreen(Context context) {
        return isLargeScreen(context);
    }

    /** A large screen with a near-square window: an unfolded foldable. */
    public static boolean isFoldScreen(Context context) {
        // A 673x841 dp window with smallest width 673 passes both tests. A 800x1280 tablet window
        // fails the square test because 1280*3 = 3840 is more than 800*4 = 3200.
        return isLargeScreen(context) && isInSquareWindow(context);
    }

    /** Same as {@link #isFoldScreen}. */
    public static boolean isFoldLayout(Context context) {
        return isFoldScreen(context);
    }

    /** Same as {@link #isFoldScreen}. */
    public static boolean isFoldableLayout(Context context) {
        return isFoldScreen(context);
    }

    /** Same as {@link #isFoldScreen}. */
    public static boolean isFoldExpanded(Context context) {
        return isFoldScreen(context);
    }

    /** The window's long side is at most 4/3 of its short side. */
    public static boolean isInSquareWindow(Context context) {
        Configuration config = config(context);
        // A zero or negative size means the size is unknown, and the window is then not treated as
        // square.
        if (config == null || config.screenWidthDp <= 0 || config.screenHeightDp <= 0) {
            return false;
        }
        int longSide = Math.max(config.screenWidthDp, config.screenHeightDp);
        int shortSide = Math.min(config.screenWidthDp, config.screenHeightDp);
        // Cross-multiplying avoids division: 1000x800 gives 3000 <= 3200 and is square, while
        // 1000x700 gives 3000 > 2800 and is not. The test is the same in portrait and landscape
        // because long and short sides are used.
        return longSide * 3 <= shortSide * 4;
    }

    /** Same as {@link #isInSquareWindow}. */
    public static boolean isSquareLayout(Context context) {
        return isInSquareWindow(context);
    }

    // ---------------------------------------------------------------- window modes

    /** The vendor's parallel ("magic") window mode. */
    public static boolean isInMagicWindow(Context context) {
        Configuration config = config(context);
        // The mode is detected only by this marker appearing anywhere in the text of
        // Configuration.toString().
        return config != null && config.toString().contains("oplus-magic-windows");
    }

    /** Same as {@link #isInMagicWindow}. */
    public static boolean isMagicWindow(Context context) {
        return isInMagicWindow(context);
    }

    /** Same as {@link #isInMagicWindow}. */
    public static boolean isMagicWindowMode(Context context) {
        return isInMagicWindow(context);
    }

    /** Same as {@link #isInMagicWindow}. */
    public static boolean isMagicLayout(Context context) {
        return isInMagicWindow(context);
    }

    /** A freeform (floating) window. */
    public static boolean isInFloatingWindow(Context context) {
        Configuration config = config(context);
        // This depends on the windowing-mode entry appearing in exactly this form in
        // Configuration.toString().
        return config != null && config.toString().contains("mWindowingMode=freeform");
    }

    /** The activity shares the screen with another one (split screen, freeform, ...). */
    public static boolean isMultiWindow(Context context) {
        Activity activity = activity(context);
        // Without an Activity in the wrapper chain the answer is false, even while the window is
        // split.
        return activity != null && activity.isInMultiWindowMode();
    }

    /** Same as {@link #isMultiWindow}. */
    public static boolean isSplitScreen(Context context) {
        return isMultiWindow(context);
    }
}
