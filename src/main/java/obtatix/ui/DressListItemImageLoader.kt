/*
 * Completes a default-source request for one list item: a null result logs a warning with the
 * error, while a result has its default box image resolved from the adapter's context and loaded
 * into the holder's cover image with Glide, with a placeholder shown meanwhile.
 */
package obtatix.ui

import android.widget.ImageView
import app.model.card.DetailSourceInfo
import com.bumptech.glide.Glide
import com.coloros.oppopods.R
import app.util.ByteArrays
import kotlin.jvm.internal.Lambda
import util.Logger2

class DressListItemImageLoader(
    private val adapter: ObtaTixListAdapter,
    private val viewHolder: ObtaTixListAdapter.ThemeViewHolder
) : Lambda<Unit>(2), (DetailSourceInfo?, Throwable?) -> Unit {

    override fun invoke(detailSourceInfo: DetailSourceInfo?, throwable: Throwable?) {
        if (detailSourceInfo == null) {
            Logger2.log(5, "ObtaTixListAdapter", "requestDefaultSource failed", throwable)
        } else {
            val defaultDressBoxImage = ByteArrays.resolveFile(adapter.context, detailSourceInfo.boxImageRes, detailSourceInfo.rootPath)
            Logger2.log("ObtaTixListAdapter", "updateListItemImage default path=$defaultDressBoxImage", throwable)
            // Set before loading so both the placeholder and the loaded image are shown centered
            // inside the view.
            viewHolder.coverImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
            Glide.with(adapter.context).load(defaultDressBoxImage)
                .placeholder(R.drawable.melody_ui_personal_dress_list_default).into(viewHolder.coverImage)
        }
    }
}
