/*
 * Stateless shared touch listener that plays haptic feedback 302 when a finger goes down and never
 * consumes the event.
 */
package com.garberex.appcompat.preference;

import android.view.MotionEvent;
import android.view.View;

public final class HapticTouchListener implements View.OnTouchListener {
    public static final HapticTouchListener HAPTIC_TOUCH_LISTENER = new HapticTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN; returning false lets the view still handle its own
        // clicks.
        if (event.getAction() == 0) {
            view.performHapticFeedback(302);
            return false;
        } else {
            return false;
        }
    }
}
