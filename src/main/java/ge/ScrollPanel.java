/*
 * Drives one divider view from one scroll view. attachDivider hooks the scroll and layout
 * listeners and applies the current offset, and every scroll recomputes alpha and width in
 * updateDivider. The range values are pixels derived from display density.
 */
package ge;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import app.detail.ScrollLayoutChangeListener;
import app.wellevel.TaskRunnable;
import util.Logger2;

/**
 * Fades the toolbar divider of a scrolling page in as the content scrolls under it, and lets the
 * divider grow from its inset width to the full width (maxWidth) over a short scroll range.
 */
public final class ScrollPanel {
    private static final String TAG = "ScrollPanel";

    public final View scrollView;
    public View divider;
    /** Scroll distance after which the divider starts to fade in, and the fade range (px). */
    public int alphaStart;
    public int alphaRange;
    /** Horizontal inset of the divider at rest; maxWidth is the screen width minus this margin. */
    public int margin;
    public int maxWidth;

    public ScrollPanel(View scrollView) {
        this.scrollView = scrollView;
        float density = scrollView.getResources().getDisplayMetrics().density;
        this.alphaStart = 0;
        // On a screen with density 3.0, the fade spans 120 px and the margin is 72 px.
        this.alphaRange = (int) (40 * density);
        this.margin = (int) (24 * density);
    }

    /**
     * Binds the divider: it follows the scroll position from now on, and its width is measured
     * once the screen width is known.
     */
    public void attachDivider(View dividerView) {
        this.divider = dividerView;
        if (dividerView == null) {
            Logger2.debug(TAG, "attachDivider divider is null");
            return;
        }
        // maxWidth stays 0 until it is set, and until then updateDivider changes only alpha.
        scrollView.post(new TaskRunnable(this, 16));
        // NestedScrollView has its own listener type, which also works below API 23, where
        // View.setOnScrollChangeListener does not exist.
        if (scrollView instanceof NestedScrollView) {
            ((NestedScrollView) scrollView).setOnScrollChangeListener(
                    (NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> updateDivider(y));
        } else {
            scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> updateDivider(y));
        }
        scrollView.addOnLayoutChangeListener(new ScrollLayoutChangeListener(this, 1));
        // Applied once now, so a page opened mid-scroll shows the right divider state at once.
        updateDivider(scrollView.getScrollY());
    }

    /** Alpha 0 up to alphaStart, 1 from alphaStart + alphaRange on, linear between. */
    public void updateDivider(int scrollY) {
        View view = divider;
        if (view == null) {
            return;
        }
        float fraction;
        if (scrollY <= alphaStart) {
            fraction = 0.0f;
        } else if (scrollY >= alphaStart + alphaRange || alphaRange <= 0) {
            fraction = 1.0f;
        } else {
            // With alphaStart 0 and alphaRange 120, scrollY 30 gives alpha 0.25; with maxWidth
            // 1000 and margin 72, the width then becomes 1000 + 18 = 1018.
            fraction = (float) (scrollY - alphaStart) / alphaRange;
        }
        view.setAlpha(fraction);
        if (maxWidth > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                // Inset (maxWidth) at rest, the full screen width once fully faded in.
                params.width = maxWidth + (int) (margin * fraction);
                view.setLayoutParams(params);
            }
        }
    }
}
