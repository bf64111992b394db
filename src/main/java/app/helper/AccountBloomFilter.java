/*
 * Finds the first account id whose digest lands only on set bits of a Bloom filter bit array, and
 * returns that id's position in the list. Each id of the expected record length is copied into a
 * reusable buffer and digested. The digest is cut into eight 32-bit words, and each word picks one
 * filter bit. The id matches only if all eight bits are set.
 */
package app.helper;

import logging.LogBuilder;

import util.DigestUtils;
import util.Logger2;

import java.security.SecureRandom;
import java.util.List;

public class AccountBloomFilter {
    public static SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns -1 on an empty list or when no id matches. The returned index counts every list
     * entry, including null or wrong-length entries, which are logged and skipped.
     */
    public static int findTargetByBloomFilter(List<byte[]> accountsIds, int filterRecordLen, byte[] filterBitSet, byte[] salt) {
        int filterLenByte = filterBitSet.length;
        int filterSizeBits = filterLenByte * 8;
        byte[] filterItem = new byte[filterRecordLen];
        int iter = -1;
        if (accountsIds.isEmpty()) {
            Logger2.log(5, "AccountUtils", "findTargetByBloomFilter, from cache is empty.");
            return -1;
        }
        for (byte[] item : accountsIds) {
            ++iter;
            if (item != null && item.length == filterRecordLen) {
                System.arraycopy(item, 0, filterItem, 0, filterRecordLen);
                byte[] digested = DigestUtils.digest(filterItem);
                if (digested == null) continue;
                boolean allMatched = true;
                // Reads digest bytes 0 to 31, so the digest must be at least 32 bytes long.
                for (int i = 0; i < 8; ++i) {
                    int offset = i << 2;
                    // Big-endian 32-bit word of the digest, used as an unsigned value.
                    int word = (digested[offset] & 0xff) << 24 | (digested[offset + 1] & 0xff) << 16 | (digested[offset + 2] & 0xff) << 8 | digested[offset + 3] & 0xff;
                    // Masking to a long keeps words with the top bit set non-negative. Example:
                    // with a 16-byte filter (128 bits) and word 261, the bit is 261 % 128 = 5, so
                    // byte 0 is tested with mask 0x20.
                    int bitIndex = (int)((word & 0xffffffffL) % filterSizeBits);
                    int byteIndex = bitIndex / 8;
                    byte bitMask = (byte)(1 << bitIndex % 8);
                    if ((filterBitSet[byteIndex] & bitMask) != 0) continue;
                    allMatched = false;
                    break;
                }
                if (allMatched) return iter;
            } else {
                Logger2.log(5, "AccountUtils", LogBuilder.of("filter key length is error: ").append(item == null ? 0 : item.length).append(". It should be ").append(filterRecordLen).toString());
            }
        }
        return -1;
    }
}
