/*
 * Starts animView playback only if it is not already playing, then returns its wait on position
 * 14066.
 */
package app.briromex

import kotlin.jvm.internal.Lambda

class EarScanAnimationAction(
    private val fragment: GoldHearingDetectFragment
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        val videoResId = p0 as Int?
        if (!fragment.animView.isPlaying()) {
            fragment.animView.startPlayback()
        }
        // The flag is set and the delayed video end posted right after the wait is created, not
        // when it finishes.
        return fragment.animView.waitForPosition(14066).also {
            fragment.hasPendingVideoEnd = true
            fragment.postVideoEndDelayed(14066L, 16066L, true)
        }
    }
}
