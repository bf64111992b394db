/*
 * Defines size resolvers backed by a view, plus the helper that works out a pixel size from that
 * view. Width is worked out first, and height only if the width is positive. Each dimension
 * prefers the layout-param size minus padding, then the measured size minus padding, then the
 * screen size for wrap-content. A null result means the view cannot be sized yet, which sends
 * RealViewSizeResolver into its pre-draw wait.
 */
package app.sizeresolver

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import coil.size.Dimension
import coil.size.Size

/**
 * A [SizeResolver] that computes the size from the dimensions of a [View].
 */
interface ViewSizeResolver<T : View> : SizeResolver {

    val view: T

    val subtractPadding: Boolean

    object ViewSizeResolverHelper {
        fun removePreDrawListener(resolver: ViewSizeResolver<*>, observer: ViewTreeObserver, listener: ViewTreeObserver.OnPreDrawListener) {
            // A ViewTreeObserver that is no longer alive throws when used, so the view's current
            // observer is asked instead.
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(listener)
            } else {
                resolver.view.viewTreeObserver.removeOnPreDrawListener(listener)
            }
        }

        /**
         * For example, params of 300 with padding 20 give 280. MATCH_PARENT (-1) with a measured
         * width of 500 gives 500. WRAP_CONTENT (-2) with a measured width of 0 falls back to the
         * screen size. Any other case gives -1.
         */
        fun dimension(resolver: ViewSizeResolver<*>, paramSize: Int, paramMax: Int, padding: Int, horizontal: Boolean): Int {
            val maxWindowSize = paramSize - padding
            if (maxWindowSize > 0) return maxWindowSize

            val maxViewSize = paramMax - padding
            if (maxViewSize > 0) return maxViewSize

            if (paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
                val screenSize = resolver.view.context.resources.displayMetrics
                return if (horizontal) screenSize.widthPixels else screenSize.heightPixels
            }
            return -1
        }

        fun getPixelSize(resolver: ViewSizeResolver<*>): Size? {
            val width = run {
                // Missing layout params count as MATCH_PARENT, so the measured size decides.
                val maxWindow: Int = resolver.view.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT
                val maxView: Int = resolver.view.width
                val padding = if (resolver.subtractPadding) resolver.view.run { paddingLeft + paddingRight } else 0
                dimension(resolver, maxWindow, maxView, padding, horizontal = true)
            }
            if (width <= 0) return null

            val height = run {
                val maxWindow = resolver.view.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
                val maxView = resolver.view.height
                val padding = if (resolver.subtractPadding) resolver.view.run { paddingTop + paddingBottom } else 0
                dimension(resolver, maxWindow, maxView, padding, horizontal = false)
            }
            if (height <= 0) return null

            return Size(Dimension.Pixels(width), Dimension.Pixels(height))
        }
    }
}
