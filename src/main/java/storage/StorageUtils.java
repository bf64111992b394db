/*
 * Builds absolute paths for scene audio inside one directory of the app's files, and creates that
 * directory on every lookup if it is missing. Both path methods resolve against
 * AppContext.context, so it must be set before they are called.
 */
package storage;

import android.content.Context;

import java.io.File;

import util.AppContext;

/**
 * Where the zen-mode scene audio lives on the phone: one directory in the app's files, one file pair
 * per scene key ("productId_color_resId"): the primary ".bin" file is what is sent to the earphone,
 * the secondary ".mp3" file is the preview played on the phone.
 */
public final class StorageUtils {
    public static final String ZEN_AUDIO_DIR = "melody-zen-audio";

    private StorageUtils() {
    }

    /** The zen audio directory, created when missing. */
    public static File getStorageDir(Context context) {
        // getFilesDir is private app storage, and the subdirectory name is fixed by ZEN_AUDIO_DIR.
        File dir = new File(context.getFilesDir(), ZEN_AUDIO_DIR);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The file sent to the earphone for a scene key. */
    public static String getAudioFilePath(String key) {
        // Gives the same path as getPrimaryAudioPath. For example, key "p_1_2" gives
        // ".../melody-zen-audio/p_1_2.bin", and its preview is the same name ending in ".mp3".
        return getPrimaryAudioPath(key);
    }

    public static String getPrimaryAudioPath(String key) {
        return new File(getStorageDir(AppContext.context), key + ".bin").getAbsolutePath();
    }

    public static String getSecondaryAudioPath(String key) {
        return new File(getStorageDir(AppContext.context), key + ".mp3").getAbsolutePath();
    }
}
