/*
 * Shows a seek bar row for a bass-engine value between minValue and maxValue, and sends the chosen
 * value to the earphone shortly after the user lets go. The bar itself counts from zero, so the
 * stored range is turned into bar max, progress and offset both in updateRange and on every bind.
 * Releasing the bar debounces the send through pendingValue and pendingTask, which live on the
 * object reached through bassEngineListener.
 */
package com.oplus.melody.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.preference.PreferenceViewHolder

import com.coloros.oppopods.R
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.seekbar.COUISeekBar

import app.earphone.BassEngineCheckListener

import app.livedata.MelodyResultConsumer
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import util.Logger2

import theme.DarkModeUtils

import app.livedata.MelodyThreads

class MelodyBassEngineSeekBarPreference : COUIPreference {

    /**
     * Assigned only in onBindViewHolder, so before binding updateRange just stores the values and
     * the next bind applies them.
     */
    var markSeekBar: MelodyMarkSeekBar? = null
    var minValue: Int = 0
    var maxValue: Int = 0
    /**
     * The real value, not bar progress: onProgressChanged keeps it equal to progress + minValue.
     */
    var currentValue: Int = 0

    constructor(context: Context) : super(context)

    // The equalizer screen's XML inflates the preference with this constructor, so it sets the
    // widget layout (the bar) as well.
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        super.setWidgetLayoutResource(R.layout.melody_ui_preference_seek_bar)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        super.setWidgetLayoutResource(R.layout.melody_ui_preference_seek_bar)
    }
    @JvmField var bassEngineListener: BassEngineSeekBarListener? = null

    /**
     * For example, min -3, max 3 and current 1 give bar max 6, progress 4 and offset -3.
     */
    fun updateRange(minValue: Int, maxValue: Int, currentValue: Int) {
        this.minValue = minValue
        this.maxValue = maxValue
        this.currentValue = currentValue
        markSeekBar?.max = maxValue - minValue
        markSeekBar?.progress = currentValue - minValue
        markSeekBar?.setRangeOffset(minValue)
    }

    /**
     * Has no members, and onStopTrackingTouch casts the listener to BassEngineCheckListener, so a
     * listener set here must also be one.
     */
    interface BassEngineSeekBarListener

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Checked on every bind, so a rebind picks up a changed night mode.
        if (DarkModeUtils.isNightMode(context)) {
            holder.itemView.setBackgroundResource(R.drawable.melody_ui_seekbar_night_bg)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.melody_ui_iot_udevice_preview_shape_down_radius)
        }
        markSeekBar = holder.findViewById(R.id.section_seek_bar_mark) as MelodyMarkSeekBar?
        holder.findViewById(R.id.section_seek_bar_des_start) as? TextView
        holder.findViewById(R.id.section_seek_bar_des_end) as? TextView
        markSeekBar?.setMoveDamping(1f)
        markSeekBar?.max = maxValue - minValue
        markSeekBar?.progress = currentValue - minValue
        markSeekBar?.setRangeOffset(minValue)
        markSeekBar?.setOnSeekBarChangeListener(
            object : COUISeekBar.OnSeekBarChangeListener {
                override fun onStopTrackingTouch(seekBar: COUISeekBar) {
                    bassEngineListener?.let {
                        // Taken at release so the delayed task sends this value even if
                        // currentValue changes before it runs.
                        val value = currentValue
                        val controller = (it as BassEngineCheckListener).fragment
                        controller.pendingValue = value
                        // Replace any pending update with one for the latest value
                        controller.pendingTask?.let { pending ->
                            MelodyThreads.SerialExecutors.mainHandler.removeCallbacks(pending)
                        }
                        // Clears pendingValue before sending min, max and value. Failures are
                        // logged and mapped to null so the chain completes.
                        val task = Runnable {
                            controller.pendingValue = null
                            EarphoneRepository.getInstance()
                                .setDeviceThreeParams(controller.macAddress, minValue, maxValue, value)
                                .thenAccept(MelodyResultConsumer(controller, value))
                                .exceptionally { e ->
                                    Logger2.log(6, "CustomEqFragment", "setBassEngineValue", e)
                                    null
                                }
                        }
                        controller.pendingTask = task
                        // Releases less than 400 ms apart collapse into one send with the latest
                        // value, because each release cancels the previous task.
                        MelodyThreads.SerialExecutors.mainHandler.postDelayed(task, 400L)
                    }
                }

                override fun onProgressChanged(seekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
                    // fromUser is not checked, so every reported progress change updates
                    // currentValue.
                    currentValue = progress + minValue
                }

                override fun onStartTrackingTouch(seekBar: COUISeekBar) { }
            }
        )
    }
}
