/*
 * Builds the noise-mode menus for an earphone and stores them on its DeviceInfo.
 * updateNoiseShortcuts finds which mode type is current and indexes the modes by type. It then
 * calls addShortcutMenu and addSwitchMenu for six fixed types in a set order. Each of those skips
 * a type that is absent from the map or fails isModeSupported, and gets its entry's link from
 * buildModeUri. restoreNoiseData looks up a product's modes in the whitelist by name and sends
 * them down the same path. Every method is static and keeps no state.
 */
package app.noise;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.zaldario.WhitelistRepository;

import com.coloros.oppopods.R;
import com.oplus.melody.btsdk.protocol.commands.CurrentNoiseModeInfo;
import com.oplus.mydevices.sdk.device.ConnectState;
import com.oplus.mydevices.sdk.device.DeviceInfo;
import com.oplus.mydevices.sdk.device.ShortcutMenu;
import com.oplus.mydevices.sdk.device.SwitchMenu;

import diagnosis.ProductConfig;
import diagnosis.ProductConfig.NoiseReductionMode;

import btsdk.util.BtsdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

/**
 * Util functions for noise reduction
 *
 */
public class NoiseReductionUtils {

    /**
     * Adds an entry only when the type is in the map and its mode passes isModeSupported; the
     * title string is passed twice, and the entry is on only when currentModeType equals type.
     */
    public static void addSwitchMenu(Context context, String productId, DeviceInfo deviceInfo,
            final int currentModeType, List<SwitchMenu> switchMenuList,
            HashMap<Integer, NoiseReductionMode> modes, final int type, final int titleId,
            final int offIcon, final int onIcon) {
        if (modes.containsKey(type)) {
            NoiseReductionMode mode = modes.get(type);
            if (isModeSupported(mode)) {
                SwitchMenu switchMenu =
                        new SwitchMenu(String.valueOf(type), context.getString(titleId),
                                context.getString(titleId), offIcon, onIcon, currentModeType == type,
                                buildModeUri(productId, deviceInfo, type));
                switchMenuList.add(switchMenu);
            }
        }
    }

    /**
     * Same gate as addSwitchMenu; the entry carries the link from buildModeUri and a JSON extra
     * holding type, mac, product_name and product_id.
     */
    public static void addShortcutMenu(Context context, String productId, DeviceInfo deviceInfo,
            final int currentModeType, List<ShortcutMenu> shortcuts,
            HashMap<Integer, NoiseReductionMode> modes, final int type, final int titleId) {
        if (modes.containsKey(type)) {
            NoiseReductionMode mode = modes.get(type);
            if (isModeSupported(mode)) {
                final String modeIndex = String.valueOf(type);
                String title = context.getString(titleId);
                String uriString = buildModeUri(productId, deviceInfo, type);
                final String packageName = "com.oplus.melody.setgate";
                int dataType = 1;
                JSONObject obj = new JSONObject();
                try {
                    obj.put("type", type).put("mac", deviceInfo.getMacAddress())
                            .put("product_name", deviceInfo.getName()).put("product_id", productId);
                } catch (Exception e) {
                    Logger2.log(6, "NoiseReductionUtils", "create json", e);
                }
                // toString runs even after a failed put, so the extra may hold only the keys added
                // before the failure.
                String extra = obj.toString();
                int checked = currentModeType != type ? 0 : 1;
                ShortcutMenu shortcutMenu =
                        new ShortcutMenu(modeIndex, title, null, 0, 0, packageName, dataType,
                                uriString, extra, checked);
                shortcuts.add(shortcutMenu);
            }
        }
    }

    /**
     * Picks one of two hard-coded base URIs by DeviceCheck.isHeadsetApp, then appends the mode
     * type twice (as type and as protocol) plus mac, product_name and product_id. Uri.Builder
     * encodes each value, so for type 2 the query starts type=2&protocol=2.
     */
    public static String buildModeUri(String productId, DeviceInfo deviceInfo, int type) {
        String scheme =
                DeviceCheck.isHeadsetApp(AppContext.context)
                        ? "oppopods://com.coloros.oppopods/headset"
                        : "melody://com.oplus.melody/headset";
        Uri.Builder builder =
                Uri.parse(scheme)
                        .buildUpon()
                        .appendQueryParameter("type", String.valueOf(type))
                        .appendQueryParameter("protocol", String.valueOf(type))
                        .appendQueryParameter("mac", deviceInfo.getMacAddress())
                        .appendQueryParameter("product_name", deviceInfo.getName())
                        .appendQueryParameter("product_id", productId);
        return builder.build().toString();
    }

    /**
     * A null mode, or one whose getDecideByEarDevice is true, is left out of the menus; every
     * other mode is offered.
     */
    public static boolean isModeSupported(NoiseReductionMode mode) {
        if (mode == null || mode.getDecideByEarDevice()) {
            if (Logger2.DEBUG) {
                Logger2.debug("NoiseReductionUtils",
                        "isNoiseReductionModeSupported, not supported : " + mode);
            }
            return false;
        }
        Logger2.debug("NoiseReductionUtils",
                "isNoiseReductionModeSupported, supported : " + mode.getModeType());
        return true;
    }

    public static void restoreNoiseData(Context context, DeviceInfo deviceInfo,
            String productName) {
        // A null or empty name stops before the lookup, and the device's menus stay as they are.
        if (TextUtils.isEmpty(productName)) {
            Logger2.log(6, "NoiseReductionUtils",
                    "restore device noise data failed, name is null");
            return;
        }
        // Looked up by product name with a null first key; with no match nothing changes.
        ProductConfig productConfig =
                WhitelistRepository.getInstance().getWhitelistByKey(null, productName);
        if (productConfig != null) {
            List<NoiseReductionMode> noiseReductionModelList =
                    productConfig.getFunction().getNoiseReductionMode();
            // An empty product id and a new CurrentNoiseModeInfo are passed, so the current mode
            // comes only from that object's default index and the device's connect state.
            updateNoiseShortcuts(context,
                    "",
                    deviceInfo,
                    new CurrentNoiseModeInfo(),
                    noiseReductionModelList);
        }
    }

    public static void updateNoiseShortcuts(Context context, String productId,
            DeviceInfo deviceInfo, CurrentNoiseModeInfo info, List<NoiseReductionMode> modes) {
        // A null list returns before any setter, so the device keeps its menus; an empty list
        // instead replaces them with empty lists.
        if (modes == null) {
            Logger2.info("NoiseReductionUtils", "dev don't support noise, return");
            return;
        }
        // -1 stands for no known index and is kept when info is null.
        int currentNoiseReductionModeIndex = -1;
        if (info != null) {
            currentNoiseReductionModeIndex = info.getCurrentNoiseReductionModeIndex();
        }
        // mode type owning the current index (directly or through a child mode), 1 if none
        int defaultNoiseModeType = 1;
        // The current mode is searched only for a connected device; otherwise the default type
        // stays.
        boolean connected = deviceInfo.getMConnectState() == ConnectState.CONNECTED;
        if (currentNoiseReductionModeIndex != -1 && connected && !BtsdkUtils.isNullOrEmpty(modes)) {
            // The first hit in list order wins, and a mode's own protocol index is tested before
            // its children's. A child match reports its parent's type: for index 7, a type-5 mode
            // whose child has protocol index 7 gives 5, unless an earlier mode already matched 7.
            found:
            for (NoiseReductionMode mode : modes) {
                if (mode == null) {
                    continue;
                }
                if (mode.getProtocolIndex() == currentNoiseReductionModeIndex) {
                    defaultNoiseModeType = mode.getModeType();
                    // This plain break sits directly in the outer loop, so it ends the search.
                    break;
                }
                List<NoiseReductionMode> children = mode.getChildrenMode();
                if (BtsdkUtils.isNullOrEmpty(children)) {
                    continue;
                }
                for (NoiseReductionMode child : children) {
                    if (child.getProtocolIndex() == currentNoiseReductionModeIndex) {
                        defaultNoiseModeType = mode.getModeType();
                        // The label is needed because a plain break here would leave only the
                        // children loop.
                        break found;
                    }
                }
            }
        }

        List<ShortcutMenu> shortcuts = new ArrayList<>();
        List<SwitchMenu> switchMenuList = new ArrayList<>();
        // If two modes share a type, the later one in the list replaces the earlier one; null
        // entries are skipped.
        HashMap<Integer, NoiseReductionMode> modeMap = new HashMap<>();
        for (NoiseReductionMode mode : modes) {
            if (mode != null) {
                modeMap.put(mode.getModeType(), mode);
            }
        }

        // Entries are added in the fixed type order 4, 3, 5, 1, 2, 6, which sets the order of both
        // lists; a type outside these six never gets an entry.
        final int defMode = defaultNoiseModeType;
        addShortcutMenu(context, productId, deviceInfo, defMode, shortcuts, modeMap,
                4, R.string.melody_mydevices_noise_reduction_action_strong_reduction);
        addSwitchMenu(context, productId, deviceInfo, defMode, switchMenuList, modeMap,
                4, R.string.melody_mydevices_noise_reduction_action_strong_reduction,
                R.drawable.icon_noise_reduction_strong_off,
                R.drawable.icon_noise_reduction_strong_on);

        addShortcutMenu(context, productId, deviceInfo, defMode, shortcuts, modeMap,
                3, R.string.melody_mydevices_noise_reduction_action_weak_reduction);
        addSwitchMenu(context, productId, deviceInfo, defMode, switchMenuList, modeMap,
                3, R.string.melody_mydevices_noise_reduction_action_weak_reduction,
                R.drawable.icon_noise_reduction_weak_off,
                R.drawable.icon_noise_reduction_weak_on);

        addShortcutMenu(context, productId, deviceInfo, defMode, shortcuts, modeMap,
                5, R.string.melody_mydevices_noise_reduction_action_reduction);
        addSwitchMenu(context, productId, deviceInfo, defMode, switchMenuList, modeMap,
                5, R.string.melody_mydevices_noise_reduction_action_reduction,
                R.drawable.icon_noise_reduction_strong_off,
                R.drawable.icon_noise_reduction_strong_on);

        addShortcutMenu(context, productId, deviceInfo, defMode, shortcuts, modeMap,
                1, R.string.melody_mydevices_noise_reduction_action_close_reduction);
        addSwitchMenu(context, productId, deviceInfo, defMode, switchMenuList, modeMap,
                1, R.string.melody_mydevices_noise_reduction_action_close_reduction,
                R.drawable.icon_noise_reduction_normal_off,
                R.drawable.icon_noise_reduction_normal_on);

        addShortcutMenu(context, productId, deviceInfo, defMode, shortcuts, modeMap,
                2,
                R.string.melody_mydevices_noise_reduction_action_pass_through_reduction);
        addSwitchMenu(context, productId, deviceInfo, defMode, switchMenuList, modeMap,
                2,
                R.string.melody_mydevices_noise_reduction_action_pass_through_reduction,
                R.drawable.icon_noise_reduction_transparent_off,
                R.drawable.icon_noise_reduction_transparent_on);

        addShortcutMenu(context, productId, deviceInfo, defMode, shortcuts, modeMap,
                6,
                R.string.melody_mydevices_noise_reduction_action_pass_through_reduction_voice);
        addSwitchMenu(context, productId, deviceInfo, defMode, switchMenuList, modeMap,
                6,
                R.string.melody_mydevices_noise_reduction_action_pass_through_reduction_voice,
                R.drawable.icon_noise_reduction_listen_off,
                R.drawable.icon_noise_reduction_listen_on);

        if (Logger2.DEBUG) {
            Logger2.verbose("NoiseReductionUtils", "updateNoiseShortCuts: " + shortcuts, null);
        }
        // Both lists are set even when empty, replacing whatever menus the device had.
        deviceInfo.setShortcuts(shortcuts);
        deviceInfo.setSwitchMenuList(switchMenuList);
    }
}
