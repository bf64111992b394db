/*
 * Handles a tap on the spatial-audio tip by launching the stored intent from the fragment's
 * activity and then recording a click for the current earbuds. requireActivity throws if the
 * fragment is detached.
 */
package app.melody

import android.content.Intent
import com.oplus.melody.ui.component.control.preference.MelodyTipsView
import feature.EqFeature
import app.track.AppTrackHelper
import util.ReceiverRegistrar

class SpatialTipsClickListener(feat: ZendeDexFragment, intent: Intent) :
    MelodyTipsView.OnTipsClickListener {
    val fragment: ZendeDexFragment = feat
    val intent: Intent = intent

    override fun onTipsClick(position: Int) {
        ReceiverRegistrar.startActivitySafely(fragment.requireActivity(), intent)
        AppTrackHelper.trackFunClick(
            fragment.earbudsId, fragment.earbudsAddr,
            "", EqFeature.META_AUDIO.code, ""
        )
    }
}
