/*
 * Always returns the fixed size it was built with, without suspending. Equality and hash code
 * follow that size.
 */
package app.sizeresolver

import coil.size.Size

internal class RealSizeResolver(private val size: Size) : SizeResolver {
    override suspend fun size() = size

    override fun equals(other: Any?): Boolean {
        return this === other ||
            other is RealSizeResolver &&
            size == other.size
    }

    override fun hashCode(): Int {
        return size.hashCode()
    }

    override fun toString(): String {
        return "RealSizeResolver(size=$size)"
    }
}
