/*
 * Keeps the whitelist config for the main process in a live value and reloads it on demand. The
 * constructor hooks WhitelistChangedObserver to configData and starts an asynchronous load.
 * getCurrentConfig loads on the calling thread if asked before any config is there. Each non-null
 * load result is posted to configData and announced through a content-URI change notice.
 * handleMessage serves other processes: request 4001 subscribes the sender to configData, and 4002
 * starts a reload and replies at once. readAsset reads asset text, and resolveWhitelist turns such
 * text into a config, using sha256 to notice that the asset changed.
 */
package app.zaldario;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.melody.component.discovery.ConfigSupplier;
import com.oplus.melody.model.repository.earphone.ConversionFunction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.helper.MelodyPreferences;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.livedata.MessengerServerHelper;
import btsdk.util.BtsdkUtils;
import diagnosis.DiagnosisConfig;
import diagnosis.ProductConfig;
import livedata.EarphoneLiveData;
import util.AppContext;
import util.EarphoneUtils;
import util.JsonUtils;
import util.Logger2;

/**
 * Main-process whitelist. The product whitelist and the diagnosis/LE-filter settings come from the
 * bundled asset melody-model-whitelist/whitelist.json; when it is missing or cannot be parsed, the
 * default whitelist of the raw resources is used. Other processes read the same value through
 * ServerWhitelistRepository (code 4001 listens to it, 4002 reloads it).
 */
public final class WhitelistConstants extends WhitelistRepository {
    public static final int FLAG = 0;
    private static final String TAG = "WhitelistRepository";
    private static final String ASSET_PATH = "melody-model-whitelist/whitelist.json";
    /**
     * Preference key under which resolveWhitelist records the hash of the last asset it applied.
     */
    private static final String KEY_WHITELIST_HASH = "whitelistHash";

    /**
     * Every successful load posts here; in-process observers and senders of request 4001 all watch
     * this one value.
     */
    public final EarphoneLiveData<DiagnosisConfig> configData = new EarphoneLiveData<>();

    public WhitelistConstants() {
        LiveDataExtensionsKt.observeSafely(configData, WhitelistChangedObserver.INSTANCE);
        // Starts the asynchronous first load; until it posts, getCurrentConfig may load on its
        // own.
        refreshWhitelist();
    }

    @Override
    public List<ProductConfig> getWhitelistList() {
        DiagnosisConfig config = getCurrentConfig();
        // Same fallback as the other process: an empty whitelist is never handed out.
        if (config != null && !BtsdkUtils.isEmptyOrNull(config.getWhiteList())) {
            return config.getWhiteList();
        }
        return EarphoneUtils.getDefaultWhiteList(AppContext.context);
    }

    /**
     * The loaded config. Before the first load has finished, the asset is read on the calling
     * thread, so callers in this process never see null while an asset or default exists.
     */
    @Override
    public DiagnosisConfig getCurrentConfig() {
        DiagnosisConfig config = configData.getValue();
        if (config == null) {
            config = loadWhitelist();
            // A null load result is neither posted nor kept, so the next call tries again.
            if (config != null) {
                configData.postValue(config);
            }
        }
        return config;
    }

    @Override
    public EarphoneLiveData<DiagnosisConfig> getWhitelistLiveData() {
        return configData;
    }

    @Override
    public void refreshWhitelist() {
        CompletableFuture.supplyAsync(this::loadWhitelist, MelodyThreads.SerialExecutors.serialExecutor)
                .thenAccept(config -> {
                    // A null result posts nothing and sends no change notice, so the previous
                    // config stays in place.
                    if (config != null) {
                        configData.postValue(config);
                        // The Bluetooth SDK side reloads its device list on this notice.
                        AppContext.context.getContentResolver().notifyChange(Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + EarphoneUtils.getAuthority(AppContext.context)), null);
                    }
                })
                .exceptionally(new ConversionFunction(16));
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only the two codes below are handled here; any other code returns false.
        switch (message.what) {
            case 4001:
                return MessengerServerHelper.INSTANCE.startListen(message, configData);
            case 4002:
                refreshWhitelist();
                // The reply goes out before the asynchronous reload finishes and carries no
                // result; the new config reaches listeners through configData.
                return MessengerServerHelper.INSTANCE.reply(message, null);
            default:
                return false;
        }
    }

    private DiagnosisConfig loadWhitelist() {
        // The supplier's result is cast, so it must be a DiagnosisConfig or null.
        return (DiagnosisConfig) new SupplierAdapter(this, 0).get();
    }

    /**
     * Reads a text asset of the app as UTF-8; null when it is missing or cannot be read.
     */
    public String readAsset(String path) {
        Context context = AppContext.context;
        // A missing context or empty path returns null without logging; only read failures are
        // logged, at level 5.
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        try (InputStream input = context.getAssets().open(path)) {
            // Copies in 8 KiB chunks until read returns -1, so an asset of any length is read
            // whole; try-with-resources closes the stream on both paths.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            // Decoding only after the whole copy keeps multi-byte UTF-8 characters intact when
            // they are split across chunk borders.
            return output.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            Logger2.log(5, TAG, "readAsset " + path, e);
            return null;
        }
    }

    /**
     * Parses the whitelist JSON (the compat field names are accepted too). storedHash is the
     * SHA-256 of the asset that was applied last; a different asset is logged with both version
     * codes and its hash is stored. Without a usable asset the raw default whitelist is returned.
     */
    public DiagnosisConfig resolveWhitelist(String json, String storedHash) {
        // Empty text, or a parse that yields null, takes the default path.
        CompatConfig config = TextUtils.isEmpty(json) ? null : JsonUtils.fromJson(json, CompatConfig.class);
        if (config == null) {
            Logger2.log(5, TAG, "resolveWhitelist: no usable " + ASSET_PATH + ", use default", null);
            // The default config is not hashed, so the stored hash keeps naming the last asset
            // that was applied.
            return (DiagnosisConfig) new ConfigSupplier(this, 1).get();
        }
        config.compatToContent();
        String hash = sha256(json);
        // Equal hashes mean this asset was already applied, so nothing is logged or stored. A null
        // storedHash differs from any computed hash, so the first asset is always recorded.
        if (!TextUtils.equals(hash, storedHash)) {
            // Read before the new config is posted, so it still holds the version being replaced,
            // or null on the first load.
            DiagnosisConfig previous = configData.getValue();
            Logger2.info(TAG, "resolveWhitelist: asset changed, ver=" + config.getVersionCode()
                    + " previous=" + (previous != null ? previous.getVersionCode() : null));
            // apply() writes in the background; the returned config does not wait for it.
            MelodyPreferences.getSettingsPreferences().edit().putString(KEY_WHITELIST_HASH, hash).apply();
        }
        return config;
    }

    /**
     * Lowercase hex of the SHA-256 of the UTF-8 bytes, 64 characters; null only when the platform
     * has no SHA-256.
     */
    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first. Masking with 0xF drops the
                // sign of negative bytes: byte -1 (0xFF) gives "f" then "f".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
