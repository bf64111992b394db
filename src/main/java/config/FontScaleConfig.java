/*
 * Stateless static helpers that answer expected failures instead of throwing. Methods that need a
 * Context read the shared AppContext.context and fall back to raw text or null when it is unset. A
 * missing digest algorithm or a failing task query is logged through Logger2 at level 6 and
 * answered with null.
 */
package config;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import util.AppContext;
import util.Logger2;

/**
 * Small phone-side helpers the screens share: whether the phone can take a picture on an earbud
 * click, the activity on top, number parsing with a default, file sizes and digests as text, and
 * a short identity text of an object for logs.
 */
public final class FontScaleConfig {
    private static final String TAG = "FontScaleConfig";

    private FontScaleConfig() {
    }

    /**
     * Click-to-take-picture needs a camera on the phone (the earbud click is sent to the camera
     * app as a shutter key).
     */
    public static boolean isTakePhotoAvailable(Context context) {
        // A null context gives false. FEATURE_CAMERA_ANY also counts a front or external camera,
        // so a phone with only a front camera still qualifies.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Decimal text as an int; defaultValue when empty or not a number. */
    public static int parseInt(String text, int defaultValue) {
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        try {
            // The empty check runs before trimming, so "   " gets past it, trims to "" and ends as
            // defaultValue through the catch. " 42 " gives 42, while "4.2" or "3000000000" (beyond
            // int range) throw and also give defaultValue.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A size in bytes as short text in the current locale ("1.2 MB"). */
    public static String formatFileSize(long sizeBytes) {
        Context context = AppContext.context;
        // Without a context the bare count is returned, e.g. 1536 gives "1536 B".
        return context == null ? sizeBytes + " B" : Formatter.formatShortFileSize(context, sizeBytes);
    }

    /** Lower-case hex digest of data with the given algorithm ("SHA-256"); null if unknown. */
    public static String hexDigest(byte[] data, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two digits, high nibble first. The mask after the shift
                // removes sign extension, so (byte) 0xAB gives "a" then "b". A 32-byte SHA-256
                // digest becomes 64 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger2.log(6, TAG, "hexDigest " + algorithm, e);
            return null;
        }
    }

    /** "SimpleClassName@identityHash" for logs; "null" for null. */
    public static String describe(Object value) {
        if (value == null) {
            return "null";
        }
        // getSimpleName is empty for an anonymous class, so such an object gives just "@" and its
        // hash in hex.
        return value.getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(value));
    }

    /**
     * The top activity of the app's own task stack (the platform shows other apps' tasks only to
     * system apps); null when there is none or it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static ComponentName getTopComponentName() {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the front task is requested; a missing service or an empty list gives null.
            List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
            return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "getTopComponentName", e);
            return null;
        }
    }
}
