/*
 * Computes display densities from the default display's modes and its stock density, and adjusts
 * an Activity window's system bars. The density methods build on each other: getDensityFromSwitch
 * reads the current mode's short side and hands it to getDensityForWidth, which combines it with
 * getInitialDisplayDensity and maxModeShortSide. Any -1 along the way makes the result -1. The bar
 * methods each fetch the Activity's window and do nothing for a null Activity or window.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Display density and window bar helpers.
 * <p>
 * Densities: the "initial" density is the display's stock dpi (before the user changes the
 * display size). On a display whose resolution can be switched, the density that keeps the stock
 * layout for a window whose short side is {@code w} pixels is the initial density scaled by
 * {@code w} over the short side of the largest display mode. -1 means "cannot tell".
 */
public final class WindowColorUtils {
    private static final String TAG = "DisplayUtils";

    /** Cached "the default display offers more than one resolution"; null until probed. */
    public static Boolean sIsSupportResolutionSwitch;

    private WindowColorUtils() {
    }

    // ---------------------------------------------------------------- densities

    /** The display's stock density in dpi, or -1. */
    public static int getInitialDisplayDensity() {
        try {
            // WindowManagerGlobal is a framework-internal class, so it is reached by reflection.
            // Any failure, including a missing class or method or a blocked non-SDK call, is
            // caught as Throwable and falls through to the fallback below.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object service = global.getMethod("getWindowManagerService").invoke(null);
            if (service != null) {
                Method method = service.getClass().getMethod("getInitialDisplayDensity", int.class);
                Object value = method.invoke(service, Display.DEFAULT_DISPLAY);
                if (value instanceof Integer && (Integer) value > 0) {
                    return (Integer) value;
                }
            }
        } catch (Throwable e) {
            Logger2.log(5, TAG, "getInitialDisplayDensity: " + e);
        }
        // DENSITY_DEVICE_STABLE is the density the device reports independent of the display-size
        // setting; a non-positive value gives -1.
        int stable = DisplayMetrics.DENSITY_DEVICE_STABLE;
        return stable > 0 ? stable : -1;
    }

    private static Display defaultDisplay() {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // A null application context, service or display each make the callers answer -1.
        return manager == null ? null : manager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    /** Short side in pixels of the largest mode of the default display, or -1. */
    private static int maxModeShortSide() {
        Display display = defaultDisplay();
        if (display == null) {
            return -1;
        }
        int best = -1;
        int bestWidth = -1;
        // The mode with the longest long side wins; on a tie the first one listed is kept.
        // Example: modes 1080x2400 and 1440x3200 have long sides 2400 and 3200, so the result is
        // 1440.
        for (Display.Mode mode : display.getSupportedModes()) {
            int width = Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight());
            if (width > bestWidth) {
                bestWidth = width;
                best = Math.min(mode.getPhysicalWidth(), mode.getPhysicalHeight());
            }
        }
        return best;
    }

    /** The density (dpi) for a window whose short side is widthPixels, or -1. */
    public static int getDensityForWidth(int widthPixels) {
        int initial = getInitialDisplayDensity();
        int maxShortSide = maxModeShortSide();
        if (initial <= 0 || maxShortSide <= 0 || widthPixels <= 0) {
            return -1;
        }
        // The float cast keeps the fraction until rounding. Example: initial 560 dpi, widthPixels
        // 1080 and maxShortSide 1440 give 560 * 1080 / 1440 = 420.
        return Math.round((float) initial * widthPixels / maxShortSide);
    }

    /**
     * The density for the resolution the user switched to (the current display mode), or -1 when
     * the display has only one resolution or cannot be read.
     */
    public static int getDensityFromSwitch() {
        Display display = defaultDisplay();
        // With a single mode there is no switched resolution, so -1 is returned without reading
        // the density.
        if (display == null || display.getSupportedModes().length < 2) {
            return -1;
        }
        Display.Mode mode = display.getMode();
        // The current mode's short side scales the stock density. When the current mode is the
        // largest one, the result is the initial density itself.
        return getDensityForWidth(Math.min(mode.getPhysicalWidth(), mode.getPhysicalHeight()));
    }

    /** Pixels for dp in context's density, rounded. */
    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies dp by the metrics' density; for example, 16 dp at density 2.75
        // gives 44 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The width of the display area in pixels. */
    public static int getScreenWidth(Context context) {
        // widthPixels follows the current orientation, so in landscape it is the long side.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // ---------------------------------------------------------------- window bars

    /**
     * Prepares the window of a full screen: draws the bar backgrounds itself, takes the
     * translucent flags off the status and navigation bars, and lays content into a display
     * cutout on the short edges.
     */
    public static void setupWindow(Activity activity, boolean drawBarBackgrounds, boolean clearTranslucentStatus,
            boolean clearTranslucentNavigation, boolean cutoutShortEdges) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null) {
            return;
        }
        if (drawBarBackgrounds) {
            // This flag is needed for setStatusBarColor and setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (clearTranslucentStatus) {
            // A translucent status flag overrides the color set through setStatusBarColor, so it
            // is cleared for the color helpers to show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (clearTranslucentNavigation) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (cutoutShortEdges) {
            // getAttributes returns the window's params, but a change applies only after
            // setAttributes hands them back.
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    /** Both bars in color. */
    public static void setBarColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
        setNavigationBarColor(activity, color);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity == null ? null : activity.getWindow();
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        Window window = activity == null ? null : activity.getWindow();
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    /** Dark status and navigation bar icons (for light bar colors) when light is true, else light icons. */
    public static void setLightBars(Activity activity, boolean light) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int bits = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // Example: with light true the two light-bar bits are ORed in, and with false they are
        // masked out. Every other visibility flag stays as it was.
        decor.setSystemUiVisibility(light ? flags | bits : flags & ~bits);
    }
}
