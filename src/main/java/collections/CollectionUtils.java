/*
 * Gives a size hint for presizing a list built from an Iterable, without walking the Iterable.
 */
package collections;

import java.util.Collection;

/** Capacity hints for lists built from an Iterable. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** The size of a Collection; defaultSize for any other Iterable (its size is unknown). */
    public static int sizeOrDefault(Iterable<?> iterable, int defaultSize) {
        // Counting a plain Iterable would take a full pass over it, so the caller's default is
        // returned instead.
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : defaultSize;
    }
}
