/*
 * Both getters walk one chain: findPopupDir picks the first existing candidate directory,
 * readCardInfo parses its config.json into a CardInfo, and toUri resolves one resource path to a
 * file and then to a content uri of the app's FileProvider authority. Any missing link (no
 * context, directory, config, resource or file, or a file the provider rejects) ends as null
 * rather than an exception. registerUri is a separate step, so a caller must grant the uri before
 * handing it out, as DeviceResourceFetcher does. The address argument only reaches the debug log,
 * masked.
 */
package helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.oplus.melody.model.zipdata.MelodyResourceDO;

import java.io.File;

import app.helper.FileAuthorityHelper;
import app.model.card.CardInfo;
import app.model.card.DiscoveryStates;
import app.model.card.StateImageRes;
import app.util.ByteArrays;
import download.DownloadRepository;
import util.AppContext;
import util.FileUtils;
import util.JsonUtils;
import util.Logger2;

/**
 * Content uris of the My Devices card media of a product colour: the case picture of the connected
 * state and the popup video of the product's downloaded popup resource (popup_<product>_<model>,
 * night or normal variant). The files stay in the app; the card app reads them through the app's
 * FileProvider once registerUri has granted it read access.
 */
public final class MediaUris {
    private static final String TAG = "MediaUris";
    /** The apps that show the cards (My Devices and the wireless settings page). */
    private static final String[] CARD_PACKAGES = {"com.heytap.mydevices", "com.oplus.wirelesssettings"};

    private MediaUris() {
    }

    /** Uri of the case picture, or null when the popup resource of the product colour is not downloaded. */
    public static String getImageUri(String address, String productId, int colorId) {
        File dir = findPopupDir(productId, colorId);
        CardInfo cardInfo = readCardInfo(dir);
        // Each step tolerates a null from the one before, so a config without discovery states or
        // without a connected state gives a null uri, not a NullPointerException.
        DiscoveryStates states = cardInfo != null ? cardInfo.getDiscoveryStates() : null;
        StateImageRes connected = states != null ? states.getConnectedState() : null;
        String uri = toUri(dir, connected != null ? connected.getBoxImageRes() : null);
        Logger2.debug(TAG, "getImageUri " + productId + "_" + colorId + " " + Logger2.maskAddress(address) + " -> " + uri);
        return uri;
    }

    /** Uri of the popup video, or null when the popup resource of the product colour is not downloaded. */
    public static String getVideoUri(String address, String productId, int colorId) {
        File dir = findPopupDir(productId, colorId);
        CardInfo cardInfo = readCardInfo(dir);
        String uri = toUri(dir, cardInfo != null ? cardInfo.getVideoRes() : null);
        Logger2.debug(TAG, "getVideoUri " + productId + "_" + colorId + " " + Logger2.maskAddress(address) + " -> " + uri);
        return uri;
    }

    /** Lets the card apps read uri (a content uri of the app's FileProvider). */
    public static void registerUri(String uri) {
        // Without an application context nothing is granted and the call returns quietly.
        Context context = AppContext.context;
        if (context == null || TextUtils.isEmpty(uri)) {
            return;
        }
        Uri parsed = Uri.parse(uri);
        // Each package is granted on its own: a failure for one is logged and the loop still tries
        // the next.
        for (String pkg : CARD_PACKAGES) {
            try {
                context.grantUriPermission(pkg, parsed, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (RuntimeException e) {
                Logger2.warn(TAG, "grantUriPermission " + pkg + " failed: " + e);
            }
        }
    }

    /** The downloaded popup directory of the product colour (the night variant first in night mode), or null. */
    static File findPopupDir(String productId, int colorId) {
        Context context = AppContext.context;
        if (context == null || TextUtils.isEmpty(productId)) {
            return null;
        }
        // For product "P1" whose model id is "M1", the candidates are popup_P1_M1_night,
        // popup_P1_M1_normal and popup_P1_M1 in night mode, and only the last two otherwise. The
        // first that exists as a directory wins, so a night variant is never picked in day mode.
        String base = "popup_" + productId + "_" + DownloadRepository.getModelId(productId, colorId);
        String[] names = ByteArrays.isNightMode(context)
                ? new String[]{base + "_night", base + "_normal", base}
                : new String[]{base + "_normal", base};
        for (String name : names) {
            File dir = DownloadRepository.getCacheFile(name);
            if (dir.isDirectory()) {
                return dir;
            }
        }
        return null;
    }

    private static CardInfo readCardInfo(File dir) {
        if (dir == null) {
            return null;
        }
        File config = new File(dir, "config.json");
        // A missing config.json yields null, which makes both getters return null.
        return config.isFile() ? JsonUtils.fromJson(FileUtils.readText(config), CardInfo.class) : null;
    }

    private static String toUri(File dir, MelodyResourceDO res) {
        Context context = AppContext.context;
        if (dir == null || res == null || TextUtils.isEmpty(res.getPath()) || context == null) {
            return null;
        }
        // The {NIGHT} placeholder becomes "-night" in night mode and is removed otherwise, so
        // "box{NIGHT}.png" resolves to box-night.png or box.png inside the chosen directory. Night
        // mode is read again here, separately from the directory choice.
        File file = new File(dir, res.getPath().replace("{NIGHT}", ByteArrays.isNightMode(context) ? "-night" : ""));
        if (!file.isFile()) {
            Logger2.warn(TAG, "missing " + file.getName());
            return null;
        }
        try {
            // The string form returned here is what registerUri later parses back with Uri.parse.
            return FileProvider.getUriForFile(context, FileAuthorityHelper.getAuthority(context), file).toString();
        } catch (IllegalArgumentException e) {
            // The download folder is not among the FileProvider's shared paths.
            Logger2.warn(TAG, "getUriForFile " + e.getMessage());
            return null;
        }
    }
}
