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

/**
 * Cell with a title, a "link again" view and a "linking" view. Each view is styled through its own
 * setters, and taps on the link-again view go to the reconnect listener.
 */
class IoTLinkingCell(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    companion object {
        const val INITIAL_VALUE = 0
    }

    private val linkTitleView: TextView
    private val linkAgainView: TextView
    private val linkingView: TextView
    private var reconnectListener: View.OnClickListener? = null

    init {
        // Inflation must come first, because the findViewById calls below look up views that this
        // layout adds to the cell.
        inflate(context, R.layout.melody_ui_iot_cell_linking, this)
        linkTitleView = findViewById(R.id.mTextLinkTitle)
        linkAgainView = findViewById(R.id.mTextLinkAgain)
        linkingView = findViewById(R.id.mTextLinking)
        linkAgainView.background = LinkAgainBackground(context)
        // The listener is read when the tap happens, so setReconnectListener may be called later.
        // With no listener set, a tap does nothing.
        linkAgainView.setOnClickListener {
            this.reconnectListener?.onClick(linkAgainView)
        }
    }

    fun getMTextLinkTitle(): TextView {
        return linkTitleView
    }

    fun setLinkAgainBodyTextColor(@ColorInt color: Int) {
        linkAgainView.setTextColor(color)
    }

    fun setLinkAgainTextAppearance(@StyleRes resId: Int) {
        linkAgainView.setTextAppearance(resId)
    }

    /**
     * This sets the same text color as setLinkAgainBodyTextColor, so whichever is called last
     * wins.
     */
    fun setLinkAgainTextThemeColor(@ColorInt color: Int) {
        linkAgainView.setTextColor(color)
    }

    fun setLinkAgainTextTypeface(typeface: Typeface) {
        linkAgainView.typeface = typeface
    }

    fun setLinkTitleTextAppearance(@StyleRes resId: Int) {
        linkTitleView.setTextAppearance(resId)
    }

    fun setLinkTitleTextColor(@ColorInt color: Int) {
        linkTitleView.setTextColor(color)
    }

    fun setLinkingBodyTextAppearance(@StyleRes resId: Int) {
        linkingView.setTextAppearance(resId)
    }

    fun setLinkingBodyTextColor(@ColorInt color: Int) {
        linkingView.setTextColor(color)
    }

    fun setReconnectListener(listener: View.OnClickListener) {
        reconnectListener = listener
    }
}
