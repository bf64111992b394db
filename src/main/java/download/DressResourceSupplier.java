/*
 * Checks the cached dress resource file before any download and returns its path, deleting the
 * file when it no longer matches the expected resource. Hashes are kept in a named preferences
 * store, and values under legacy keys are first moved to the current keys. The file is kept only
 * when three things hold: the resource directory exists, the stored sha256 equals the expected
 * one, and the stored hash equals the file's current SHA-256.
 */
package download;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.helper.MelodyPreferences;
import app.ui.PreferenceUtils;

import util.FileUtils;
import util.Logger2;

import java.io.File;
import java.util.function.Supplier;

public final class DressResourceSupplier implements Supplier {
    public final String legacyShaKey;
    public final String legacyHashKey;
    public final String shaKey;
    public final String hashKey;
    public final File resourceDir;
    public final String sha256;
    public final File targetFile;

    public DressResourceSupplier(String legacyShaKey, String legacyHashKey, String shaKey, String hashKey, File resourceDir, String sha256, File targetFile) {
        this.legacyShaKey = legacyShaKey;
        this.legacyHashKey = legacyHashKey;
        this.shaKey = shaKey;
        this.hashKey = hashKey;
        this.resourceDir = resourceDir;
        this.sha256 = sha256;
        this.targetFile = targetFile;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        String legacyShaKey = this.legacyShaKey;
        String legacyHashKey = this.legacyHashKey;
        String shaKey = this.shaKey;
        String hashKey = this.hashKey;
        File resourceDir = this.resourceDir;
        String sha256 = this.sha256;
        File targetFile = this.targetFile;
        SharedPreferences namedPreferences = MelodyPreferences.getNamedPreferences("melody-model-dress");
        // Move values stored under the legacy keys to the current keys
        if (namedPreferences.contains(legacyShaKey) && namedPreferences.contains(legacyHashKey)) {
            // The migration runs only when both legacy keys exist; with just one present, neither
            // is moved. apply() updates the in-memory values at once, so the reads below already
            // see the migrated values.
            namedPreferences.edit().putString(shaKey, namedPreferences.getString(legacyShaKey, null)).putString(hashKey, namedPreferences.getString(legacyHashKey, null)).remove(legacyShaKey).remove(legacyHashKey).apply();
        }
        // The conditions short-circuit, so the file is hashed only when the directory exists and
        // the stored sha256 matches.
        if (!resourceDir.isDirectory() || !TextUtils.equals(namedPreferences.getString(shaKey, null), sha256) || !TextUtils.equals(namedPreferences.getString(hashKey, null), FileUtils.computeHash(targetFile, "SHA-256"))) {
            Logger2.debug("DownloadRepository", "downloadDressResourceFile: delete " + hashKey);
            FileUtils.deleteFile(targetFile);
        } else {
            PreferenceUtils.logConcat("downloadDressResourceFile: cache ", hashKey, "DownloadRepository");
        }
        return targetFile;
    }
}
