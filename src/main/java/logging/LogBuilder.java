/*
 * All helpers are stateless statics. The builder helpers return or mutate the StringBuilder the
 * caller passes, so a builder reused after an append-and-log call still holds the appended text.
 * Addresses are masked only through finish (via Logger2.sanitize) and appendAddressAndLog. Every
 * other helper writes values as String.valueOf renders them.
 */
package logging;

import util.Logger2;

/**
 * Small helpers that build log messages and write them through {@link Logger2}: start a builder,
 * append values, append a masked address, append a hex value, then log. The "append and log"
 * helpers write a debug line ({@link Logger2#log(String, String)}); {@link #logException} writes
 * an error line with the throwable.
 */
public final class LogBuilder {
    private LogBuilder() {
    }

    /** A new builder holding prefix. */
    public static StringBuilder of(String prefix) {
        return new StringBuilder().append(prefix);
    }

    /** prefix followed by value ("null" for null). */
    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    /** p1 v1 p2 v2 p3 in a new builder, e.g. build("a=", 1, ", b=", true, ", c=") gives "a=1, b=true, c=". */
    public static StringBuilder build(String p1, Object v1, String p2, Object v2, String p3) {
        // Null values print as "null" because StringBuilder.append(Object) uses String.valueOf.
        return new StringBuilder().append(p1).append(v1).append(p2).append(v2).append(p3);
    }

    /** Appends v1 sep v2 suffix to builder and returns it. */
    public static StringBuilder appendPair(StringBuilder builder, Object v1, String sep, Object v2, String suffix) {
        return builder.append(v1).append(sep).append(v2).append(suffix);
    }

    /** Appends value in hex (no "0x") and then suffix to builder and returns it. */
    public static StringBuilder appendHex(int value, StringBuilder builder, String suffix) {
        // Integer.toHexString treats the int as unsigned and does not pad it, so -1 appends
        // "ffffffff" and 255 appends "ff".
        return builder.append(Integer.toHexString(value)).append(suffix);
    }

    /** Appends the value (addresses inside are masked) and returns the whole text. */
    public static String finish(Object value, StringBuilder builder) {
        return builder.append(Logger2.sanitize(value)).toString();
    }

    /** A trimmed text; null gives "". */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /** Logs prefix followed by value under tag. */
    public static void log(String prefix, Object value, String tag) {
        Logger2.log(tag, prefix + value);
    }

    /** Appends value to builder and logs the builder's text under tag. */
    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        builder.append(value);
        // The builder keeps the appended value after logging; it is not reset.
        Logger2.log(tag, builder.toString());
    }

    /** Appends the masked address to builder and logs it under tag, with t if set. */
    public static void appendAddressAndLog(StringBuilder builder, String address, String tag, Throwable t) {
        builder.append(Logger2.maskAddress(address));
        // t may be null; it is passed unchanged to Logger2.log.
        Logger2.log(tag, builder.toString(), t);
    }

    /** Appends value in hex (no "0x") to builder and logs it under tag. */
    public static void appendHexAndLog(int value, StringBuilder builder, String tag) {
        builder.append(Integer.toHexString(value));
        Logger2.log(tag, builder.toString());
    }

    /** Logs msg with the throwable as an error under tag. */
    public static void logException(String msg, Throwable t, String tag) {
        // The argument order here (message, throwable, tag) differs from Logger2's (priority, tag,
        // message, throwable).
        Logger2.log(android.util.Log.ERROR, tag, msg, t);
    }
}
