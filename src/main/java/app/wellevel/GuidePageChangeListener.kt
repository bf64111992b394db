package app.wellevel

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.oplus.melody.ui.component.control.guide.WelleVelFragment

/**
 * A [ViewPager2.OnPageChangeCallback] that keeps the ViewPager as high as the page being shown
 * and moves the page indicator along with the selected page.
 */
class GuidePageChangeListener(private val fragment: WelleVelFragment) :
    ViewPager2.OnPageChangeCallback() {
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        val viewPager = fragment.mViewPager
        // ViewPager2 keeps its pages in a RecyclerView as its first child. If either cast fails,
        // nothing is resized.
        val recyclerView = viewPager.getChildAt(0) as? RecyclerView
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        layoutManager?.let { manager ->
            val currentPageView = manager.findViewByPosition(position) ?: return
            // Null on the last page, where the height stays at the current page's height.
            val nextPageView = manager.findViewByPosition(position + 1)
            val mapper = {
                val currentRelativeHeight = WelleVelFragment.getPageHeight(
                    fragment,
                    currentPageView
                )
                val finalHeight: Int = nextPageView?.let {
                    // Example: heights 400 and 600 at offset 0.25 give 400 + (200 * 0.25) = 450.
                    val nextRelativeHeight = WelleVelFragment.getPageHeight(
                        fragment,
                        it
                    )
                    // calculate the distance between previous and next views and add offset to current view's height
                    currentRelativeHeight + ((nextRelativeHeight - currentRelativeHeight) * positionOffset).toInt()
                } ?: currentRelativeHeight
                viewPager.layoutParams.let {
                    // Reassigning layoutParams makes the view request a new layout at the new
                    // height; only a changed height does, or each layout pass would ask for another.
                    if (it.height != finalHeight) {
                        it.height = finalHeight
                        viewPager.layoutParams = it
                    }
                }
                viewPager.invalidate()
                viewPager
            }
            // Wait for views to layout and render, then update. Only the latest scroll's listener
            // stays, so every layout pass in the window applies its height again (a feedback line
            // shown on the page grows the pager); listeners of earlier offsets, each asking for
            // another height, would ask for layout passes without end.
            val listener =
                ViewTreeObserver.OnGlobalLayoutListener { mapper() }
            layoutListener?.let { viewPager.viewTreeObserver.removeOnGlobalLayoutListener(it) }
            viewPager.viewTreeObserver.addOnGlobalLayoutListener(listener)
            layoutListener = listener
            // Applied right away as well, for pages that are already laid out.
            mapper.invoke()
        }
    }

    // A page was selected: the indicator counts pages from 1.
    override fun onPageSelected(position: Int) {
        fragment.mPageIndicator.setProgress(position + 1)
    }
}
