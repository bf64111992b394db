/*
 * Consumes every touch on its view by returning true, even for non-up events, so the view's own
 * touch handling never runs; 1 is MotionEvent.ACTION_UP.
 */
package app.detail;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls the rename panel's dismissWithAnimation(true) when the finger lifts.
 */
public class TouchUpListener implements View.OnTouchListener {
    public final DetailMainFragment fragment;

    public TouchUpListener(DetailMainFragment detailFragment) {
        this.fragment = detailFragment;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == 1) {
            this.fragment.renamePanel.dismissWithAnimation(true);
        }
        return true;
    }
}
