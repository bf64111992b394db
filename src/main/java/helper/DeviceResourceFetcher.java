/*
 * Both public methods start the same popup download for the product colour. When it completes,
 * they look the media up again through MediaUris instead of using the directory the download
 * yields. The uri is granted to the card apps before the future completes with it. If the download
 * future fails, thenApply is skipped and the returned future fails with the same cause, so no uri
 * is looked up or granted.
 */
package helper;

import java.util.concurrent.CompletableFuture;

import download.DownloadRepository;
import util.Logger2;

/**
 * Fetches the My Devices card media of an earphone: downloads the popup resource of its product
 * colour when needed, then hands out the registered content uri of the case picture or of the
 * popup video (null when the resource has none).
 */
public final class DeviceResourceFetcher {
    private static final String TAG = "DeviceResourceFetcher";

    private DeviceResourceFetcher() {
    }

    public static CompletableFuture<String> fetchBoxImage(String address, String productId, int colorId) {
        return DownloadRepository.getInstance().downloadPopup(productId, colorId)
                .thenApply(dir -> register(MediaUris.getImageUri(address, productId, colorId)));
    }

    public static CompletableFuture<String> fetchCapsuleVideo(String address, String productId, int colorId) {
        return DownloadRepository.getInstance().downloadPopup(productId, colorId)
                .thenApply(dir -> register(MediaUris.getVideoUri(address, productId, colorId)));
    }

    private static String register(String uri) {
        if (uri != null) {
            MediaUris.registerUri(uri);
        } else {
            Logger2.debug(TAG, "no media in the popup resource");
        }
        return uri;
    }
}
