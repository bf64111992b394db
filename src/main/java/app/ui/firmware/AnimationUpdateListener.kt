/*
 * Per-frame update listener that serves two animations, chosen by mode. Mode 0 sets a LinearLayout
 * child's height from the animated float and scales its top margin in step with it. Any other mode
 * copies the value of a separate animator into one bar of a VoiceWaveView and redraws it.
 */
package app.ui.firmware

import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout
import com.oplus.melody.ui.component.hearingenhance.widget.VoiceWaveView
import kotlin.jvm.internal.Ref
import util.Logger2

class AnimationUpdateListener(
    private val target: View,
    private val extra: Any,
    private val index: Int,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val view = target
                val topMargin = extra as Ref.IntRef
                view.layoutParams.height = (animation.animatedValue as Float).toInt()
                (view.layoutParams as LinearLayout.LayoutParams).topMargin =
                    ((animation.animatedValue as Float) * topMargin.element / index).toInt()
                view.requestLayout()
            }
            else -> {
                val voiceWaveView = target as VoiceWaveView
                val animator = extra as ValueAnimator
                var x = 0.6f
                // Bars 25 through 41 get a factor of 0.7 and all other bars 0.6.
                if (index in 25..41) x = 0.7f
                try {
                    if (voiceWaveView.animating) {
                        val that = animator.animatedValue
                        // A non-Float animated value leaves the bar unchanged for this frame.
                        val value = if (that is Float) that else return
                        voiceWaveView.heights.setValueAt(index, (value * voiceWaveView.amplitudeScale * x * voiceWaveView.heightRatio).toInt())
                        voiceWaveView.invalidate()
                    }
                } catch (e: Exception) {
                    Logger2.log(6, "VoiceWaveView", "createValueAnimator.onAnimationUpdate", e)
                }
            }
        }
    }
}
