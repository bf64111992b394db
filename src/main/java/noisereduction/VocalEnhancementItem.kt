/*
 * Shows an on/off switch for vocal enhancement on a mode whose child 0 means off and child 1 means
 * on. getItemView builds the switch once. Each toggle records a tracking click and passes the
 * matching child to listener. onBind and onUnbind set the switch to checked when child 1's
 * protocolIndex equals the earphone's current mode index.
 */
package noisereduction

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.coloros.oppopods.R
import com.oplus.melody.ui.widget.MelodySwitchPreference
import app.detail.DetailMainViewModel
import diagnosis.ProductConfig.NoiseReductionMode
import app.track.AppTrackHelper
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils

/**
 * 耳机降噪模式子项：人声增强。
 */
class VocalEnhancementItem(context: Context, viewModel: DetailMainViewModel,
                           noiseReductionMode: NoiseReductionMode?
) : NoiseReductionChildItem(context, viewModel, noiseReductionMode) {
    /**
     * This is null until getItemView inflates it, and onUnbind does nothing until then.
     */
    private var switchPreference: MelodySwitchPreference? = null

    override fun onBind(earStatusRepository: EarphoneNoiseState) {
        noiseReductionVO = earStatusRepository
        // Stores the new state and reuses onUnbind to sync the switch with it.
        onUnbind(earStatusRepository)
    }

    override fun onUnbind(earStatusRepository: EarphoneNoiseState?) {
        if (switchPreference != null) {
            val currentNoiseReductionModeIndex = earStatusRepository!!.currentNoiseReductionModeIndex
            val list = mode!!.childrenMode
            // Needs at least two child modes, since list[1] throws otherwise. For example, if
            // child 1 has protocolIndex 6 and the current index is 6, the switch is checked.
            switchPreference!!.setChecked(list[1].protocolIndex == currentNoiseReductionModeIndex)
        }
    }

    override fun getItemView(view: View, position: Int?, earStatusRepository: EarphoneNoiseState): View {
        this.position = position
        noiseReductionVO = earStatusRepository
        if (container == null) {
            buildContainer()
            switchPreference = LayoutInflater.from(context).inflate(
                R.layout.melody_ui_recycler_item_switch, null, false) as MelodySwitchPreference
            if (switchPreference != null) {
                switchPreference!!.setSwitchSoundEffectsEnabled(false)
                switchPreference!!.setTitle(R.string.melody_common_noise_reduction_vocal_enhancement)
                switchPreference!!.setSummary(R.string.melody_common_noise_reduction_vocal_enhancement_summary)
                // Tracking happens before the position check, so a toggle is recorded even when
                // position is null and no mode is passed on.
                switchPreference!!.setOnSwitchChangeListener { buttonView, isChecked ->
                    recordEnhancedModeOnClick(viewModel.address, isChecked)
                    if (position == null) {
                        return@setOnSwitchChangeListener
                    }
                    // Unchecking selects child 0 and checking selects child 1.
                    listener?.onModeSelected(this, mode!!.childrenMode[if (isChecked) 1 else 0])
                }
                // The initial state is set only when there are exactly two children. It compares
                // child 1's modeType with position, whereas onUnbind compares protocolIndex with
                // the current index.
                if (position != null && mode!!.childrenMode.size == 2) {
                    switchPreference!!.setChecked(mode!!.childrenMode[1].modeType == position)
                }
            }

            container?.addView(switchPreference)
        }
        val containerParent = view as ViewGroup
        // The container is added only if it is not already a child of view, so binding to the same
        // parent again does not add it twice.
        if (containerParent.indexOfChild(container) == -1) {
            containerParent.addView(container)
        }
        return container!!
    }

    /** Tracks a tap on the vocal enhancement switch (function 4, value 1 on / 0 off). */
    private fun recordEnhancedModeOnClick(address: String?, isChecked: Boolean) {
        AppTrackHelper.trackFunClick(viewModel.productId, address,
            EarCapabilityUtils.getFirmwareVersion(viewModel.getEarphone(address)), 4, if (isChecked) "1" else "0")
    }
}
