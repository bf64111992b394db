/*
 * When the video load completes, makes animView visible (0 is View.VISIBLE) but fully transparent,
 * seeks to the start and chains DelayedResumeCallback onto that seek.
 */
package app.briromex

import android.net.Uri
import kotlin.jvm.internal.Lambda

class ShowAnimCallback(val fragment: GoldHearingDetectFragment) : Lambda<Unit>(2), Function2<Uri?, Throwable?, Unit> {
    override fun invoke(p0: Uri?, p1: Throwable?) {
        fragment.animView.visibility = 0

        fragment.animView.alpha = 0f

        val future = fragment.animView.seekTo(0)
        val j0 = DelayedResumeCallback(fragment)
        future.whenComplete(j0)
    }
}
