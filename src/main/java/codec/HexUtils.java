/*
 * Converts between byte arrays and hex text and packs ints in little-endian order. The extra
 * toHexString, encode, bytesToHex and hexToBytes entry points all delegate to the same two
 * routines.
 */
package codec;

import java.util.Locale;

/**
 * Hex text of byte arrays (log lines, account keys, payload dumps) and the little-endian int
 * packing the earphone protocol uses.
 */
public final class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    /** Upper-case hex of the bytes, two digits each; "" for null or empty. */
    public static String toHex(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The high nibble is masked after the shift because the byte is sign-extended: 0xAB is
            // -85, -85 >> 4 is -6, and & 0x0F gives 10, the digit 'A'.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static String toHexString(byte[] data) {
        return toHex(data);
    }

    public static String encode(byte[] data) {
        return toHex(data);
    }

    public static String bytesToHex(byte[] data) {
        return toHex(data);
    }

    /**
     * Bytes of a hex text (either case, an optional "0x" prefix, an odd length read as if it had
     * a leading 0). Null for null text; an IllegalArgumentException for a character that is not a
     * hex digit.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        String text = hex.trim();
        if (text.startsWith("0x") || text.startsWith("0X")) {
            text = text.substring(2);
        }
        // An odd length gets a leading 0, so "ABC" becomes "0ABC" and decodes to 0x0A, 0xBC.
        if ((text.length() & 1) == 1) {
            text = "0" + text;
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for any character that is not a hex digit, and the check
            // below turns that into an exception.
            int high = Character.digit(text.charAt(i * 2), 16);
            int low = Character.digit(text.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex text: " + hex);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    public static byte[] hexToBytes(String hex) {
        return fromHex(hex);
    }

    /** Upper-case hex of the value, at least six digits ("060C14"): the form of product ids. */
    public static String intToHex(int value) {
        // Short values are zero-padded, so 0x0C14 gives "000C14". Larger values keep all their
        // digits, and a negative value prints its 32-bit form, so -1 gives "FFFFFFFF".
        return String.format(Locale.US, "%06X", value);
    }

    /** The four bytes of the value, least significant first (the protocol's byte order). */
    public static byte[] intToBytes(int value) {
        // Example: 0x12345678 gives the bytes 78 56 34 12.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Little-endian int of up to four bytes from offset (fewer when the array ends earlier). */
    public static int readInt(byte[] data, int offset) {
        int result = 0;
        if (data == null) {
            return 0;
        }
        // Bytes past the end of the array count as 0: {0x34, 0x12} read from offset 0 gives
        // 0x1234.
        for (int i = 0; i < 4 && offset + i < data.length; i++) {
            // & 0xFF stops a negative byte from setting the higher bits through sign extension.
            result |= (data[offset + i] & 0xFF) << (i * 8);
        }
        return result;
    }
}
