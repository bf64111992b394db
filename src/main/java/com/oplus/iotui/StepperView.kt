/*
 * A ConstraintLayout control that shows an integer value with a unit and a name, plus minus and
 * plus buttons that move the value by step within [minValue, maxValue]. initLayout inflates the
 * small or regular layout, binds the child views, sizes text for the font scale and wires the two
 * click handlers. Each click changes value, redraws the text, re-clamps it and resets the buttons,
 * then notifies onChangedListener. Clicks stamp throttle.offset, and setValue drops outside
 * updates that arrive within 500 ms of the last click.
 */
package com.oplus.iotui

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.coloros.oppopods.R
import model.timing.TimedValue
import util.Logger2

class StepperView(context: Context): ConstraintLayout(context) {
    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * System font scale levels, smallest first.
         */
        private val FONT_SCALES = floatArrayOf(0.9f, 1.0f, 1.15f, 1.35f, 1.6f)
    }

    /**
     * Bound again on each initLayout call; callers holding an earlier subButton or addButton keep
     * views that removeAllViews has detached.
     */
    private lateinit var stepperLayout:ConstraintLayout
    lateinit var subButton:ImageView
        private set
    lateinit var addButton: ImageView
        private set
    private lateinit var valueView: TextView
    private lateinit var nameView: TextView

    /**
     * 是否是小模式
     */
    private var smallMode:Boolean = true

    /**
     * 当前取值
     */
    private var value = 50

    /**
     * 最小值
     */
    var minValue = 0
        set(value) {
            // If the current value falls outside the new bound, updateButtonState snaps value onto
            // it.
            field = value
            updateButtonState()
        }

    /**
     * 最大值
     */
    var maxValue = 100
        set(value) {
            field = value
            updateButtonState()
        }

    /**
     * 步进
     */
    var step = 1

    /**
     * 单位
     */
    var unit: String = ""
        set(value) {
            // Redraws at once, e.g. value 50 with unit "%" shows "50%".
            field = value
            updateValueText()
        }

    var onChangedListener: OnChangedListener? = null
        private set

    /**
     * offset holds the time of the last button click; setValue reads it to suppress outside
     * updates.
     */
    val throttle = TimedValue()

    init {
        // Starts in small mode; calling initLayout(false) later rebuilds the regular layout.
        initLayout(true)
    }

    /**
     * Branch order matters: the minimum check wins, so with minValue 0, maxValue 0 and value 0
     * both buttons end up disabled. Out-of-range values are pulled back, e.g. value 120 with
     * maxValue 100 becomes 100.
     */
    fun updateButtonState() {
        when {
            value <= minValue -> {
                subButton.isEnabled = false
                addButton.isEnabled = minValue < maxValue
                value = minValue
            }
            value >= maxValue -> {
                addButton.isEnabled = false
                subButton.isEnabled = true
                value = maxValue
            }
            else -> {
                subButton.isEnabled = true
                addButton.isEnabled = true
            }
        }
    }

    fun updateValueText() {
        // No separator is added: 30 with unit "dB" shows "30dB".
        valueView.text = "$value$unit"
    }

    fun initLayout(smallMode: Boolean) {
        // Clears the previous inflation so switching modes does not stack two layouts.
        removeAllViews()
        this.smallMode = smallMode
        inflate(context, if (smallMode) {
            R.layout.melody_ui_iot_stepper_layout_small
        } else {
            R.layout.melody_ui_iot_stepper_layout
        }, this)
        // requireViewById throws if an id is missing, so both layouts must contain all five ids.
        stepperLayout = requireViewById(R.id.mode_button)
        subButton = requireViewById(R.id.sub_btn)
        addButton = requireViewById(R.id.add_btn)
        valueView = requireViewById(R.id.value)
        nameView = requireViewById(R.id.name)
        nameView.textSize = if (smallMode) {
            adaptiveTextSize(context, 10f)
        } else {
            adaptiveTextSize(context, 12f)
        }
        valueView.textSize = adaptiveTextSize(context, 14f)
        subButton.setOnClickListener {
            // Marks the click time so a setValue arriving within the next 500 ms is ignored.
            throttle.offset = System.currentTimeMillis()
            // Clamped before use: value 3, step 5, minValue 0 gives 0.
            value = (value - step).coerceAtLeast(minValue)
            updateValueText()
            updateButtonState()
            onChangedListener?.onChanged(value)
        }
        addButton.setOnClickListener {
            throttle.offset = System.currentTimeMillis()
            value = (value + step).coerceAtMost(maxValue)
            updateValueText()
            updateButtonState()
            onChangedListener?.onChanged(value)
        }
    }

    /**
     * 按系统字体缩放等级计算文字大小
     */
    private fun adaptiveTextSize(context: Context?, baseSize: Float): Float {
        if (context == null) {
            // Without a context the base size is returned unscaled.
            return baseSize
        }
        val fontScale = context.resources.configuration.fontScale
        val scales = FONT_SCALES
        val levelCount = if (4 > scales.size) scales.size else 4
        val size = baseSize / fontScale
        return when (levelCount) {
            2 -> if (fontScale < 1.1f) size * 1.0f else size * 1.1f
            3 -> if (fontScale < 1.1f) {
                size * 1.0f
            } else if (fontScale < 1.45f) {
                size * 1.1f
            } else {
                size * 1.25f
            }
            else -> size * (if (fontScale > scales[levelCount - 1]) scales[levelCount - 1] else fontScale)
        }
    }

    /**
     * Small mode greys the name by colour; regular mode dims the name and the whole stepper frame
     * to 0.3 alpha. Re-enabling calls updateButtonState so a button at a bound stays disabled.
     */
    fun setEnable(enable: Boolean) {
        val alpha = if (enable) 1f else 0.3f
        valueView.alpha = alpha
        if (smallMode) {
            nameView.setTextColor(
                context.getColor(
                    if (enable) R.color.melody_ui_iot_text_color_gray else  R.color.melody_ui_iot_color_black_30
                )
            )
        } else {
            nameView.alpha = alpha
            stepperLayout.alpha = alpha
        }
        addButton.isEnabled = enable
        subButton.isEnabled = enable
        if (enable) {
            updateButtonState()
        }
    }

    fun setName(name: String) {
        nameView.text = name
    }

    fun setOnChangedListener(onChangedListener: OnChangedListener) {
        this.onChangedListener = onChangedListener
    }

    fun getValue(): Int = value

    /**
     * Suppressed if a button was clicked within the last 500 ms, e.g. a call 400 ms after a click
     * is dropped and one 600 ms after is applied. updateButtonState then clamps value to the
     * bounds. The listener is not called.
     */
    fun setValue(value: Int) {
        if (System.currentTimeMillis() - throttle.offset <= 500L) {
            Logger2.log("StepperView", "setValue: should not update")
            return
        }
        Logger2.debug("StepperView", "setValue: value=" + value)
        this.value = value
        updateValueText()
        updateButtonState()
    }

    /**
     * Called after every button click with the clamped value.
     */
    interface OnChangedListener {
        fun onChanged(value: Int)
    }
}
