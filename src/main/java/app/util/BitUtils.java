/*
 * Answers what the phone offers and holds small helpers for flags, device JSON and theme folders.
 * Host features are system-feature queries named after the app's package; four are read into
 * constants once, when the class loads, so they stay false if no context exists yet. LE audio
 * support comes from the Bluetooth adapter and is kept in a volatile cache only once the adapter
 * gives a definite answer; resetState clears it. Theme helpers build folder paths and read a
 * folder's config.json into a CardInfo.
 */
package app.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.oplus.mydevices.sdk.device.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.model.card.CardInfo;
import download.DownloadRepository;
import util.AppContext;
import util.JsonUtils;
import util.Logger2;

/**
 * What the phone (not the earphone) offers, plus small flag and JSON helpers.
 * <ul>
 * <li>LE audio ("RenmeZo") comes from the Bluetooth adapter (Android 13+). The adapter answers
 * only while it is on, so the answer is cached once known and dropped by resetState() when
 * Bluetooth turns on again.</li>
 * <li>Capabilities only a vendor host OS has (SPP over LE, RSSI detection, the MyDevices connect
 * notice, orientation-balanced RSSI, headset sound recording) are system features the host OS
 * declares: {@code <app package>.host.<name>}. A phone without them runs without these
 * features.</li>
 * <li>Theme ("dress") folders: the downloaded default theme of a product colour lives in the
 * download cache ("popup_&lt;product&gt;_&lt;colour&gt;", else "..._normal"), a custom one in
 * files/custom-dress/popup-&lt;product&gt;-&lt;colour&gt;-&lt;id&gt;; each holds a config.json (CardInfo).</li>
 * </ul>
 */
public final class BitUtils {
    private static final String TAG = "BitUtils";
    /**
     * Suffixes that hasHostFeature joins to the package name; rssi_detect is queried as
     * "<package>.host.rssi_detect".
     */
    public static final String HOST_SPP_OVER_LE = "spp_over_le";
    public static final String HOST_RSSI_DETECT = "rssi_detect";
    public static final String HOST_ERA_CONNECT_SHOW = "era_connect_show";
    public static final String HOST_RSSI_BALANCE = "rssi_balance";
    public static final String HOST_SOUND_RECORD = "headset_sound_record";
    public static final String HOST_IMMERSIVE_RECORD = "immersive_record";
    public static final String HOST_EXTENDED_RECORD_MODE = "extended_record_mode";

    /** Phone-side headset sound recording (the record category of the shoot page). */
    public static final boolean soundRecordSupported = hasHostFeature(HOST_SOUND_RECORD);
    /** Phone-side immersive (spatial) recording. */
    public static final boolean immersiveRecordSupported = hasHostFeature(HOST_IMMERSIVE_RECORD);
    /** Record modes 3 and 4 (normal / immersive) instead of plain on/off. */
    public static final boolean sExtendedRecordMode = hasHostFeature(HOST_EXTENDED_RECORD_MODE);
    /** RSSI balanced by the phone's orientation (gyroscope) is offered. */
    public static final boolean balanceSupported = hasHostFeature(HOST_RSSI_BALANCE);

    /**
     * null means not known yet; it is set only to a definite answer.
     */
    private static volatile Boolean sRenmeZoSupported;

    private BitUtils() {
    }

    /** LE audio support of the phone; false while it cannot be read (Bluetooth off). */
    public static boolean isRenmeZoSupported() {
        // Read once into a local, so a concurrent resetState cannot make this return null.
        Boolean cached = sRenmeZoSupported;
        if (cached != null) {
            return cached;
        }
        // Below API 33 the adapter has no isLeAudioSupported, so false is cached; after resetState
        // the next call caches false again.
        if (Build.VERSION.SDK_INT < 33) {
            sRenmeZoSupported = Boolean.FALSE;
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, false is returned without caching, so a later call asks again.
        if (adapter == null) {
            return false;
        }
        try {
            int state = adapter.isLeAudioSupported();
            // Only the two definite status codes are cached; any other code, for example while
            // Bluetooth is off, returns false and the next call asks again.
            if (state == BluetoothStatusCodes.FEATURE_SUPPORTED || state == BluetoothStatusCodes.FEATURE_NOT_SUPPORTED) {
                boolean supported = state == BluetoothStatusCodes.FEATURE_SUPPORTED;
                sRenmeZoSupported = supported;
                return supported;
            }
        } catch (RuntimeException e) {
            // A runtime failure such as a SecurityException is logged and treated as not known.
            Logger2.log(6, TAG, "isRenmeZoSupported", e);
        }
        return false;
    }

    /** Bluetooth turned on: the LE audio answer is read again. */
    public static void resetState() {
        sRenmeZoSupported = null;
    }

    public static boolean isSppOverLeSupported() {
        return hasHostFeature(HOST_SPP_OVER_LE);
    }

    /** The host OS's RSSI detect callback (the "bring the case close" discovery gesture). */
    public static boolean isRssiDetectSupported() {
        return hasHostFeature(HOST_RSSI_DETECT);
    }

    /** The host OS sends the MyDevices "connect show" notice for this app. */
    public static boolean supportsEraConnectShow() {
        return hasHostFeature(HOST_ERA_CONNECT_SHOW);
    }

    /** Orientation-balanced RSSI needs the feature and a gyroscope. */
    public static boolean supportsBalance() {
        // The gyroscope is checked on each call, while the host feature flag was read once at
        // class load.
        Context context = AppContext.context;
        return balanceSupported && context != null
                && context.getPackageManager().hasSystemFeature("android.hardware.sensor.gyroscope");
    }

    /** All bits of flag are set in value. */
    public static boolean hasFlag(int value, int flag) {
        // With value 6 (binary 110), flag 2 gives true and flag 3 gives false; flag 0 always gives
        // true.
        return (value & flag) == flag;
    }

    public static String deviceInfoToJson(DeviceInfo deviceInfo) {
        // A null device gives null rather than JSON text.
        return deviceInfo == null ? null : JsonUtils.toJson(deviceInfo);
    }

    /** A MyDevices device from its JSON; null when empty or unreadable. */
    public static DeviceInfo parseDeviceInfo(String json) {
        return TextUtils.isEmpty(json) ? null : JsonUtils.fromJson(json, DeviceInfo.class);
    }

    /** Whether the host OS declares {@code <app package>.host.<name>}. */
    public static boolean hasHostFeature(String name) {
        // Without an application context, every host feature reads false.
        Context context = AppContext.context;
        if (context == null) {
            return false;
        }
        try {
            // The feature name includes the app's own package name, so the same suffix names a
            // different feature under another package name.
            return context.getPackageManager().hasSystemFeature(context.getPackageName() + ".host." + name);
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "hasHostFeature " + name, e);
            return false;
        }
    }

    /** Downloaded default theme folder of a product colour. */
    public static File getDefaultDressDir(String productId, String colorId) {
        // The coloured folder is preferred.
        File dir = DownloadRepository.getCacheFile("popup_" + productId + '_' + colorId);
        // When that folder is missing or is a plain file, the "_normal" folder is returned without
        // checking that it exists.
        if (!dir.exists() || dir.isFile()) {
            dir = DownloadRepository.getCacheFile("popup_" + productId + '_' + colorId + "_normal");
        }
        return dir;
    }

    /** Folder of the custom theme dressId of a product colour. */
    public static File getCustomDressDir(String productId, String colorId, String dressId) {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        // Product 12, colour 3 and dress 7 give files/custom-dress/popup-12-3-7 in the app's
        // private storage; the folder is neither created nor checked.
        return new File(new File(context.getFilesDir(), "custom-dress"), "popup-" + productId + '-' + colorId + '-' + dressId);
    }

    /** The theme's config.json; null when the folder or file is missing or unreadable. */
    public static CardInfo readCardInfo(File dressDir) {
        if (dressDir == null) {
            return null;
        }
        File config = new File(dressDir, "config.json");
        // A missing config, or a directory named config.json, gives null before any read.
        if (!config.isFile()) {
            return null;
        }
        try {
            // The whole file is read into memory and decoded as UTF-8 before JsonUtils parses it.
            return JsonUtils.fromJson(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8), CardInfo.class);
        } catch (IOException e) {
            Logger2.log(6, TAG, "readCardInfo " + config, e);
            return null;
        }
    }

    /** A resource path of a theme config inside its folder; null without folder or path. */
    public static File resolveFile(File dressDir, String path) {
        // The path is joined as given; the resulting file need not exist.
        if (dressDir == null || TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(dressDir, path);
    }
}
