/*
 * Finishes a preview animation run on NcConstants: the loading view is hidden in every case, then
 * success resets the preview view and records a tracking event, while failure makes the play
 * control visible.
 */
package obtatix.ui

import android.view.View
import function.TwoArgFunction
import app.track.AppTrackHelper
import kotlin.jvm.internal.Lambda
import util.Logger2

class PreviewAnimCompleteHandler(
    private val detailFragment: NcConstants,
    private val identifyId: String
) : Lambda<Unit>(2), TwoArgFunction<Int?, Throwable?, Unit> {

    override fun invoke(result: Int?, throwable: Throwable?) {
        Logger2.log(5, "NcConstants", "playPreviewAnim complete", throwable)
        detailFragment.mAnimLoadingView.visibility = View.GONE
        if (throwable == null) {
            detailFragment.mAnimPreviewView.reset()
            val viewModel = detailFragment.mViewModel
            // Tracking is sent only on success, using the product id and address from the view
            // model.
            AppTrackHelper.trackPersonalTheme(viewModel.productId, viewModel.address, identifyId, 2)
        } else {
            detailFragment.mAnimPreviewPlay.visibility = View.VISIBLE
        }
    }
}
