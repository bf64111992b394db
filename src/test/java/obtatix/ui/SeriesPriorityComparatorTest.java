/*
 * Sorts four dress series items with both SeriesPriorityComparator and
 * SeriesPriorityOrderComparator and expects the same order from each. The items as (id, priority)
 * are (1,1), (2,9), (3,5) and (4,9). Descending priority orders them 9, 9, 5, 1. List.sort is
 * stable and the tie compares as 0, so item 2 stays ahead of item 4, giving 2, 4, 3, 1.
 */
package obtatix.ui;

import static org.junit.Assert.assertEquals;

import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesListItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function2;

public class SeriesPriorityComparatorTest {

    // Highest priority first; equal priorities compare as 0, so they keep their input order.
    @Test
    public void sortsByDescendingPriority() {
        List<Function2<PersonalDressSeriesListItem, PersonalDressSeriesListItem, Integer>> comparators =
                Arrays.asList(SeriesPriorityComparator.INSTANCE, SeriesPriorityOrderComparator.INSTANCE);
        for (Function2<PersonalDressSeriesListItem, PersonalDressSeriesListItem, Integer> comparator : comparators) {
            // A fresh list is built for each comparator, so the second comparator never sorts
            // input the first has already ordered.
            List<PersonalDressSeriesListItem> list = new ArrayList<>(Arrays.asList(item(1, 1), item(2, 9), item(3, 5), item(4, 9)));
            // comparator::invoke adapts the Kotlin Function2 to a Comparator, and its Integer
            // result is unboxed for each comparison.
            list.sort(comparator::invoke);
            List<Integer> ids = new ArrayList<>();
            for (PersonalDressSeriesListItem item : list) {
                ids.add(item.getId());
            }
            assertEquals(Arrays.asList(2, 4, 3, 1), ids);
        }
    }

    private static PersonalDressSeriesListItem item(int id, int priority) {
        PersonalDressSeriesListItem item = new PersonalDressSeriesListItem();
        item.setId(id);
        item.setPriority(priority);
        return item;
    }
}
