/*
 * Builds a sorted copy of any Iterable and leaves the source untouched.
 */
package collections;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Sorted copies of an Iterable. */
public final class SortUtils {
    private SortUtils() {
    }

    /** A new list with the items of iterable in the order of comparator; equal items keep their order. */
    public static <T> List<T> sortedWith(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        // Presized from the collection's size, or 10 for other iterables; a null iterable yields
        // an empty list.
        List<T> list = new ArrayList<>(CollectionUtils.sizeOrDefault(iterable, 10));
        if (iterable != null) {
            for (T item : iterable) {
                list.add(item);
            }
        }
        // A null comparator sorts by natural order, which requires the items to be Comparable.
        list.sort(comparator);
        return list;
    }
}
