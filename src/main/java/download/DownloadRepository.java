/*
 * Base class for resource downloads keyed by product and colour, with one lazily created instance
 * per process. In the main process that instance is DownloadRepository2; in any other process it
 * is RemoteDownloadRepository. The final helpers build a cache key from the type, product id and
 * model id, such as control_P1_3 or popup_P1_3_night. They pass that key, the type and a force
 * flag to the abstract downloadFile, so every subclass receives the same key format. Files cached
 * on disk live in a fixed subdirectory of the app's files directory.
 */
package download;


import app.process.ProcessUtils;
import app.repository.base.BaseRepository;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;

import app.util.ByteArrays;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import util.AppContext;
import util.DeviceCheck;

public abstract class DownloadRepository extends BaseRepository {
    /**
     * Resource types handled by downloadAll, in this order.
     */
    public static final List<String> TYPES = Arrays.asList("popup", "control");

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile DownloadRepository sInstance = null;

    public static DownloadRepository getInstance() {
        if (sInstance == null) {
            synchronized (DownloadRepository.class) {
                if (sInstance == null) {
                    // The concrete class is fixed by whichever process makes the first call; later
                    // calls return that instance without checking again.
                    if (ProcessUtils.isMainProcess(AppContext.context)) {
                        sInstance = new DownloadRepository2();
                    } else {
                        sInstance = new RemoteDownloadRepository();
                    }
                }
            }
        }
        return sInstance;
    }

    public DownloadRepository() {
        super(7000);
    }

    public static File getCacheFile(String filename) {
        // Resolves filename inside the download subdirectory of the app files directory; this
        // creates neither the directory nor the file.
        return new File(new File(AppContext.context.getFilesDir(), "melody-model-download"), filename);
    }


    public abstract CompletableFuture<File> downloadDressResource(String productId, String modelColorId, String productName);

    public abstract CompletableFuture<File> downloadFetchResource(String productId, String modelColorId, String type, String name, String sha256, ZenModeListener zenModeListener);

    public abstract CompletableFuture<File> downloadFile(String key, String name, int modelId, String type, boolean force);

    public abstract CompletableFuture<File> downloadZenModeAudio(String productId, String modelColorId, String productName, ZenModeListener zenModeListener);

    /**
     * The resource model id of a colour of productId: resources are published per colour, so it
     * is the colour id itself; an unknown colour (negative) uses the default colour 0.
     */
    public static int getModelId(String productId, int modelColorId) {
        return Math.max(modelColorId, 0);
    }

    public final CompletableFuture<File> downloadControl(String productId, int modelColorId) {

        String type = "control";
        int modelId = getModelId(productId, modelColorId);
        // For product P1 and colour -1, getModelId gives 0 and the key becomes control_P1_0;
        // control downloads always pass force as true.
        String key = String.format(Locale.ENGLISH, "%s_%s_%d", type, productId, modelId);
        return downloadFile(key, productId, modelId, type, true);
    }

    public final CompletableFuture<File> downloadPopup(String productId, int modelColorId) {
        // Picks the night or normal popup variant from the current UI mode; both variants are
        // requested with force set.
        boolean isNightMode = ByteArrays.isNightMode(AppContext.context);
        if (isNightMode) {
            return downloadPopupNight(productId, modelColorId, true);
        }
        return downloadPopupNormal(productId, modelColorId, true);
    }

    public final CompletableFuture<File> downloadPopupNight(String productId, int modelColorId, boolean isForce) {
        String type = "popup";
        int modelId = getModelId(productId, modelColorId);
        String key = String.format(Locale.ENGLISH, "%s_%s_%d_night", type, productId, modelId);
        return downloadFile(key, productId, modelId, type, isForce);
    }

    public final CompletableFuture<File> downloadPopupNormal(String productId, int modelColorId, boolean isForce) {
        String type = "popup";
        int modelId = getModelId(productId, modelColorId);
        String key = String.format(Locale.ENGLISH, "%s_%s_%d_normal", type, productId, modelId);
        return downloadFile(key, productId, modelId, type, isForce);
    }

    public final CompletableFuture<File> fetchResource(String productId, int modelColorId, int version) {
        // Version 2 gives type fetch2, whose numeric suffix EntryResolver parses back out; fetch
        // requests never set force.
        String type = ("fetch" + version);
        int modelId = getModelId(productId, modelColorId);
        String key = String.format(Locale.ENGLISH, "%s_%s_%d", type, productId, modelId);
        return downloadFile(key, productId, modelId, type, false);
    }

    public final void downloadAll(String productId, int modelColorId) {
        // Each download is started without waiting and its future is dropped, so failures during
        // downloadAll are not reported to the caller.
        for (String type : TYPES) {
            if (type.equals("popup")) {
                downloadPopupNormal(productId, modelColorId, false);
                // The normal popup is always requested, but the night popup only when the device
                // check returns false.
                if (!DeviceCheck.isSupportedDevice(AppContext.context)) {
                    downloadPopupNight(productId, modelColorId, false);
                }
            } else {
                int modelId = getModelId(productId, modelColorId);
                String key = String.format(Locale.ENGLISH, "%s_%s_%d", type, productId, modelId);
                downloadFile(key, productId, modelId, type, false);
            }
        }
    }
}
