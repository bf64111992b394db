/*
 * Routes click and change events for preferences on several screens to an owning object, chosen by
 * an integer type. For clicks, type 0 treats the owner as AboutFragment and returns false, type 1
 * delegates to EqualizerItem, and any other type delegates to GameSetItem. For changes, type 0
 * keeps a single radio choice in HighAudioPreferenceFragment's codec category and tells its view
 * model, while any other type delegates to SpatialSoundItem. The owner must match the type, or the
 * cast throws ClassCastException.
 */
package melody.about

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.oplus.melody.ui.component.detail.equalizer.EqualizerItem
import com.oplus.melody.ui.component.detail.gamemode.GameSetItem
import com.oplus.melody.ui.component.detail.highaudio.HighAudioPreferenceFragment
import com.oplus.melody.ui.component.detail.spatial.SpatialSoundItem
import com.oplus.melody.ui.widget.MelodyRadioPreference
import ui.base.MelodyBaseActivity
import util.Logger2

/**
 * Preference listener shared by several screens; [type] selects how [owner] handles the event.
 */
class PreferenceListener(val owner: Any, val type: Int) :
    Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        return when(type) {
            0->{
                val aboutFragment = owner as AboutFragment
                val activity = aboutFragment.getActivity()
                if (activity is MelodyBaseActivity) {
                    val baseActivity = activity as MelodyBaseActivity
                }
                false
            }

            1->EqualizerItem.handlePreferenceClick(owner as EqualizerItem, preference)
            else ->  GameSetItem.handlePreferenceClick( owner as GameSetItem, preference)
        }
    }

    override fun onPreferenceChange(preference: Preference, o: Any?): Boolean {
        when (this.type) {
            0 -> {
                val highAudioPreferenceFragment = this.owner as HighAudioPreferenceFragment
                // Only a true value, meaning the preference is being selected, is processed; a
                // false value or a missing codec category returns false, so the change is
                // rejected. The cast throws if o is null or not a Boolean.
                if (o as kotlin.Boolean) {
                    var preferenceGroup: PreferenceGroup? = highAudioPreferenceFragment.codecCategory
                    if (preferenceGroup != null) {
                        // Only the selected radio preference stays checked
                        for (index in 0 until preferenceGroup.preferenceCount) {
                            var preferenceGroup2 = preferenceGroup.getPreference(index)
                            // Every child of the category must be a MelodyRadioPreference, or this
                            // cast throws.
                            var melodyRadioPreference = preferenceGroup2 as MelodyRadioPreference
                            if (melodyRadioPreference != preference) {
                                melodyRadioPreference.setChecked(false)
                            }
                        }

                        Logger2.debug(
                            "HighAudioPreferenceFragment",
                            "preferenceChange position:" + preference.order + " key:" + preference.key
                        )
                        val earStatusRepository = highAudioPreferenceFragment.viewModel
                        if (earStatusRepository != null) {
                            // The view model receives the preference's order, not its index in the
                            // group. For example, selecting the item with order 2 unchecks the
                            // others and passes 2.
                            earStatusRepository.onPreferenceSelected(preference.order)
                        }

                        return true
                    }
                }
                return false


            }
            else -> return (this.owner as SpatialSoundItem).let { spatialSoundItem ->
                SpatialSoundItem.handlePreferenceChange(
                    spatialSoundItem,
                    preference,
                    o
                )
            }
        }

    }
}
