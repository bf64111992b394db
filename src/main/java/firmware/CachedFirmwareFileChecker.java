/*
 * Validates a previously downloaded firmware file and returns Optional.of(file) or
 * Optional.empty(). The hash stored in the "melody-model-firmware" preferences under cacheKey is
 * compared with the expected hash, with the file's freshly computed SHA-256 and, when a size is
 * given, with the file length.
 */
package firmware;

import android.text.TextUtils;

import app.helper.MelodyPreferences;
import util.FileUtils;

import java.io.File;
import java.util.Optional;
import java.util.function.Supplier;

public final class CachedFirmwareFileChecker implements Supplier {
    public final String cacheKey;
    public final String sha256;
    public final File file;
    public final long expectedSize;

    public CachedFirmwareFileChecker(String cacheKey, String str2, File file, long expectedSize) {
        this.cacheKey = cacheKey;
        this.sha256 = str2;
        this.file = file;
        this.expectedSize = expectedSize;
    }

    @Override
    public final Object get() {
        String str = this.cacheKey;
        String str2 = this.sha256;
        File file = this.file;
        long j = this.expectedSize;
        String string = MelodyPreferences.getNamedPreferences("melody-model-firmware").getString(str, null);
        // Any failing check deletes the file. An empty expected hash skips only the first check,
        // and an expectedSize of 0 skips the length check; for example, an expected 1000 bytes
        // with 998 on disk deletes the file and returns empty.
        if ((!TextUtils.isEmpty(str2) && !TextUtils.equals(string, str2)) || !file.isFile() || !TextUtils.equals(string, FileUtils.computeHash(file, "SHA-256")) || (j != 0 && j != file.length())) {
            FileUtils.deleteFile(file);
            return Optional.empty();
        }
        return Optional.of(file);
    }
}
