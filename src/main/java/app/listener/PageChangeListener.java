/*
 * Keeps the ear chips in step with swipes on the ear-control pager: page 0 selects the left tab,
 * page 1 the right, and any other index is ignored.
 */
package app.listener;

import androidx.viewpager2.widget.ViewPager2;

public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final ZaldaRioFragment fragment;

    public PageChangeListener(ZaldaRioFragment zaldaRioFragment) {
        this.fragment = zaldaRioFragment;
    }

    @Override
    public void onPageSelected(int i10) {
        if (i10 == 0) {
            int i11 = ZaldaRioFragment.DEFAULT_TAB_INDEX;
            this.fragment.selectLeftTab();
        } else {
            if (i10 != 1) {
                return;
            }
            int i11 = ZaldaRioFragment.DEFAULT_TAB_INDEX;
            this.fragment.selectRightTab();
        }
    }
}
