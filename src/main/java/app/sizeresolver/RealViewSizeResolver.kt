/*
 * Resolves a view's size in pixels and returns at once when the layout params or the measured size
 * already give a positive width and height. Otherwise it suspends and attaches a
 * ViewPreDrawListener that resumes with the first valid size. It also registers a
 * PreDrawCancelAction, so a cancelled request removes that listener.
 */
package app.sizeresolver

import android.view.View
import coil.size.Size
import kotlinx.coroutines.suspendCancellableCoroutine
import app.sizeresolver.ViewSizeResolver.ViewSizeResolverHelper

/**
 * A [ViewSizeResolver] that computes the size from the dimensions of a [View].
 */
internal class RealViewSizeResolver<T : View>(
    override val view: T,
    override val subtractPadding: Boolean,
) : ViewSizeResolver<T> {

    override suspend fun size(): Size = ViewSizeResolverHelper.getPixelSize(this) ?: suspendCancellableCoroutine { continuation ->
        val viewTreeObserver = view.viewTreeObserver
        val preDrawListener = ViewPreDrawListener(this, viewTreeObserver, continuation)
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
        continuation.invokeOnCancellation(PreDrawCancelAction(this, viewTreeObserver, preDrawListener))
    }

    override fun equals(other: Any?): Boolean {
        return this === other ||
            other is RealViewSizeResolver<*> && view == other.view && subtractPadding == other.subtractPadding
    }

    override fun hashCode(): Int {
        var result = view.hashCode()
        // Combines the two hashes with the usual factor of 31, so the hash uses the same fields as
        // equals: view and subtractPadding.
        result = 31 * result + subtractPadding.hashCode()
        return result
    }

    override fun toString(): String {
        return "RealViewSizeResolver(view=$view, subtractPadding=$subtractPadding)"
    }
}
