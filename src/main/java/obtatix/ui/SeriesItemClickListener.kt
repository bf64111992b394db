/*
 * Opens the series detail screen when a series is clicked, passing the clicked item and the host
 * activity's extras, then records a tracking event for items that have an identifyId.
 */
package obtatix.ui

import android.app.Activity
import android.content.Intent
import app.track.AppTrackHelper
import com.oplus.melody.ui.component.detail.dress.PersonalDressActivity
import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesDetailActivity
import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesListItem
import util.ReceiverRegistrar

class SeriesItemClickListener(
    private val fragment: ObtaTixSeriesFragment
) : ObtaTixSeriesListAdapter.OnSeriesClickListener {

    override fun onSeriesClick(obtaTixSeriesListItem: PersonalDressSeriesListItem, position: Int) {
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // PersonalDressActivity.
        val activity: Activity = fragment.requireActivity() as PersonalDressActivity
        val intent = Intent(activity, PersonalDressSeriesDetailActivity::class.java)
        intent.putExtra("series_data", obtaTixSeriesListItem)
        // Copied after the item, so an incoming extra named series_data would replace it.
        intent.putExtras(activity.intent)
        ReceiverRegistrar.startActivity(activity, intent)
        val identifyId = obtaTixSeriesListItem.identifyId
        if (identifyId != null) {
            val viewModel = fragment.mViewModel
            AppTrackHelper.trackPersonalTheme(viewModel.productId, viewModel.address, identifyId, 11)
        }
    }
}
