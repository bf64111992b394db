/*
 * On every layout pass of the progress view, copies the action button's current width onto it.
 */
package app.ui.firmware;

import android.view.View;

/**
 * Keeps the progress button as wide as the action button it replaces, so the page does not jump
 * when the download starts.
 */
public final class UpgradeProgressLayoutListener implements View.OnLayoutChangeListener {
    public final FirmwareUpgradeFragment fragment;

    public UpgradeProgressLayoutListener(FirmwareUpgradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = fragment.actionButton.getWidth();
        // A width of 0 means the button is not laid out yet, so the pass is skipped; equal widths
        // change nothing, which stops further passes.
        if (width > 0 && view.getWidth() != width) {
            view.getLayoutParams().width = width;
            // Posted so the new layout is requested after the current pass has finished.
            view.post(view::requestLayout);
        }
    }
}
