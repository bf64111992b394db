/*
 * Shows the title and battery state of one linked device. bindLinkInfo fills the view from a
 * LinkInfo: it sets the title, shows the text container and battery, and passes the charging flag
 * and battery level to BatteryItemView.
 */
package com.oplus.iotui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.coloros.oppopods.R
import model.LinkInfo

/**
 * 链接后一个设备的标题和电量展示
 */
class IoTLinkedCell(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    val mTextLinkedTitle: TextView
    private val linkedTextContainer: LinearLayout
    private val batteryView: BatteryItemView

    init {
        inflate(context, R.layout.melody_ui_iot_cell_linked, this)
        mTextLinkedTitle = requireViewById(R.id.mTextLinkedTitle)
        linkedTextContainer = requireViewById(R.id.mContainerLinkedText)
        batteryView = requireViewById(R.id.mIconBattery)
    }

    /**
     * A null linkInfo only hides the text container; the title and battery keep their previous
     * values, and the battery's visibility is not changed.
     */
    fun bindLinkInfo(linkTitle: String?, linkInfo: LinkInfo?) {
        if (linkInfo == null) {
            linkedTextContainer.visibility = GONE
            return
        }
        mTextLinkedTitle.text = linkTitle
        linkedTextContainer.visibility = VISIBLE
        batteryView.visibility = VISIBLE
        batteryView.setIsCharging(linkInfo.charging)
        batteryView.setPower(linkInfo.battery)
    }

    /**
     * Changes only this cell's title; the widget's own style setters call the title TextView
     * directly instead.
     */
    fun setLinkedTitleTextAppearance(resId: Int) {
        mTextLinkedTitle.setTextAppearance(resId)
    }

    fun setLinkedTitleTextColor(color: Int) {
        mTextLinkedTitle.setTextColor(color)
    }

}
