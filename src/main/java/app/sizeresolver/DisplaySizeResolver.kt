/*
 * Resolves an image size to the full display width and height in pixels. It reads the context's
 * display metrics on each call to size, so a rotation changes later results. Two instances are
 * equal when they hold the same context.
 */
package app.sizeresolver

import android.content.Context
import coil.size.Dimension
import coil.size.Size

/**
 * A [SizeResolver] that computes the size from the size of the display.
 */
internal class DisplaySizeResolver(private val context: Context) : SizeResolver {

    override suspend fun size(): Size {
        val metrics = context.resources.displayMetrics
        return Size(Dimension.Pixels(metrics.widthPixels), Dimension.Pixels(metrics.heightPixels))
    }

    override fun equals(other: Any?): Boolean {
        return this === other ||
            other is DisplaySizeResolver &&
            context == other.context
    }

    override fun hashCode(): Int {
        return context.hashCode()
    }

    override fun toString(): String {
        return "DisplaySizeResolver(context=$context)"
    }
}
