/*
 * Picks a show animation for a list of views by name and applies it. It does nothing for a null or
 * empty list, or when each view and all its ancestors are already visible. Most names run one
 * action object on every view, one name splits two Camera animations across the first two views,
 * and any other name goes to DiscoveryAnimations.
 */
package ui.animation

import android.view.View
import com.oplus.melody.component.discovery.DiscoveryAnimations

object ViewAnimator {

    @JvmStatic
    fun playAnimation(views: List<View>?, animType: String?) {
        if (views != null) {
            // Nothing to animate when every view is already shown
            val firstNotVisible = views.firstOrNull { !it.isShown }
            if (firstNotVisible == null) {
                return
            }
            // A null name becomes "fadeIn", which matches no branch, so it also takes the else
            // path.
            when (animType ?: "fadeIn") {
                "leftSlideFlipIn" -> {
                    views.forEach { LeftSlideFlipInAction(it) }
                }
                "farToNearIn_1" -> {
                    // Only views[0] and views[1] animate here; any further views are left as they
                    // are.
                    if (views.size > 1) {
                        views[0].startAnimation(FarToNearAnimation())
                        views[1].startAnimation(FarToNearWideAnimation())
                    } else {
                        views.forEach { FarToNearAction(it) }
                    }
                }
                "zoomIn" -> {
                    views.forEach { ZoomInAction(it) }
                }
                "centerFlipIn" -> {
                    views.forEach { CenterFlipInAction(it) }
                }
                "leftTopSlideIn" -> {
                    views.forEach { LeftTopSlideInAction(it) }
                }
                "rightSlideIn" -> {
                    views.forEach { RightSlideInAction(it) }
                }
                "leftFlipIn" -> {
                    views.forEach { LeftFlipInAction(it) }
                }
                else -> DiscoveryAnimations.setViewsVisibility(
                    1,
                    0,
                    *views.toTypedArray()
                )
            }
        }
    }
}
