/*
 * Matches equalizer entries by comparing their name with prefix; kind 1 adds a digits-only rule
 * for the rest of the name. A null entry, name or prefix never matches.
 */
package util;

import java.util.function.Predicate;

import app.melody.eq.EqData;

/**
 * Name filter of the custom equalizer list. Kind 1: the entry's name is the prefix followed by
 * digits only (the names the app generates, "Custom 3"); other kinds: the name starts with the
 * prefix.
 */
public final class NamePrefixPredicate implements Predicate<EqData> {
    public final String prefix;
    public final int kind;

    public NamePrefixPredicate(String prefix, int kind) {
        this.prefix = prefix;
        this.kind = kind;
    }

    @Override
    public boolean test(EqData eqData) {
        String name = eqData != null ? eqData.getName() : null;
        if (name == null || prefix == null || !name.startsWith(prefix)) {
            return false;
        }
        if (kind != 1) {
            return true;
        }
        String rest = name.substring(prefix.length());
        // With prefix "Custom " and kind 1, "Custom 3" leaves "3" and matches, "Custom " leaves
        // nothing and fails, and "Custom 3a" fails on 'a'.
        if (rest.isEmpty()) {
            return false;
        }
        for (int i = 0; i < rest.length(); i++) {
            // Character.isDigit also accepts non-ASCII Unicode digits.
            if (!Character.isDigit(rest.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
