/*
 * Mirrors whether the press animator is running into RippleAnimator.pressAnimating and, when the
 * animation ends naturally, runs the release that setPressed held back.
 */
package ripple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** On the press animation: a release that came while it ran starts when it has finished. */
public class RippleStartListener extends AnimatorListenerAdapter {
    public final RippleAnimator ripple;

    public RippleStartListener(RippleAnimator ripple) {
        this.ripple = ripple;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ripple.pressAnimating = true;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        ripple.pressAnimating = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // after a cancel pressAnimating is already false: nothing is pending then
        boolean finished = ripple.pressAnimating;
        ripple.pressAnimating = false;
        // Only a finished run releases: a touch-up during the press leaves pressed false, so the
        // release starts here, while a finger still down keeps the pressed colour.
        if (finished && !ripple.pressed) {
            ripple.startRelease(true);
        }
    }
}
