/*
 * Hands the view to DiscoveryAnimations.animateShow and does no setup of its own.
 */
package ui.animation

import android.view.View
import com.oplus.melody.component.discovery.DiscoveryAnimations

object ZoomInAction : (View) -> Unit {
    override fun invoke(view: View) {
        DiscoveryAnimations.animateShow(view)
    }
}
