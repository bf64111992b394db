/*
 * Serializable, so entries can be put into Intent extras. Subclasses override getDisplayName; the
 * base version returns null.
 */
package obtatix.ui;

import java.io.Serializable;

/**
 * Common type of the entries of the personal-dress screens (server themes and user-made dresses).
 */
public abstract class DressItem implements Serializable {
    /** Shown on the list's cards; a user-made dress has none. */
    public String getDisplayName() {
        return null;
    }
}
