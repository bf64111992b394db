/*
 * Holds one shared PinchOnceGuide click listener built with the pinch-twice title; the class
 * itself is never instantiated.
 */
package gestureguide;

import com.coloros.oppopods.R;

import pinchguide.PinchOnceGuide;

/** The "pinch twice" row's gesture guide (the same dialog as PinchOnceGuide, its own title). */
public final class PinchTwiceGuide {
    public static final PinchOnceGuide CLICK_LISTENER = new PinchOnceGuide(R.string.melody_ui_function_guide_pinch_twice_title);

    private PinchTwiceGuide() {
    }
}
