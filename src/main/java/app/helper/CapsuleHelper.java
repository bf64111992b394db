/*
 * buildPath builds names of the form productId_colorId_kind.png in files/melody-capsule. For
 * example, product "A1" with colour 3 gives …/files/melody-capsule/A1_3_icon.png. prepareFile then
 * creates that path and opens it for reading by other processes.
 */
package app.helper;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import util.AppContext;
import util.Logger2;

/**
 * Files of the "connected" capsule that the My Devices app shows (domestic builds): one icon and
 * one image per product and colour, under files/melody-capsule. The capsule app reads them from
 * another process, so prepareFile makes them readable to it.
 */
public final class CapsuleHelper {
    private static final String TAG = "CapsuleHelper";
    private static final String DIR = "melody-capsule";

    private CapsuleHelper() {
    }

    /** Path of the capsule icon of a product colour; null without a product id. */
    public static String buildCapsuleIconPath(String address, String productId, int colorId) {
        return buildPath(productId, colorId, "icon");
    }

    /** Path of the capsule picture of a product colour; null without a product id. */
    public static String buildCapsuleImagePath(String address, String productId, int colorId) {
        return buildPath(productId, colorId, "image");
    }

    private static String buildPath(String productId, int colorId, String kind) {
        // A null result also covers the case where the application context is not set yet.
        if (TextUtils.isEmpty(productId) || AppContext.context == null) {
            return null;
        }
        File dir = new File(AppContext.context.getFilesDir(), DIR);
        return new File(dir, productId + "_" + colorId + "_" + kind + ".png").getAbsolutePath();
    }

    /** Creates the file (and its folder) if needed and makes it readable by other apps. */
    public static boolean prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger2.log(6, TAG, "prepareFile cannot create " + parent);
            return false;
        }
        try {
            // An existing file is kept as it is; only a missing file is created empty.
            if (!file.exists() && !file.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            Logger2.log(6, TAG, "prepareFile " + path, e);
            return false;
        }
        // ownerOnly false sets the read bit for everyone, not only the app's own user.
        boolean readable = file.setReadable(true, false);
        if (parent != null) {
            // Other processes also need execute (search) permission on the folder to open a file
            // inside it by path. The result of this call does not affect the return value.
            parent.setExecutable(true, false);
        }
        return readable;
    }
}
