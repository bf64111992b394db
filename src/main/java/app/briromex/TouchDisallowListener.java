/*
 * A shared touch listener that stops the parent from intercepting touches while a gesture is on
 * the view. It releases the parent on ACTION_UP (1) and returns false, so the view still handles
 * the event itself.
 */
package app.briromex;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDisallowListener implements View.OnTouchListener {
    public static final TouchDisallowListener INSTANCE = new TouchDisallowListener();

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        float[] fArr = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
        // Runs on every event, so the parent is blocked again on each move. Only ACTION_UP
        // releases it; other actions, such as cancel, leave the request in place.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        if (1 == motionEvent.getActionMasked()) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }
}
