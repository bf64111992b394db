/*
 * Builds a Bloom filter by hand and checks that findTargetByBloomFilter returns the list index of
 * the id whose bits are all set, or -1. An id whose length differs from the given 16 is skipped
 * but still takes an index.
 */
package app.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountBloomFilterTest {

    private static byte[] range(int from) {
        byte[] b = new byte[16];
        for (int i = 0; i < 16; i++) {
            b[i] = (byte) (from + i);
        }
        return b;
    }

    /** Sets the 8 bits the filter reads for item: SHA-256 words (big-endian, unsigned) mod size. */
    private static byte[] filterFor(byte[] item, int bytes) throws Exception {
        byte[] filter = new byte[bytes];
        byte[] d = MessageDigest.getInstance("SHA-256").digest(item);
        for (int i = 0; i < 8; i++) {
            // Each group of 4 digest bytes forms an unsigned big-endian 32-bit word. The 0xffL
            // masks stop sign extension, and the long type keeps the top bit from making the word
            // negative.
            long word = ((d[4 * i] & 0xffL) << 24) | ((d[4 * i + 1] & 0xffL) << 16) | ((d[4 * i + 2] & 0xffL) << 8) | (d[4 * i + 3] & 0xffL);
            // Example with 32 bytes: bit = word mod 256, so a word that gives 77 sets bit 5 of
            // byte 9.
            int bit = (int) (word % (bytes * 8L));
            filter[bit / 8] |= (byte) (1 << (bit % 8));
        }
        return filter;
    }

    @Test
    public void findsTheAccountWhoseBitsAreAllSetAndCountsSkippedEntries() throws Exception {
        byte[] a = range(0);
        byte[] b = range(16);
        byte[] filter = filterFor(a, 32);
        // [wrong length, non-member, member]: the index keeps counting over skipped entries.
        List<byte[]> ids = Arrays.asList(new byte[3], b, a);
        assertEquals(2, AccountBloomFilter.findTargetByBloomFilter(ids, 16, filter, null));
        // The -1 for b alone relies on b's bits not all falling among those set for a; an empty
        // list also gives -1.
        assertEquals(-1, AccountBloomFilter.findTargetByBloomFilter(Arrays.asList(b), 16, filter, null));
        assertEquals(-1, AccountBloomFilter.findTargetByBloomFilter(Collections.emptyList(), 16, filter, null));
    }
}
