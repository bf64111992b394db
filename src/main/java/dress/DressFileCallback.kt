/*
 * Receives the result of copying a picked file. On an error or a missing file it restores the
 * picker views. Otherwise it stores the file on the activity and routes it by MIME type.
 */
package dress

import android.view.View
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity
import java.io.File
import function.TwoArgFunction
import kotlin.jvm.internal.Lambda

class DressFileCallback(private val activity: CustomDressActivity, private val type: String) : Lambda<Any?>(2), TwoArgFunction<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val file = p1 as File?
        val throwable = p2 as Throwable?
        if (throwable != null || file == null) {
            // The copy failed: the page offers the picker again, as after a failed crop.
            activity.mResLoadingView.visibility = View.GONE
            activity.mPickResLayout.visibility = View.VISIBLE
            activity.mLimitLayout.visibility = View.VISIBLE
            return Unit
        }
        activity.pickedFile = file
        // Still images other than GIF go to onImageFileSelected. GIFs, videos and any other type
        // go straight to applyDressFile; for example, "image/gif" is applied directly.
        if (MimeUtils.getMediaType(type) == "image" && type != "image/gif") {
            activity.onImageFileSelected()
        } else {
            activity.applyDressFile(type, file)
        }
        return Unit
    }
}
