/*
 * A popup window with a fixed themed background, a custom animation style and no enter or exit
 * transitions, plus per-position offsets kept in an AnchorOffsets instance. calculateSpacing adds
 * a stored offset to the vertical distance between an anchor and the ancestor view that
 * AnchorOffsets recognises as the toolbar for that position. Outline clipping and the shadow are
 * applied only in setContentView, so both flags must be set before the content view is assigned.
 */
package app.popup

import android.content.Context
import android.content.res.TypedArray
import android.util.Log
import android.view.View
import android.widget.PopupWindow
import compat.ResourceUtils

open class CouiPopupWindow(var context: Context) : PopupWindow(context, null, android.R.attr.popupWindowStyle, 0) {
    @JvmField var shadowEnabled = false
    @JvmField var outlineEnabled = true
    @JvmField var offsets = AnchorOffsets()

    init {
        val array = context.theme.obtainStyledAttributes(intArrayOf(com.coloros.oppopods.R.attr.couiPopupWindowBackground))
        applyBackground(context, array)
        array.recycle()
        // Lets the popup window extend past the screen edges instead of being pushed back inside
        // them.
        setClippingEnabled(false)
        elevation = 0.0f
        exitTransition = null
        enterTransition = null
        animationStyle = com.coloros.oppopods.R.style.Animation_COUI_PopupListWindow
    }

    fun setOffset(offset: Int, position: AnchorOffsets.AnchorPosition) {
        offsets.values?.put(position, offset)
    }

    fun getOffset(position: AnchorOffsets.AnchorPosition): Int {
        // Returns 0 when no offsets are stored or none is stored for this position.
        return if (offsets.values.isNotEmpty()) offsets.values[position] ?: 0 else 0
    }

    fun calculateSpacing(anchor: View, position: AnchorOffsets.AnchorPosition): Int {
        if (offsets.values.isEmpty()) return 0
        val baseOffset = offsets.values[position] ?: return 0
        // Walk up from the anchor until the toolbar view for this position is reached
        var toolbarView = anchor
        // If no ancestor matches, the walk stops at the first parent that is not a View, and only
        // the stored offset is returned.
        while (!offsets.isToolbarView(toolbarView, position)) {
            val parent = toolbarView.parent
            if (parent !is View) {
                Log.e(AnchorOffsets::class.java.name, "getToolbarViewSpacing  tempView ${toolbarView.javaClass.name}")
                return baseOffset
            }
            toolbarView = parent
        }
        val anchorLocation = IntArray(2)
        anchor.getLocationInWindow(anchorLocation)
        val toolbarLocation = IntArray(2)
        toolbarView.getLocationInWindow(toolbarLocation)
        // The second position measures bottom edges, every other one measures top edges
        val spacing = if (position.ordinal != 1) {
            toolbarLocation[1] - anchorLocation[1]
        } else {
            toolbarLocation[1] + toolbarView.height - (anchorLocation[1] + anchor.height)
        }
        return baseOffset + spacing
    }

    open fun applyBackground(context: Context, array: TypedArray) {
        array.getDrawable(0)
        setBackgroundDrawable(context.resources.getDrawable(com.coloros.oppopods.R.drawable.coui_free_bottom_alert_dialog_background))
    }

    fun setInteractive(interactive: Boolean) {
        if (interactive) {
            isTouchable = true
            isFocusable = true
            isOutsideTouchable = true
        } else {
            isFocusable = false
            isOutsideTouchable = false
        }
        // Pushes the changed flags to the window if it is already showing.
        update()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        if (outlineEnabled && contentView != null) {
            contentView.outlineProvider = OutlineProvider(this)
            contentView.clipToOutline = true
        }
        if (shadowEnabled && contentView != null) {
            // With the shadow on, the background drawable is dropped and depth comes from the
            // window elevation instead.
            setBackgroundDrawable(null)
            elevation = context.resources.getDimensionPixelSize(com.coloros.oppopods.R.dimen.support_shadow_size_level_five).toFloat()
            contentView.outlineSpotShadowColor = ResourceUtils.ColorResolver.getColor(context, com.coloros.oppopods.R.color.coui_popup_outline_spot_shadow_color)
        }
    }
}
