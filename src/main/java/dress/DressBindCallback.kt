/*
 * Shows the current dress once its background info arrives. It fills in the name and the apply
 * button, then shows either the video view or the image view, chosen by the media type of the view
 * model's bgType. For a video, playback continues in VideoLoadCallback on the main executor once
 * the file is set. For an image, Glide loads it, and a dark background switches the text to a
 * contrast style. A null info leaves the page unchanged.
 */
package dress

import android.view.View
import btsdk.util.BtsdkUtils
import com.bumptech.glide.Glide
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity
import logging.LogBuilder
import app.livedata.MelodyThreads
import util.AppContext
import util.Logger2
import app.functional.wrappers.ConsumerWrapperWithTag
import function.TwoArgFunction
import java.io.File
import kotlin.jvm.internal.Lambda

class DressBindCallback(private val activity: CustomDressActivity) : Lambda<Any?>(2), TwoArgFunction<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val info = p1 as DressBgInfo?
        val throwable = p2 as Throwable?
        if (info != null) {
            val builder = LogBuilder.of("getCurrentDress mViewModel.mBgType:")
            LogBuilder.appendAndLog(builder, activity.mViewModel.bgType, "CustomDressActivity")
            activity.mNameTv.text = info.title ?: ""
            activity.refreshDressName()
            activity.refreshApplyButton()
            // The branch follows the view model's bgType, not the info's mBgType. A type such as
            // "audio/mpeg" matches neither branch, so neither view changes.
            val mediaType = MimeUtils.getMediaType(activity.mViewModel.bgType)
            if (mediaType == "video") {
                activity.mImageResView.visibility = View.GONE
                activity.mVideoResView.visibility = View.VISIBLE
                val file = File(info.mBgPath)
                activity.mVideoResView.setVideoFile(file).whenCompleteAsync(
                    ConsumerWrapperWithTag(VideoLoadCallback(activity), 9),
                    MelodyThreads.SerialExecutors.mainExecutor
                )
            } else if (mediaType == "image") {
                activity.mVideoResView.visibility = View.GONE
                activity.mImageResView.visibility = View.VISIBLE
                Glide.with(AppContext.context).load(info.mBgPath)
                    .into(activity.mImageResView)
                val luminance = info.mBgLuminance
                // Only a known luminance that BtsdkUtils reports as low triggers the contrast
                // text, so a null luminance keeps the normal style.
                if (luminance != null && BtsdkUtils.isLowLuminance(luminance)) {
                    activity.makeContrastTextView()
                }
                Logger2.logDebug(
                    "CustomDressActivity",
                    LogBuilder.of("mBgPath:").append(info.mBgPath).toString()
                )
            }
        }
        return Unit
    }
}
