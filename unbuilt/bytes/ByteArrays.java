package bytes;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Number and byte helpers of the earphone protocol: ints packed into 1-4 bytes in either byte
 * order, byte concatenation, Bluetooth addresses and product ids as text.
 */
public final class ByteArrays {
    private ByteArrays() {
    }

    /**
     * The int held in length (1-4) bytes from offset; littleEndian puts the least significant
     * byte first. An IndexOutOfBoundsException for another length or bytes past the end.
     */
    public static int readInt(byte[] data, int offset, int length, boolean littleEndian) {
        if (length <= 0 || length > 4) {
            throw new IndexOutOfBoundsException("Length must be between 0 and 4");
        }
        if (data.length < offset + length) {
            throw new IndexOutOfBoundsException("The read location must be contained in the array.");
        }
        int result = 0;
        for (int i = 0; i < length; i++) {
            int b = data[offset + i] & 0xFF;
            int shift = littleEndian ? i * 8 : (length - 1 - i) * 8;
            result |= b << shift;
        }
        return result;
    }

    public static int toInt(byte[] data, int offset, int length, boolean littleEndian) {
        return readInt(data, offset, length, littleEndian);
    }

    /** Product id text (hex, optional "0x") as an int; 0 when empty or unreadable. */
    public static int toInt(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return 0;
        }
        String hex = productId.startsWith("0x") || productId.startsWith("0X") ? productId.substring(2) : productId;
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Writes value into length (1-4) bytes of out from offset, in the given byte order. */
    public static void writeInt(int value, byte[] out, int offset, int length, boolean littleEndian) {
        if (length <= 0 || length > 4) {
            throw new IndexOutOfBoundsException("Length must be between 0 and 4");
        }
        if (out.length < offset + length) {
            throw new IndexOutOfBoundsException("The targeted location must be contained in the target array.");
        }
        for (int i = 0; i < length; i++) {
            int shift = littleEndian ? i * 8 : (length - 1 - i) * 8;
            out[offset + i] = (byte) (value >> shift);
        }
    }

    /** first followed by second; a null side counts as empty. */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] a = first != null ? first : new byte[0];
        byte[] b = second != null ? second : new byte[0];
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** size capped at limit (the smaller of the two). */
    public static int limitSize(int size, int limit) {
        return Math.min(size, limit);
    }

    /**
     * Compares two numeric texts (versions like "130") by value: the shorter one is padded with
     * leading zeros. Negative, zero or positive as first is lower, equal or higher.
     */
    public static int compare(String first, String second) {
        String a = first != null ? first : "";
        String b = second != null ? second : "";
        int width = Math.max(a.length(), b.length());
        return padLeftZeros(width, a).compareTo(padLeftZeros(width, b));
    }

    private static String padLeftZeros(int width, String text) {
        StringBuilder sb = new StringBuilder(width);
        for (int i = text.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    /** Product id as the whitelist writes it: upper-case hex, six digits ("060C14"). */
    public static String toIdString(int productId) {
        return String.format(Locale.US, "%06X", productId);
    }

    public static String productIdToString(int productId) {
        return toIdString(productId);
    }

    /**
     * length bytes from offset as a Bluetooth address "AA:BB:CC:DD:EE:FF"; reversed reads them
     * last byte first (addresses travel least significant byte first). Null when the bytes run
     * past the end.
     */
    public static String toAddressString(byte[] data, int offset, int length, boolean reversed) {
        int end = offset + length;
        if (data == null || end > data.length) {
            return null;
        }
        StringBuilder sb = new StringBuilder(18);
        for (int i = 0; i < length; i++) {
            int index = reversed ? end - 1 - i : offset + i;
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", data[index] & 0xFF));
        }
        return sb.toString();
    }
}
