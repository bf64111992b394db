/*
 * Keeps track of how far the scrolling content has moved under an AppBarLayout inside a
 * CoordinatorLayout. The first nested scroll that qualifies records the app bar's height and
 * scroll range and attaches a scroll listener to the scrolling view. After that, every scroll
 * event calls onListScroll, which reads the screen position of the first visible child and stores
 * the covered amount in mCurrentOffset. onStartNestedScroll returns false, so the behavior only
 * observes and never takes part in the nested scroll itself.
 */
package com.coloros.oppopods.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class HeadScaleBehavior extends CoordinatorLayout.Behavior<AppBarLayout>
        implements AbsListView.OnScrollListener {
    /**
     * Measured height of the app bar, taken on the first nested scroll that qualifies; it stays 0
     * until then, so every offset is 0 before that point.
     */
    private int mMaxHeight;
    /**
     * The app bar's total scroll range at capture time; while it is 0 or less, the capture block
     * in onStartNestedScroll runs again.
     */
    private int mTotalScaleRange;
    private AppBarLayout mAppBarLayout;
    private View mScrollView;
    private View mChild;
    /**
     * Last offset computed by onListScroll, from 0 up to mMaxHeight; it is updated only when the
     * value changes.
     */
    private int mCurrentOffset;

    /**
     * Starts with both captured values at 0, which lets the first qualifying nested scroll store
     * them.
     */
    public HeadScaleBehavior() {
        mMaxHeight = 0;
        mTotalScaleRange = 0;
    }

    public HeadScaleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Tracks how far the first visible child of the scroll view has moved under the app bar
    final void onListScroll() {
        mChild = null;
        // Only ViewGroup targets are measured; scroll events from any other kind of view leave the
        // offset unchanged.
        if (mScrollView instanceof ViewGroup) {
            if (((ViewGroup) mScrollView).getChildCount() > 0) {
                for (int i = 0; i < ((ViewGroup) mScrollView).getChildCount(); i++) {
                    if (((ViewGroup) mScrollView).getChildAt(i).getVisibility() == View.VISIBLE) {
                        mChild = ((ViewGroup) mScrollView).getChildAt(i);
                        break;
                    }
                }
            }
            // With no visible child, or with no children at all, the scroll view's own position is
            // measured instead.
            if (mChild == null) {
                mChild = mScrollView;
            }
            int[] locations = new int[2];
            int listTop;
            mChild.getLocationOnScreen(locations);
            listTop = locations[1];
            int offset = 0;
            // With mMaxHeight 300, a top at y 120 gives 300 - 120 = 180, a top at -10 gives 300,
            // and a top at 400 gives 0.
            if (listTop < 0) {
                offset = mMaxHeight;
            } else if (listTop <= mMaxHeight) {
                offset = mMaxHeight - listTop;
            }
            if (mCurrentOffset != offset) {
                mCurrentOffset = offset;
                if (Math.abs(mCurrentOffset) >= mMaxHeight) {

                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(
            AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll events from a list arrive here when the list listener is attached, which happens
        // below API 23.
        onListScroll();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl,
            View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Qualifies only for vertical scrolls on an app bar that can scroll, when the target child
        // plus the app bar can fill the coordinator's height.
        boolean canSlide =
                (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0
                && abl.getTotalScrollRange() != 0
                && (coordinatorLayout.getHeight() - directTargetChild.getHeight()
                        <= abl.getHeight());
        // Once a positive range has been stored, this block does not run again, so the listener is
        // attached only once and later targets are ignored.
        if (canSlide && (mMaxHeight < 0 || mTotalScaleRange <= 0)) {
            mMaxHeight = abl.getMeasuredHeight();
            mTotalScaleRange = abl.getTotalScrollRange();
            mAppBarLayout = abl;
            mScrollView = target;
            // On API 23 and above, any View can report scroll changes; below that, only an
            // AbsListView target gets this behavior as its scroll listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY,
                                               int oldScrollX, int oldScrollY) {
                        onListScroll();
                    }
                });
            } else if (mScrollView instanceof AbsListView) {
                ((AbsListView) mScrollView).setOnScrollListener(this);
            }
        }
        // Returning false means the coordinator does not send the rest of this nested scroll to
        // the behavior.
        return false;
    }
}
