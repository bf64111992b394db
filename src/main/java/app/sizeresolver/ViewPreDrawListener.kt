/*
 * Pre-draw callback that checks the view's size before each draw. Once the size is positive, it
 * removes itself and resumes the waiting coroutine with that size.
 */
package app.sizeresolver

import android.view.ViewTreeObserver
import coil.size.Size
import kotlinx.coroutines.CancellableContinuation
import app.sizeresolver.ViewSizeResolver.ViewSizeResolverHelper
import kotlin.coroutines.resume

internal class ViewPreDrawListener(
    private val resolver: ViewSizeResolver<*>,
    private val observer: ViewTreeObserver,
    private val continuation: CancellableContinuation<Size>,
) : ViewTreeObserver.OnPreDrawListener {

    private var resumed = false

    override fun onPreDraw(): Boolean {
        val size = ViewSizeResolverHelper.getPixelSize(resolver)
        if (size != null) {
            ViewSizeResolverHelper.removePreDrawListener(resolver, observer, this)
            // The flag makes sure the continuation is resumed at most once, even if this callback
            // runs again.
            if (!resumed) {
                resumed = true
                continuation.resume(size)
            }
        }

        // Return true so that the drawing pass continues.
        return true
    }
}
