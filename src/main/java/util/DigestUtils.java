/*
 * Computes SHA-256 with a fresh MessageDigest on each call, so concurrent callers share no digest
 * state.
 */
package util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of a byte array (32 bytes), as the account-key bloom filter needs it.
 */
public final class DigestUtils {
    private static final String TAG = "DigestUtils";

    private DigestUtils() {
    }

    /** Returns null when the platform has no SHA-256. */
    public static byte[] digest(byte[] data) {
        try {
            // SHA-256 output is always 32 bytes, whatever the input length.
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            Logger2.log(6, TAG, "digest", e);
            return null;
        }
    }
}
