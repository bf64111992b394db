/*
 * Helpers that read model facts out of ProductConfig whitelist entries. They turn nullable
 * function flags into booleans, classify a model's body type and brand, and derive capability
 * gates from those classes. They also find the entry matching a product id and Bluetooth name. The
 * whitelist comes either from WhitelistRepository or from the bundled raw resource, parsed with
 * Gson through JsonUtils. Every predicate treats a null config or function as unsupported.
 */
package util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.coloros.oppopods.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;

/**
 * Whitelist (ProductConfig) predicates and lookups shared by every process.
 * <ul>
 * <li>A function flag of ProductConfig.FunctionConfig is on when it is above 0.</li>
 * <li>Model type: "N" is a neckband, "S" a speaker (one body, one battery, one firmware version);
 * any other type is a true-wireless pair of buds with a case.</li>
 * <li>"realme" models ("rlm") get the reduced feature set unless the whitelist says
 * isSupportRlmDeviceFunction.</li>
 * </ul>
 */
public final class EarphoneUtils {
    private static final String TAG = "EarphoneUtils";
    public static final String TYPE_NECKBAND = "N";
    public static final String TYPE_SPEAKER = "S";
    private static final String BRAND_RLM = "realme";

    private EarphoneUtils() {
    }

    /** A function flag of the whitelist: on when above 0 (a missing value is off). */
    public static boolean isSupported(Integer flag) {
        // A null flag is off instead of failing on unboxing. 0 and negative values are off too, so
        // a flag of 2 is on and -1 is off.
        return flag != null && flag > 0;
    }

    /** Same as isSupported (callers use three names for the one check). */
    public static boolean isSupport(Integer flag) {
        return isSupported(flag);
    }

    /** Same as isSupported (callers use three names for the one check). */
    public static boolean isEnabled(Integer flag) {
        return isSupported(flag);
    }

    /**
     * Personal noise: the model's flag, or for models that keep it apart
     * (PersonalNoiseCompat) the lowest firmware version that has it; versionNum is the running
     * firmware version (-1 when unknown).
     */
    public static boolean isPersonalNoiseSupported(ProductConfig.FunctionConfig function, int versionNum) {
        if (function == null) {
            return false;
        }
        // The model flag wins outright, whatever the firmware version.
        if (isSupported(function.getPersonalNoise())) {
            return true;
        }
        ProductConfig.PersonalNoiseCompat compat = function.getPersonalNoiseCompat();
        // The compat value is a minimum firmware version, and 0 or below disables it. With a
        // minimum of 120, version 118 gives false and 121 gives true. An unknown version of -1
        // never passes.
        return compat != null && compat.getPersonalNoise() > 0 && versionNum >= compat.getPersonalNoise();
    }

    /**
     * Game mode: the model's flag; a gameModeList names the firmware versions that have it, so
     * with a list the running version (versionNum) must be one of them.
     */
    public static boolean isGameModeSupported(ProductConfig.FunctionConfig function, int versionNum) {
        // The main flag must be on before the version list is consulted at all.
        if (function == null || !isSupported(function.getGameMode())) {
            return false;
        }
        List<Integer> versions = function.getGameModeList();
        // A null or empty list means every version has game mode. With a list of [3, 5], version 4
        // gives false and version 5 gives true.
        return versions == null || versions.isEmpty() || versions.contains(versionNum);
    }

    public static boolean isNeckband(ProductConfig config) {
        return config != null && TYPE_NECKBAND.equals(config.getType());
    }

    /** True-wireless buds: every model that is neither a neckband nor a speaker. */
    public static boolean isTws(ProductConfig config) {
        // Anything other than "N" or "S", including a null type, counts as true-wireless.
        return config != null && !isSingleDevice(config.getType());
    }

    /** One body with one battery and one firmware version (neckband or speaker type). */
    public static boolean isSingleDevice(String type) {
        // The comparison is case-sensitive, so a type of "n" is not a neckband.
        return TYPE_NECKBAND.equals(type) || TYPE_SPEAKER.equals(type);
    }

    public static boolean isSingleDevice(ProductConfig config) {
        return config != null && isSingleDevice(config.getType());
    }

    public static boolean isRlm(ProductConfig config) {
        // The brand is compared ignoring case, so "Realme" also gets the reduced set.
        return config != null && BRAND_RLM.equalsIgnoreCase(config.getBrand());
    }

    /** A model that gets the device functions: not a realme model, or one the whitelist allows. */
    public static boolean isProductEnabled(ProductConfig config) {
        // Non-realme models pass at once. Realme models pass only with the whitelist's explicit
        // allowance.
        return config != null && (!isRlm(config) || config.isSupportRlmDeviceFunction());
    }

    /** A model that only gets the core functions (no capsule or wear popups). */
    public static boolean isLegacyProduct(ProductConfig config) {
        return config != null && config.isCoreOnly();
    }

    /**
     * Reports which ear is worn / in the case: true-wireless buds do (sensors in each bud);
     * neckbands and speakers do not.
     */
    public static boolean isWearDetectSupported(ProductConfig config) {
        return isTws(config);
    }

    /** Detects that the buds are in the case (lid and charge contacts): true-wireless buds. */
    public static boolean isCaseDetectSupported(ProductConfig config) {
        // Core-only models are left out even when they are true-wireless.
        return isTws(config) && !isLegacyProduct(config);
    }

    /**
     * Models whose popup depends on the buds being worn rather than being out of the case:
     * neckbands (they have no case).
     */
    public static boolean isSpecialProduct(ProductConfig config) {
        return isNeckband(config);
    }

    /** Protocol product types with the OPO V1 packet format (101, 102). */
    public static boolean isProductTypeSupported(int productType) {
        // Any other product type is reported as unsupported.
        return productType == 101 || productType == 102;
    }

    /**
     * The model for a product id and Bluetooth name. A null id looks up by name alone; an empty
     * name by id alone; with both, a model matching both wins, else the first with that id.
     */
    public static ProductConfig findProductConfig(List<ProductConfig> list, String id, String name) {
        // Without a list, or with neither an id nor a name, there is nothing to match.
        if (list == null || (id == null && TextUtils.isEmpty(name))) {
            return null;
        }
        ProductConfig idMatch = null;
        for (ProductConfig config : list) {
            if (config == null) {
                continue;
            }
            if (id == null) {
                // In name-only mode the first exact name match wins, and ids are ignored.
                if (TextUtils.equals(name, config.getName())) {
                    return config;
                }
                continue;
            }
            // Ids are compared ignoring case but without stripping "0x", so list and caller must
            // write the id the same way.
            if (!id.equalsIgnoreCase(config.getId())) {
                continue;
            }
            if (TextUtils.isEmpty(name) || TextUtils.equals(name, config.getName())) {
                return config;
            }
            // The first id match is kept as the fallback. Given entries A(id 1, name X) and B(id
            // 1, name Y): name "Y" returns B, while name "Z" returns A.
            if (idMatch == null) {
                idMatch = config;
            }
        }
        return idMatch;
    }

    /** The model of a Bluetooth device, by its name; null without a name. */
    public static ProductConfig findProductConfig(BluetoothDevice device, List<ProductConfig> list) {
        if (device == null) {
            return null;
        }
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            Logger2.log(6, TAG, "findProductConfig no permission", e);
            return null;
        }
        return TextUtils.isEmpty(name) ? null : findProductConfig(list, null, name);
    }

    /** Authority of the whitelist's change notices ("<package>.whitelist"); the SDK side watches it. */
    public static String getAuthority(Context context) {
        // The context must be non-null, since its package name is read directly.
        return context.getPackageName() + ".whitelist";
    }

    /** The whitelist the app holds (WhitelistRepository, which falls back to the bundled default). */
    public static List<ProductConfig> getProductConfigs(Context context) {
        if (context == null) {
            // Only a null context is handled here. Otherwise the list is whatever
            // WhitelistRepository currently holds.
            return new ArrayList<>();
        }
        return WhitelistRepository.getInstance().getWhitelistList();
    }

    /** The whitelist bundled in res/raw (melody_model_whitelist_default); empty when unreadable. */
    public static List<ProductConfig> getDefaultWhiteList(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        try (InputStream input = context.getResources().openRawResource(R.raw.melody_model_whitelist_default)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copying stops when read returns -1 at end of stream. The whole resource is then
            // decoded as UTF-8 in one go.
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
            return parseWhitelist(new String(output.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            Logger2.log(6, TAG, "getDefaultWhiteList", e);
            return new ArrayList<>();
        }
    }

    /** The "whiteList" array of a whitelist config JSON (or a bare array); empty when unreadable. */
    static List<ProductConfig> parseWhitelist(String json) {
        List<ProductConfig> list = null;
        if (!TextUtils.isEmpty(json)) {
            JsonElement root = JsonUtils.fromJson(json, JsonElement.class);
            // An object root yields its "whiteList" member, and any other root is used as it is.
            // Both {"whiteList":[...]} and a bare [...] parse, while {"other":1} gives an empty
            // list.
            JsonElement array = root != null && root.isJsonObject() ? ((JsonObject) root).get("whiteList") : root;
            if (array != null && array.isJsonArray()) {
                // The array is serialised back to text and parsed again with a TypeToken, so Gson
                // builds a typed List of ProductConfig.
                list = JsonUtils.fromJson(array.toString(), new TypeToken<List<ProductConfig>>() { }.getType());
            }
        }
        // A null parse result becomes a new empty list, so callers never receive null.
        return list == null ? new ArrayList<>() : list;
    }
}
