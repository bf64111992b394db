/*
 * Compares two series items by priority with the operands swapped; e.g. priorities 3 and 7 give
 * 7.compareTo(3), positive, so 7 sorts first.
 */
package obtatix.ui

import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesListItem
import kotlin.jvm.internal.Lambda

// Orders series by descending priority
object SeriesPriorityComparator :
    Lambda<Int>(2), (PersonalDressSeriesListItem, PersonalDressSeriesListItem) -> Int {

    override fun invoke(first: PersonalDressSeriesListItem, second: PersonalDressSeriesListItem): Int {
        return second.priority.compareTo(first.priority)
    }
}
