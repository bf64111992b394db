/*
 * A read-only, serializable list over an enum's entries array. get checks the index bounds, and
 * membership tests use the element's ordinal for constant-time lookup.
 */
package app.enums

import java.io.Serializable
import kotlin.enums.EnumEntries

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(),
    EnumEntries<T>,
    Serializable {
    override val size: Int get() = entries.size

    override fun get(index: Int): T {
        val size = entries.size
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("index: $index, size: $size")
        }

        return entries[index]
    }

    /**
     * Looks up the slot at the element's ordinal and checks that it holds that same element; an
     * out-of-range ordinal gives false.
     */
    override fun contains(element: T): Boolean {
        val ordinal = element.ordinal
        return (ordinal >= 0 && ordinal <= entries.lastIndex) && entries[ordinal] == element
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if ((ordinal >= 0 && ordinal <= entries.lastIndex) && entries[ordinal] == element) ordinal else -1
    }

    /**
     * Each constant appears once, so the first and last index are the same.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
