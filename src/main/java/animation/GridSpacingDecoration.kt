/*
 * Sets each item's offsets in a grid RecyclerView. Every item gets a fixed bottom gap. Each column
 * gets left and right offsets that add up to the same share, so neighbouring items end up exactly
 * `spacing` apart. Columns are mirrored for right-to-left layouts.
 */
package animation

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.ViewCompat

/**
 * 利用RecyclerView的item间距修饰。
 * 给Item设置合理减去左右边距的宽度，再给Item计算出左右边距。
 */
class GridSpacingDecoration(private val bottomSpacing: Int, private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, 0)
        // 位于第几个位置
        val currentPosition = recyclerView.getChildAdapterPosition(view)
        // 底部边距
        outRect.bottom = bottomSpacing
        // 一列的宽度同比例分散
        val itemWidth: Float =
            ((spanCount - 1) * spacing) * 1.0f / spanCount

        // 列编号，从0开始
        val columnNo: Int = currentPosition % spanCount
        // 设置左右边距
        if (ViewCompat.getLayoutDirection(recyclerView) == View.LAYOUT_DIRECTION_LTR) {
            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right offsets of 0/20,
            // 10/10 and 20/0, so each inner gap is 20 + 10 = 30.
            outRect.left = (columnNo * 1.0f / spanCount * spacing).toInt()
            outRect.right = (itemWidth - outRect.left).toInt()
        } else {
            // In right-to-left layouts the same values are swapped, so column 0 still touches the
            // start edge.
            outRect.right = (columnNo * 1.0f / spanCount * spacing).toInt()
            outRect.left = (itemWidth - outRect.right).toInt()
        }
    }
}
