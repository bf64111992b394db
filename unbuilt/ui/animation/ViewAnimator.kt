package ui.animation

import android.view.View
import app.earphone.event.IndexedConsumer
import com.oplus.melody.alive.component.health.module.ActionConsumer
import com.oplus.melody.alive.component.health.module.CallbackConsumer
import com.oplus.melody.component.discovery.DiscoveryAnimations

object ViewAnimator {

    @JvmStatic
    fun playAnimation(views: List<View>?, animType: String?) {
        // A null list is ignored.
        if (views != null) {
            // Nothing to animate when every view is already shown
            val firstNotVisible = views.firstOrNull { !it.isShown }
            // An empty list also returns here. If any single view is hidden, every view in the
            // list is animated, including those already shown.
            if (firstNotVisible == null) {
                return
            }
            // A null type falls back to "fadeIn", which goes to the else branch like any unknown
            // type.
            when (animType ?: "fadeIn") {
                "leftSlideFlipIn" -> {
                    views.stream().forEach(
                        CallbackConsumer(
                            LeftSlideFlipInAction,
                            2
                        )
                    )
                }
                "farToNearIn_1" -> {
                    // With two or more views, only the first two are animated and the rest are
                    // left untouched.
                    if (views.size > 1) {
                        views[0].startAnimation(FarToNearAnimation())
                        views[1].startAnimation(FarToNearWideAnimation())
                    } else {
                        views.stream().forEach(
                            IndexedConsumer(FarToNearAction, 4)
                        )
                    }
                }
                "zoomIn" -> {
                    views.stream().forEach(CallbackConsumer(ZoomInAction, 1))
                }
                "centerFlipIn" -> {
                    views.stream().forEach(ActionConsumer(CenterFlipInAction, 4))
                }
                "leftTopSlideIn" -> {
                    views.stream().forEach(CallbackConsumer(LeftTopSlideInAction, 3))
                }
                "rightSlideIn" -> {
                    views.stream().forEach(ActionConsumer(RightSlideInAction, 3))
                }
                "leftFlipIn" -> {
                    views.stream().forEach(IndexedConsumer(LeftFlipInAction, 5))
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
