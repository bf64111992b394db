/*
 * Reverses the priority comparison of two series items: for priorities 3 and 7 it returns
 * 7.compareTo(3), a positive value, putting 7 first.
 */
package obtatix.ui

import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesListItem
import kotlin.jvm.internal.Lambda

// Orders series by descending priority
object SeriesPriorityOrderComparator :
    Lambda<Int>(2), (PersonalDressSeriesListItem, PersonalDressSeriesListItem) -> Int {

    override fun invoke(first: PersonalDressSeriesListItem, second: PersonalDressSeriesListItem): Int {
        return second.priority.compareTo(first.priority)
    }
}
