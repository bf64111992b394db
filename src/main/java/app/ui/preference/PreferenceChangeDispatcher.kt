/*
 * Acts as one preference-change listener that routes each change by dispatchType, and each branch
 * casts target to the type it expects, so the two must agree. Types 0, 1, 4 and 5, and every other
 * value such as 6 or -1, are delegated to a static handlePreferenceChange on the matching item
 * class. Type 2 handles the selection of a game sound radio option, and type 3 toggles hi-res on
 * the fragment's view model. The Boolean returned tells the preference whether to keep the new
 * value.
 */
package app.ui.preference

import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import app.gamesound.GameSoundFragment
import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi
import com.oplus.melody.ui.component.detail.freedialog.FreeDialogItem
import com.oplus.melody.ui.component.detail.highaudio.HighAudioPreferenceFragment
import com.oplus.melody.ui.component.detail.longpower.LongPowerItem
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem
import com.oplus.melody.ui.component.detail.tonequality.HiQualityAudioItem
import com.oplus.melody.ui.widget.MelodyRadioPreference
import util.DeviceCheck
import util.Logger2

class PreferenceChangeDispatcher(@JvmField val target: Any, @JvmField val dispatchType: Int) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (dispatchType) {
            0 -> return AutoSwitchLinkItemUi.handlePreferenceChange(target as AutoSwitchLinkItemUi, preference, newValue)
            1 -> return FreeDialogItem.handlePreferenceChange(target as FreeDialogItem, preference, newValue)
            2 -> {
                val gameSoundFragment = target as GameSoundFragment
                // Only a selection to true is acted on. Unchecking returns false, so tapping the
                // checked option cannot clear it.
                if (newValue is Boolean && newValue) {
                    // The preference key must be a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    val gameSoundType = Integer.parseInt(preference.key)
                    Logger2.info("GameSetFragment", "select gameSoundType:$gameSoundType mGameLowLatencyDisabled:${gameSoundFragment.mGameLowLatencyDisabled}")
                    // For type 0, low latency is switched off asynchronously and the change is
                    // rejected for now. A supported device gets no callback, while the
                    // disabled-latency case attaches LowLatencyCallback. If neither condition
                    // holds, type 0 falls through like any other type.
                    if (gameSoundType == 0) {
                        if (DeviceCheck.isSupported(gameSoundFragment.mAddress)) {
                            gameSoundFragment.setLowLatencyAsync(gameSoundFragment.mAddress, gameSoundFragment.mProductId, false)
                            return false
                        }
                        if (gameSoundFragment.mGameLowLatencyDisabled) {
                            gameSoundFragment.setLowLatencyAsync(gameSoundFragment.mAddress, gameSoundFragment.mProductId, false)?.thenAccept(GameSoundFragment.LowLatencyCallback(gameSoundFragment))
                            return false
                        }
                    }
                    // Uncheck the previously selected options.
                    for (i2 in 0 until gameSoundFragment.mGameSoundCategory.preferenceCount) {
                        val p = gameSoundFragment.mGameSoundCategory.getPreference(i2)
                        if (preference != p && p is MelodyRadioPreference && p.isChecked) {
                            (p as TwoStatePreference).isChecked = false
                        }
                    }
                    // Stores the chosen type through the view model before the change is accepted.
                    gameSoundFragment.mGameSetVM.setGameSoundType(gameSoundFragment.mAddress, gameSoundType, true)
                    return true
                }
                return false
            }
            3 -> {
                val fragment = target as HighAudioPreferenceFragment
                val viewModel = fragment.viewModel
                // Without a view model, the change is still accepted but nothing is updated.
                if (viewModel != null) {
                    // newValue must be a Boolean here, or the cast throws.
                    val enable = newValue as Boolean
                    Logger2.debug("HighAudioViewModel", "hiResStatusChanged: enable: $enable, hiResOpened: ${viewModel.codecStatus.hiResOpened}")
                    viewModel.codecStatus.hiResOpened = enable
                    viewModel.updateHiResStatus()
                }
                return true
            }
            // Types 4 and 5 delegate to their item classes in the same way as types 0 and 1.
            4 -> return LongPowerItem.handlePreferenceChange(target as LongPowerItem, preference, newValue)
            5 -> return PersonalNoiseItem.handlePreferenceChange(target as PersonalNoiseItem, preference, newValue)
            else -> return HiQualityAudioItem.handlePreferenceChange(target as HiQualityAudioItem, preference, newValue)
        }
    }

}
