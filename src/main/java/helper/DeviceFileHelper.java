/*
 * Builds absolute paths under the app's private files directory, creating the device_card folder
 * on demand, and deletes single files. Both path methods share buildPath and differ only in the
 * suffix before .png. Every failure (no context, an empty address or product, a folder that cannot
 * be created) returns the empty string, which deleteFile treats as nothing to delete and answers
 * with false.
 */
package helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import util.AppContext;
import util.Logger2;

/**
 * Files the My Devices capsule caches the earphone pictures in: one picture per device, product
 * and colour ("capsule_<key>_<product>_<color>.png") and the default (buds) picture
 * ("..._default.png"), under files/device_card. The capsule is handed these paths; a stale file
 * is deleted first so the capsule fetches the picture of the current colour again.
 */
public final class DeviceFileHelper {
    private static final String TAG = "DeviceFileHelper";
    private static final String DIR = "device_card";

    private DeviceFileHelper() {
    }

    /** Path of the device's picture for productId/colorId, "" when the product is unknown. */
    public static String getFilePath(String address, String productId, int colorId) {
        return buildPath(address, productId, colorId, "");
    }

    /** Path of the device's default picture for productId/colorId, "" when the product is unknown. */
    public static String getDefaultFilePath(String address, String productId, int colorId) {
        return buildPath(address, productId, colorId, "_default");
    }

    /** Deletes the file at path; true when no file is left there. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            // A missing file counts as deleted, so repeated deletes of the same path keep
            // returning true.
            return true;
        }
        boolean deleted = file.delete();
        if (!deleted) {
            Logger2.warn(TAG, "deleteFile failed " + file.getName());
        }
        return deleted;
    }

    private static String buildPath(String address, String productId, int colorId, String suffix) {
        Context context = AppContext.context;
        if (context == null || TextUtils.isEmpty(address) || TextUtils.isEmpty(productId)) {
            return "";
        }
        File dir = new File(context.getFilesDir(), DIR);
        // Without the folder no file can be stored there, so no path is handed out.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger2.warn(TAG, "mkdirs failed " + dir.getName());
            return "";
        }
        // Locale.ROOT keeps the colour id in ASCII digits whatever the device language; for
        // product P1 and colour 2, the default picture's name ends in _P1_2_default.png.
        String name = String.format(Locale.ROOT, "capsule_%s_%s_%d%s.png", DeviceImageHelper.encodeAddress(address), productId, colorId, suffix);
        return new File(dir, name).getAbsolutePath();
    }
}
