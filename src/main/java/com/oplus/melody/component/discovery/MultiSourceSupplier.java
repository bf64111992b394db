package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import app.dialogs.RenmeZoDialogHelper;
import app.helper.MelodyPreferences;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import download.DownloadRepository;
import util.FileUtils;

import java.io.File;
import java.util.function.Supplier;

/**
 * The key's meaning depends on the type: a Bluetooth address for 0 (its pop-up theme id), a
 * download cache key for 1, and a Bluetooth address for any other type.
 */
public final class MultiSourceSupplier implements Supplier {
    public final int type;
    public final String key;

    public MultiSourceSupplier(String key, int type) {
        this.type = type;
        this.key = key;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.type) {
            case 0:
                String str = this.key;
                // Returns null until basic functions are accepted, so callers have to handle a
                // missing theme id.
                if (!MelodyPreferences.isBasicFunctionsAccepted()) {
                    return null;
                }
                return ObtaTixRepository.getInstance().getPopTheme(str);
            case 1:
                File cacheFile = DownloadRepository.getCacheFile(this.key);
                // With no stored hash (null), the cached file is kept as it is.
                String string = MelodyPreferences.getNamedPreferences("melody-model-download").getString(this.key, null);
                // Drop a cached file whose hash no longer matches the stored one
                if (string != null && !TextUtils.equals(string, FileUtils.computeHash(cacheFile, "SHA-256"))) {
                    FileUtils.deleteFile(cacheFile);
                }
                // The same File is returned whether or not it was deleted, so it may name a file
                // that does not exist.
                return cacheFile;
            default:
                String address = this.key;
                RenmeZoDialogHelper renmeZoDialogHelper = RenmeZoDialogHelper.INSTANCE;
                BtsdkUtils.requireNonNullArg(address, "$address");
                // The result is boxed because Supplier returns an Object.
                return Boolean.valueOf(LeAudioRepository.getInstance().isRenmeZoOpen(address));
        }
    }
}
