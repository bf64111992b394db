package app.detail;

import android.view.View;

import ge.ScrollPanel;

/**
 * Updates a divider from how far content has scrolled past the view's top edge.
 */
public final class ScrollLayoutChangeListener implements View.OnLayoutChangeListener {
    // Selects which of the merged listener bodies runs.
    public final int caseId;
    /**
     * Must be a DetailMainFragment when caseId is 0 and a ScrollPanel otherwise, or the cast below
     * throws.
     */
    public final Object target;

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.caseId) {
            case 0:
                DetailMainFragment detailFragment = (DetailMainFragment) this.target;
                // Offset is scrollY minus the new top: scrollY 120 with top 20 gives 100.
                detailFragment.updateAppBarDivider(detailFragment.scrollView.getScrollY() - top);
                return;
            default:
                ScrollPanel scrollPanel = (ScrollPanel) this.target;
                scrollPanel.updateDivider(scrollPanel.scrollView.getScrollY() - top);
                return;
        }
    }

    public ScrollLayoutChangeListener(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }
}
