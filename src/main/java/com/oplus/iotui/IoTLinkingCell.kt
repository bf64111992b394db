/*
 * Inflates a linking panel holding a title, a link-again text and a linking body text, and exposes
 * setters for their colors, styles and typeface. The link-again text gets a LinkAgainBackground,
 * and taps on it are forwarded to reconnectListener.
 */
package com.oplus.iotui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.coloros.oppopods.R
import drawable.LinkAgainBackground

class IoTLinkingCell(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    companion object {
        const val INITIAL_VALUE = 0
    }

    val mTextLinkTitle: TextView
    val linkAgainContentText: TextView
    val linkingContentText: TextView
    /**
     * Java callers can set the field directly; setReconnectListener sets the same field.
     */
    @JvmField
    var reconnectListener: View.OnClickListener? = null

    init {
        inflate(context, R.layout.melody_ui_iot_cell_linking, this)
        // requireViewById throws when the id is absent, so these lookups must follow inflate and
        // leave every field non-null.
        mTextLinkTitle = requireViewById(R.id.mTextLinkTitle)
        linkAgainContentText = requireViewById(R.id.mTextLinkAgain)
        linkingContentText = requireViewById(R.id.mTextLinking)
        linkAgainContentText.background = LinkAgainBackground(context)
        linkAgainContentText.setOnClickListener {
            // The listener is read at tap time, so one set after construction still applies; with
            // none set the tap does nothing.
            this.reconnectListener?.onClick(linkAgainContentText)
        }
    }

    fun setLinkAgainBodyTextColor(@ColorInt color: Int) {
        linkAgainContentText.setTextColor(color)
    }

    /**
     * A text appearance that defines a text color replaces any color set earlier, so the color
     * setters should be called after it.
     */
    fun setLinkAgainTextAppearance(@StyleRes resId: Int) {
        linkAgainContentText.setTextAppearance(resId)
    }

    /**
     * This has the same effect as setLinkAgainBodyTextColor; whichever runs last decides the
     * color.
     */
    fun setLinkAgainTextThemeColor(@ColorInt color: Int) {
        linkAgainContentText.setTextColor(color)
    }

    fun setLinkAgainTextTypeface(typeface: Typeface) {
        linkAgainContentText.typeface = typeface
    }

    fun setLinkTitleTextAppearance(@StyleRes resId: Int) {
        mTextLinkTitle.setTextAppearance(resId)
    }

    fun setLinkTitleTextColor(@ColorInt color: Int) {
        mTextLinkTitle.setTextColor(color)
    }

    fun setLinkingBodyTextAppearance(@StyleRes resId: Int) {
        linkingContentText.setTextAppearance(resId)
    }

    fun setLinkingBodyTextColor(@ColorInt color: Int) {
        linkingContentText.setTextColor(color)
    }

    fun setReconnectListener(listener: View.OnClickListener) {
        reconnectListener = listener
    }
}
