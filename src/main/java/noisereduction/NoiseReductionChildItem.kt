/*
 * Base class for one child row of the drop-down list. The constructor reads the divider colour,
 * divider height and left padding from the theme and resources. buildContainer creates a vertical
 * container whose first child is a divider built from those values, and getItemView returns that
 * container. Subclasses bind and unbind EarphoneNoiseState data and report the chosen mode through
 * listener.
 */
package noisereduction

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import app.detail.DetailMainViewModel
import com.coloros.oppopods.R
import diagnosis.ProductConfig.NoiseReductionMode
import theme.DarkModeUtils

/**
 * 下拉列表具体项视图
 *
 */
abstract class NoiseReductionChildItem(var context: Context
                                  , var viewModel: DetailMainViewModel
                                  , var mode: NoiseReductionMode?) {
    /**
     * 模式切换监听
     */
    fun interface ItemClickListener {
        /**
         * 模式切换
         *
         * @param item 触发切换的子项
         * @param mode 选中的模式
         */
        fun onModeSelected(item: NoiseReductionChildItem, mode: NoiseReductionMode?)
    }

    /**
     * Null until buildContainer runs, so getItemView returns null if a subclass asks for the view
     * before building it.
     */
    var container: LinearLayoutCompat? = null
    protected var dividerHeight: Int = 0
    protected var dividerColor: Int = 0
    protected var leftPadding: Int = 0
    var position: Int? = null
    /**
     * The manager sets itself as this listener on every item it creates.
     */
    var listener: ItemClickListener? = null

    //蓝牙耳机的值
    var noiseReductionVO: EarphoneNoiseState? = null

    /**
     * Base init runs before any subclass initialiser, so a subclass calling buildContainer can
     * already use these values.
     */
    init {
        dividerColor = DarkModeUtils.getAttrColor(context, R.attr.couiColorDivider)
        dividerHeight = context.resources.getDimensionPixelOffset(R.dimen.coui_list_divider_height)
        leftPadding = context.resources.getDimensionPixelOffset(R.dimen.coui_list_item_left_padding)
    }
    /**
     * 构建控件container，并添加上分割线
     */
    protected open fun buildContainer() {
        container = LinearLayoutCompat(context).apply {
            orientation = LinearLayoutCompat.VERTICAL
        }
        container?.layoutParams = LinearLayoutCompat.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        //添加分割线
        val divider = View(context)
        // The divider is at least one pixel high: a resolved height of 0 or 1 gives 1, and 3 gives
        // 3.
        divider.layoutParams = LinearLayoutCompat.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, if (1 < dividerHeight) dividerHeight else 1)
        (divider.layoutParams as LinearLayoutCompat.LayoutParams).leftMargin = leftPadding
        (divider.layoutParams as LinearLayoutCompat.LayoutParams).rightMargin = leftPadding
        // The colour comes from the theme attribute, so the divider follows the light or dark
        // theme read at construction.
        divider.setBackgroundColor(dividerColor)
        container?.addView(divider)
    }
    /**
     * 获取视图
     *
     * @return 返回视图
     */
    open fun getItemView(view: View, groupPosition: Int?, noiseReductionVO: EarphoneNoiseState): View? {
        return container
    }
    /**
     * 绑定数据
     *
     * @param noiseReductionVO 数据
     */
    protected abstract fun onBind(noiseReductionVO: EarphoneNoiseState)
    /**
     * 解绑数据
     *
     * @param noiseReductionVO 数据
     */
    abstract fun onUnbind(noiseReductionVO: EarphoneNoiseState?)
    /**
     * 视图销毁时调用，释放资源
     */
    protected open fun onRelease() {
    }
}
