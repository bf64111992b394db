/*
 * Reads the whitelist from SupportConfigManager on every call and compares ids as integers parsed
 * from its hex strings. getDeviceCodeByModel resolves an id by name, and needsProductIdMapping
 * tells whether the name already matched. mapDeviceCode tries the colour family id.
 */
package app.scan;

import android.text.TextUtils;

import java.util.List;

import app.support.SupportConfigManager;
import diagnosis.ProductConfig;

/**
 * Product-id remapping of earphones whose advertised (or reported) id is not their whitelist id.
 * A model advertised under another id is resolved by its name; a product whose ids carry the
 * colour index in the low byte (one id per colour) maps to the id of its family, the id with the
 * low byte cleared, when only that one is in the whitelist. Callers then take the colour as the
 * old low byte + 1.
 */
public final class ProductIdMapper {
    private ProductIdMapper() {
    }

    private static List<ProductConfig> whitelist() {
        return SupportConfigManager.getInstance().getWhitelist();
    }

    /** Whitelist ids are hex strings ("0B0102"); -1 when unreadable. */
    private static int parseId(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        try {
            // Example: "0B0102" parses to 0x0B0102; surrounding spaces are trimmed first.
            return Integer.parseInt(id.trim(), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isListed(int productId) {
        for (ProductConfig config : whitelist()) {
            if (parseId(config.getId()) == productId) {
                return true;
            }
        }
        return false;
    }

    /** The id of the whitelist model named name when productId itself is not listed; else productId. */
    public static int getDeviceCodeByModel(int productId, String name) {
        if (TextUtils.isEmpty(name) || isListed(productId)) {
            return productId;
        }
        for (ProductConfig config : whitelist()) {
            int id = parseId(config.getId());
            // Unreadable ids parse to -1 and are skipped. Names match ignoring case, with only the
            // given name trimmed, and the first match wins.
            if (id > 0 && name.trim().equalsIgnoreCase(config.getName())) {
                return id;
            }
        }
        return productId;
    }

    /** Whether the id still needs the colour-family mapping: no whitelist model has this name. */
    public static boolean needsProductIdMapping(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        for (ProductConfig config : whitelist()) {
            if (name.trim().equalsIgnoreCase(config.getName())) {
                return false;
            }
        }
        return true;
    }

    /** productId when listed; else its colour family's id (low byte cleared) when that is listed; else productId. */
    public static int mapDeviceCode(int productId) {
        // Zero and negative ids are returned unchanged, so the -1 of unreadable entries never
        // matches here.
        if (productId <= 0 || isListed(productId)) {
            return productId;
        }
        // Example: an unlisted 0x0B0103 gives the family 0x0B0100; if that is listed it is
        // returned, and the colour is 0x03 + 1 = 4. An id whose low byte is already 0 is not
        // looked up twice.
        int familyId = productId & ~0xFF;
        return familyId != productId && isListed(familyId) ? familyId : productId;
    }
}
