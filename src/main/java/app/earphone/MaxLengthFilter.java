/*
 * Android input filter that limits a text field by its UTF-8 byte count instead of its character
 * count.
 */
package app.earphone;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the text within a number of UTF-8 bytes (the earphone stores EQ names by byte length):
 * input that would pass the limit is cut to the longest prefix that fits, never inside a
 * surrogate pair.
 */
public class MaxLengthFilter implements InputFilter {
    private final int maxBytes;

    public MaxLengthFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Bytes of the text that stays: everything before the replaced range plus everything after
        // it.
        int kept = byteLength(dest.subSequence(0, dstart)) + byteLength(dest.subSequence(dend, dest.length()));
        int room = maxBytes - kept;
        // Returning null tells the framework to accept the input unchanged.
        if (byteLength(source.subSequence(start, end)) <= room) {
            return null;
        }
        int cut = start;
        // Grows the kept prefix one code point at a time. Example: with room 4 and source "aé中"
        // (1, 2 and 3 bytes), "aé" is kept at 3 bytes, because adding 中 would make 6. If room is
        // zero or negative, cut stays at start and the result is empty.
        while (cut < end) {
            // A surrogate pair moves as one step. A high surrogate that is the last char of the
            // range is taken alone.
            int next = Character.isHighSurrogate(source.charAt(cut)) && cut + 1 < end ? cut + 2 : cut + 1;
            if (byteLength(source.subSequence(start, next)) > room) {
                break;
            }
            cut = next;
        }
        return source.subSequence(start, cut);
    }

    static int byteLength(CharSequence text) {
        return text.toString().getBytes(StandardCharsets.UTF_8).length;
    }
}
