/*
 * Starts preview playback once a uri is ready: hides the still preview image, turns looping off so
 * the animation runs once, and plays from position 0, returning what play gives back.
 */
package obtatix.ui

import android.net.Uri
import android.view.View
import kotlin.jvm.internal.Lambda
import util.Logger2

class PreviewUriHandler(
    private val detailFragment: NcConstants
) : Lambda<Any?>(1), (Uri?) -> Any? {

    override fun invoke(uri: Uri?): Any? {
        Logger2.log("NcConstants", "playPreviewAnim uri=$uri")
        detailFragment.mAnimPreviewImageView.visibility = View.GONE
        detailFragment.mAnimPreviewView.setLooping(false)
        return detailFragment.mAnimPreviewView.play(0)
    }
}
