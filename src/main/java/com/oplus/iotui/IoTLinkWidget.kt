/*
 * Shows the link state of IoT devices as one of three children inflated from a single layout: a
 * linking cell for the connecting and reconnect states, a linked cell for one device, and a
 * horizontal list for several devices. The showLinking and showLinkAgain methods switch to the
 * linking cell, and showLinked switches to either the linked cell or the list. onMeasure then
 * splits the measured width evenly among the stored devices and pushes that width into the list
 * adapter. The title style setters apply to the titles of both cells.
 */
package com.oplus.iotui

import adapter.LinkedDeviceAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.oppopods.R
import decoration.SpacingItemDecoration
import model.LinkInfo
import util.Logger2

/**
 * iot类链接设备Widget，展示方式有链接中、链接后一个设备或者多个设备
 *
 * linking cell：显示链接中，或者重新链接的情况
 * linked cell：显示链接后一个设备的标题和电量
 * linked recycler view：水平排列显示链接后多个设备
 */
class IoTLinkWidget(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val TAG = "IoTLinkWidget"

    /**
     * Width and item count from the last item-width calculation; onMeasure compares against these
     * so it recalculates and notifies the adapter only when one of them changes.
     */
    private var lastMeasuredWidth = 0
    private var lastDataSize = 0

    /**
     * Holds the caller's own list as passed to showLinked, with no copy made; its size drives the
     * width split in onMeasure even when single mode hides the list.
     */
    private var linkInfos = mutableListOf<LinkInfo>()

    val linkedCell: IoTLinkedCell
    val linkingCell: IoTLinkingCell
    private val listView: RecyclerView
    private var adapter: LinkedDeviceAdapter? = null
    /**
     * Used both as the list's left and right padding and as the gap between items, so it appears
     * in the width formula once per side and once per gap.
     */
    private var dividerWidth = 0

    init {
        inflate(context, R.layout.melody_ui_iot_link_action, this)
        dividerWidth = context.resources.getDimensionPixelOffset(R.dimen.melody_ui_iot_battery_divider_width)
        listView = requireViewById(R.id.mListMultiInfo)
        linkingCell = requireViewById(R.id.mContainerLinking)
        linkedCell = requireViewById(R.id.mContainerLinked)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        listView.layoutManager = layoutManager
        adapter = LinkedDeviceAdapter(context)
        listView.adapter = adapter
        // Until this setup runs, adapter is null, and showLinked and onMeasure skip all adapter
        // work.
        listView.addItemDecoration(SpacingItemDecoration(dividerWidth))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: measuredWidth 1000, dividerWidth 20 and 3 items give totalWidth 960, then (960
        // - 2*20) / 3 = 306 after integer division, so 3*306 + 2*20 = 958 fits within 960.
        if (linkInfos.size > 0 && (lastDataSize != linkInfos.size || lastMeasuredWidth != measuredWidth)) {
            lastMeasuredWidth = measuredWidth
            lastDataSize = linkInfos.size
            val totalWidth = measuredWidth - 2 * dividerWidth
            listView.setPadding(dividerWidth, 0, dividerWidth, 0)
            val adapter = this.adapter
            if (adapter != null) {
                val size = linkInfos.size
                // Split the available width evenly between items, leaving dividers between them
                adapter.itemWidth = if (totalWidth > 0 && size > 0) {
                    (totalWidth - (size - 1) * dividerWidth) / size
                } else {
                    // Fallback to a fixed cell width when the padding leaves no positive width;
                    // size is always at least 1 here because of the guard above.
                    adapter.context.resources.getDimensionPixelSize(R.dimen.melody_ui_iot_link_action_cell_width)
                }
            }
            adapter?.notifyItemRangeChanged(0, lastDataSize)
        }
    }


    /**
     * When isLinkSingle is true, only the first entry is bound. With an empty list, only the
     * linked cell's text container is hidden, and the visibility of the cell and of the list stays
     * as it was.
     */
    fun showLinked(title: String?, linkInfos: MutableList<LinkInfo>, isLinkSingle: Boolean) {
        this.linkInfos = linkInfos
        linkingCell.visibility = GONE
        Logger2.log(TAG, "showLinked linkInfos size = " + linkInfos.size)
        if (isLinkSingle) {
            if (this.linkInfos.isEmpty()) {
                linkedCell.bindLinkInfo(null, null)
            } else {
                val linkInfo = this.linkInfos[0]
                linkedCell.bindLinkInfo(title, linkInfo)
                listView.visibility = GONE
                linkedCell.visibility = VISIBLE
            }
        } else {
            linkedCell.visibility = GONE
            listView.visibility = VISIBLE
            val adapter = this.adapter
            if (adapter != null) {
                // Copies the entries into the adapter's own list and refreshes everything; item
                // widths follow on the next onMeasure if the count changed.
                adapter.dataList.clear()
                adapter.dataList.addAll(this.linkInfos)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Differs from showLinkAgain only in which of the two content texts is filled and shown.
     */
    fun showLinking(linkTitle: String, linkContent: String) {
        Logger2.log(TAG, "showLinking linkTitle = $linkTitle, linkContent = $linkContent")
        linkingCell.mTextLinkTitle.text = linkTitle
        linkingCell.linkingContentText.text = linkContent
        linkingCell.linkAgainContentText.visibility = GONE
        linkingCell.linkingContentText.visibility = VISIBLE
        linkingCell.visibility = VISIBLE
        linkedCell.visibility = GONE
        listView.visibility = GONE
    }

    fun showLinkAgain(linkTitle: String, linkContent: String) {
        Logger2.log(TAG, "showLinkAgain linkTitle = $linkTitle, linkContent = $linkContent")
        linkingCell.mTextLinkTitle.text = linkTitle
        linkingCell.linkAgainContentText.text = linkContent
        linkingCell.linkAgainContentText.visibility = VISIBLE
        linkingCell.linkingContentText.visibility = GONE
        linkingCell.visibility = VISIBLE
        linkedCell.visibility = GONE
        listView.visibility = GONE
    }

    fun setReconnectListener(listener: View.OnClickListener) {
        linkingCell.setReconnectListener(listener)
    }

    /**
     * Call setTitleTextColor after this method, because an appearance that defines a text color
     * replaces any color set earlier.
     */
    fun setTitleTextAppearance(resId: Int) {
        linkedCell.mTextLinkedTitle.setTextAppearance(resId)
        linkingCell.mTextLinkTitle.setTextAppearance(resId)
    }

    fun setTitleTextColor(color: Int) {
        linkedCell.mTextLinkedTitle.setTextColor(color)
        linkingCell.mTextLinkTitle.setTextColor(color)
    }

}
