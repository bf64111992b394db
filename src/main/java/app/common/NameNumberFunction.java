/*
 * Turns an equalizer entry into the number that follows a fixed prefix in its name, parsed as a
 * BigInteger in the given radix. Any entry whose name cannot be read that way maps to -1.
 */
package app.common;

import java.math.BigInteger;
import java.util.function.Function;

import app.melody.eq.EqData;

/**
 * The number after the prefix in an equalizer entry's name, read in the given radix ("Custom 12"
 * with prefix "Custom " gives 12); BigInteger so long digit runs do not overflow. Entries whose
 * suffix is no number give -1.
 */
public final class NameNumberFunction implements Function<EqData, BigInteger> {
    public final String prefix;
    public final int radix;

    public NameNumberFunction(String prefix, int radix) {
        this.prefix = prefix;
        this.radix = radix;
    }

    @Override
    public BigInteger apply(EqData eqData) {
        String name = eqData != null ? eqData.getName() : null;
        if (name == null || prefix == null || !name.startsWith(prefix)) {
            // A null entry, a null name, a null prefix and a name without the prefix all end here.
            return BigInteger.ONE.negate();
        }
        try {
            // With prefix "Custom " and radix 16, "Custom ff" gives 255. An empty suffix, a
            // trailing space, or a radix outside Character.MIN_RADIX..MAX_RADIX throws
            // NumberFormatException and falls to -1. A signed suffix such as "-1" parses as a
            // number.
            return new BigInteger(name.substring(prefix.length()), radix);
        } catch (NumberFormatException e) {
            return BigInteger.ONE.negate();
        }
    }
}
