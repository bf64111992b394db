/*
 * Returns the cache file for a key in the download directory, after checking it against the
 * SHA-256 stored for that key and deleting it on mismatch. The two modes differ only when no hash
 * is stored: mode 0 keeps the file, while the other mode deletes it. The path is returned in both
 * cases, so later steps test whether the file still exists.
 */
package download;

import android.text.TextUtils;

import app.helper.MelodyPreferences;

import util.FileUtils;

import java.io.File;
import java.util.function.Supplier;

public final class ModelFileSupplier implements Supplier {
    public final int mode;
    public final String key;

    public ModelFileSupplier(String key, int mode) {
        this.mode = mode;
        this.key = key;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.mode) {
            case 0: {
                String key = this.key;
                File file = DownloadRepository.getCacheFile(key);
                // Hashes are read from the same store that ZipDownloadFunction writes to, under
                // the plain key; a missing entry reads as null.
                String sha256 = MelodyPreferences.getNamedPreferences("melody-model-download").getString(key, null);
                // Only a recorded hash that no longer matches invalidates the cached file
                if (sha256 != null && !TextUtils.equals(sha256, FileUtils.computeHash(file, "SHA-256"))) {
                    FileUtils.deleteFile(file);
                }
                return file;
            }
            default: {
                String key = this.key;
                File file = DownloadRepository.getCacheFile(key);
                // Same store and key as mode 0; only the treatment of a missing hash differs.
                String sha256 = MelodyPreferences.getNamedPreferences("melody-model-download").getString(key, null);
                // A missing or mismatching recorded hash invalidates the cached file
                if (sha256 == null || !TextUtils.equals(sha256, FileUtils.computeHash(file, "SHA-256"))) {
                    FileUtils.deleteFile(file);
                }
                return file;
            }
        }
    }
}
