/*
 * A single static helper turns a route-extra string into an int with a caller-chosen fallback.
 */
package common;

/** Conversions of the string values pages receive as route extras. */
public final class ValueUtil {
    private ValueUtil() {
    }

    /** value as a decimal int; defaultValue when it is null, empty or not a number. */
    public static int getIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is trimmed, so " 42 " gives 42. An empty string or "0x10"
            // throws NumberFormatException and gives defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
