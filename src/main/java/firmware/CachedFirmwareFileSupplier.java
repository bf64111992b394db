/*
 * Performs the same cache check as CachedFirmwareFileChecker, but without an expected hash. The
 * file is returned only when it exists, its computed SHA-256 equals the hash stored under
 * cacheKey, and its length matches a nonzero expectedSize; otherwise it is deleted and
 * Optional.empty() is returned.
 */
package firmware;

import android.text.TextUtils;

import app.helper.MelodyPreferences;
import util.FileUtils;

import java.io.File;
import java.util.Optional;
import java.util.function.Supplier;

public final class CachedFirmwareFileSupplier implements Supplier {
    public final String cacheKey;
    public final File file;
    public final long expectedSize;

    /**
     * Only the key, file and size are kept; the second argument plays no part in the check.
     */
    public CachedFirmwareFileSupplier(String cacheKey, String str2, File file, long expectedSize) {
        this.cacheKey = cacheKey;
        this.file = file;
        this.expectedSize = expectedSize;
    }

    @Override
    public final Object get() {
        String str = this.cacheKey;
        File file = this.file;
        long j = this.expectedSize;
        String string = MelodyPreferences.getNamedPreferences("melody-model-firmware").getString(str, null);
        // The stored preference hash is the only reference here, and a failure deletes the file so
        // the next lookup must download it again.
        if ((!TextUtils.isEmpty(null) && !TextUtils.equals(string, null)) || !file.isFile() || !TextUtils.equals(string, FileUtils.computeHash(file, "SHA-256")) || (j != 0 && j != file.length())) {
            FileUtils.deleteFile(file);
            return Optional.empty();
        }
        return Optional.of(file);
    }
}
