/*
 * Runs after the video file is set. Whatever the result or error, it turns on looping, starts
 * playback and tells the activity the video has loaded.
 */
package dress

import android.net.Uri
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity
import function.TwoArgFunction
import kotlin.jvm.internal.Lambda

class VideoLoadCallback(private val activity: CustomDressActivity) : Lambda<Any?>(2), TwoArgFunction<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val uri = p1 as Uri?
        val throwable = p2 as Throwable?
        activity.mVideoResView.setLooping(true)
        activity.mVideoResView.startPlayback()
        CustomDressActivity.onVideoLoaded(activity)
        return Unit
    }
}
