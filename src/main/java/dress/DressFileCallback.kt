package dress

import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity
import java.io.File
import function.TwoArgFunction
import kotlin.jvm.internal.Lambda

class DressFileCallback(private val activity: CustomDressActivity, private val type: String) : Lambda<Any?>(2), TwoArgFunction<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val file = p1 as File?
        val throwable = p2 as Throwable?
        activity.pickedFile = file
        // Static images go through onImageFileSelected; GIFs and videos are applied directly.
        if (MimeUtils.getMediaType(type) == "image" && type != "image/gif") {
            activity.onImageFileSelected()
        } else {
            // Throws if file is null.
            activity.applyDressFile(type, file!!)
        }
        return Unit
    }
}
