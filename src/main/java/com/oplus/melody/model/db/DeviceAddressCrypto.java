/*
 * Wraps one lazily built deterministic AEAD key and offers string encryption, decryption and a
 * side store for coordinates. encrypt and decrypt undo each other only while the same keyset is
 * present, and both fall back quietly when no key can be built. A coordinate goes in through
 * encryptCoordinate under a key from coordinateKey, and getCoordinate rebuilds that key from the
 * clear MAC to read it back.
 */
package com.oplus.melody.model.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.daead.DeterministicAeadConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import util.AppContext;
import util.Logger2;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts what the database must not hold in clear: MAC addresses, device names, location texts
 * and coordinates. Encryption is deterministic (AES-SIV), so an encrypted MAC still works as a key
 * in WHERE clauses. Encrypted text carries the PREFIX, which is how isEncrypted tells it apart from
 * rows written before encryption. Coordinates are not stored in the table at all: they are kept
 * encrypted in a private preferences file under a key made from the MAC, and the table holds 0.
 */
public final class DeviceAddressCrypto {
    private static final String TAG = "DeviceAddressCrypto";
    public static final String PREFIX = "enc1:";
    private static final String KEYSET_NAME = "melody_address_keyset";
    private static final String KEYSET_PREFS = "melody_address_keyset_prefs";
    private static final String MASTER_KEY_URI = "android-keystore://melody_address_master_key";
    private static final String COORDINATE_PREFS = "melody_device_coordinates";
    private static final byte[] ASSOCIATED_DATA = "melody_device".getBytes(StandardCharsets.UTF_8);
    /**
     * Built once per process by aead(); it stays null while key creation fails, so each later call
     * tries again.
     */
    private static volatile DeterministicAead sAead;

    private DeviceAddressCrypto() {
    }

    /**
     * Double-checked locking on the class: the volatile read lets later calls skip the lock, and
     * the second null check keeps two threads from building two keysets.
     */
    private static DeterministicAead aead() {
        if (sAead == null) {
            synchronized (DeviceAddressCrypto.class) {
                if (sAead == null) {
                    try {
                        // The deterministic AEAD key types must be registered with Tink before a
                        // keyset handle can produce this primitive.
                        DeterministicAeadConfig.register();
                        // The keyset lives in the preferences file KEYSET_PREFS and is encrypted
                        // by the Android Keystore master key; the first run generates an
                        // AES256_SIV keyset and later runs load the same one, which keeps earlier
                        // ciphertexts readable.
                        sAead = new AndroidKeysetManager.Builder()
                                .withSharedPref(AppContext.context, KEYSET_NAME, KEYSET_PREFS)
                                .withKeyTemplate(KeyTemplates.get("AES256_SIV"))
                                .withMasterKeyUri(MASTER_KEY_URI)
                                .build()
                                .getKeysetHandle()
                                .getPrimitive(DeterministicAead.class);
                    } catch (Exception e) {
                        Logger2.log(6, TAG, "cannot create the address key", e);
                    }
                }
            }
        }
        return sAead;
    }

    public static boolean isEncrypted(String value) {
        // Only the prefix is checked, so null counts as clear and any text starting with enc1:
        // counts as encrypted.
        return value != null && value.startsWith(PREFIX);
    }

    /**
     * The encrypted form of value; empty, already encrypted or (without a key) values come back
     * unchanged.
     */
    public static String encrypt(String value) {
        // Skipping prefixed values keeps prefixes from nesting, so encrypt(encrypt(x)) equals
        // encrypt(x).
        if (TextUtils.isEmpty(value) || isEncrypted(value)) {
            return value;
        }
        DeterministicAead aead = aead();
        if (aead == null) {
            return value;
        }
        try {
            // The same input with the same associated data always gives the same bytes, so two
            // writes of one MAC produce one identical column value.
            byte[] cipher = aead.encryptDeterministically(value.getBytes(StandardCharsets.UTF_8), ASSOCIATED_DATA);
            return PREFIX + Base64.encodeToString(cipher, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger2.log(6, TAG, "encrypt failed", e);
            return value;
        }
    }

    /**
     * The clear form of value; a value that is not encrypted comes back unchanged, one that cannot
     * be decrypted comes back as "".
     */
    public static String decrypt(String value) {
        if (!isEncrypted(value)) {
            return value;
        }
        DeterministicAead aead = aead();
        // Unlike encrypt, a missing key gives "" rather than the input, so an encrypted value is
        // never handed back as if it were clear.
        if (aead == null) {
            return "";
        }
        try {
            byte[] cipher = Base64.decode(value.substring(PREFIX.length()), Base64.NO_WRAP);
            return new String(aead.decryptDeterministically(cipher, ASSOCIATED_DATA), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger2.log(6, TAG, "decrypt failed", e);
            return "";
        }
    }

    /**
     * Preference key of one coordinate of a device: its encrypted MAC plus the axis.
     */
    public static String coordinateKey(String macAddress, boolean latitude) {
        // Because encryption is deterministic, one MAC and axis always map to the same preference
        // key, e.g. latitude gives the encrypted MAC followed by _lat.
        return encrypt(macAddress) + (latitude ? "_lat" : "_lng");
    }

    /**
     * Stores value encrypted under key and returns what the table column holds instead (0).
     */
    public static double encryptCoordinate(String key, double value) {
        SharedPreferences preferences = coordinatePreferences();
        if (preferences != null && !TextUtils.isEmpty(key)) {
            // apply writes asynchronously; the value is saved as encrypted decimal text, e.g. 31.2
            // is saved as the encryption of "31.2".
            preferences.edit().putString(key, encrypt(Double.toString(value))).apply();
        }
        return 0.0d;
    }

    /**
     * The stored coordinate of a device in clear text, or null when none was stored.
     */
    public static String getCoordinate(String macAddress, boolean latitude) {
        SharedPreferences preferences = coordinatePreferences();
        if (preferences == null || TextUtils.isEmpty(macAddress)) {
            return null;
        }
        String stored = preferences.getString(coordinateKey(macAddress, latitude), null);
        return stored != null ? decrypt(stored) : null;
    }

    /**
     * Lenient parser for getCoordinate's result: null, "" and non-numeric text all give 0, e.g.
     * "31.2" gives 31.2 but "abc" gives 0.
     */
    public static double toDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0.0d;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0d;
        }
    }

    private static SharedPreferences coordinatePreferences() {
        Context context = AppContext.context;
        // Null until AppContext.context is set; until then the coordinate methods store nothing
        // and find nothing.
        return context != null ? context.getSharedPreferences(COORDINATE_PREFS, Context.MODE_PRIVATE) : null;
    }
}
