/*
 * Builds the authority from the running package name, so it follows the application id. For
 * example, package "app.x" gives "app.x.fileprovider".
 */
package app.helper;

import android.content.Context;

/**
 * Authority of the app's androidx FileProvider (declared in the manifest as
 * "&lt;package&gt;.fileprovider", paths in res/xml/melody_file_paths.xml). Files handed to other apps,
 * e.g. the camera output of a custom theme, go through it.
 */
public final class FileAuthorityHelper {
    private static final String SUFFIX = ".fileprovider";

    private FileAuthorityHelper() {
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + SUFFIX;
    }
}
