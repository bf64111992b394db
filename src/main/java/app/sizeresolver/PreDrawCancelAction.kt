/*
 * Cancellation handler for a view size request that is still waiting. Whatever the cause, it
 * removes the pre-draw listener through the shared helper, so the view stops calling it.
 */
package app.sizeresolver

import android.view.ViewTreeObserver
import app.sizeresolver.ViewSizeResolver.ViewSizeResolverHelper

internal class PreDrawCancelAction(private val resolver: ViewSizeResolver<*>, private val observer: ViewTreeObserver, private val listener: ViewPreDrawListener) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        ViewSizeResolverHelper.removePreDrawListener(resolver, observer, listener)
    }
}
