/*
 * Keeps parent views from intercepting touches on the view until the finger lifts (action 1,
 * ACTION_UP), then lets them intercept again; returning false leaves the event to the view's own
 * handling.
 */
package app.detail;

import android.view.MotionEvent;
import android.view.View;

public class TouchInterceptListener implements View.OnTouchListener {
    public TouchInterceptListener(DetailMainFragment detailFragment) {
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        if (1 == event.getActionMasked()) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }
}
