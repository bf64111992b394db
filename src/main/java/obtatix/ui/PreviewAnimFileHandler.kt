/*
 * Turns a resolved preview file into a future: the file goes to the preview view only when that
 * view is not already playing and the file is non-null; otherwise an already failed future with a
 * MelodyException is returned, so chained steps see an error instead of a value.
 */
package obtatix.ui

import app.livedata.FutureWrapper
import app.livedata.MelodyException
import kotlin.jvm.internal.Lambda
import util.Logger2
import java.io.File
import java.util.concurrent.CompletableFuture

class PreviewAnimFileHandler(
    private val detailFragment: NcConstants
) : Lambda<CompletableFuture<*>>(1), (File?) -> CompletableFuture<*> {

    override fun invoke(file: File?): CompletableFuture<*> {
        Logger2.log("NcConstants", "playPreviewAnim previewAnimFile=$file")
        val future: CompletableFuture<*>
        if (!detailFragment.mAnimPreviewView.isPlaying() && file != null) {
            future = detailFragment.mAnimPreviewView.setVideoFile(file)
        } else {
            future = FutureWrapper.failedFuture<Any>(MelodyException.create("Unable to play $file"))
        }
        return future
    }
}
