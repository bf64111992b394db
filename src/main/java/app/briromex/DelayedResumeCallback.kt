/*
 * Completion callback that ignores both the result and the error and posts
 * ActionRunnable(fragment, 17) to the main handler after 200 ms.
 */
package app.briromex

import android.os.Handler
import capsule.ActionRunnable
import app.livedata.MelodyThreads
import kotlin.jvm.internal.Lambda

class DelayedResumeCallback(val fragment: GoldHearingDetectFragment) : Lambda<Unit>(2), Function2<Int?, Throwable?, Unit> {
    override fun invoke(p0: Int?, p1: Throwable?) {
        val h: Handler = MelodyThreads.SerialExecutors.mainHandler
        val g = fragment
        h.postDelayed(ActionRunnable(g, 17), 200L)
    }
}
