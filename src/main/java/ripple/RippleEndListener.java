/*
 * Sets the exact normal colour only after a release animation that really finished, relying on the
 * animator calling onAnimationCancel before onAnimationEnd when it is cancelled.
 */
package ripple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** On the release animation: a release that ran to its end leaves exactly normalColor. */
public class RippleEndListener extends AnimatorListenerAdapter {
    public final RippleAnimator ripple;
    private boolean cancelled;

    public RippleEndListener(RippleAnimator ripple) {
        this.ripple = ripple;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Cleared on each start so that a cancel from an earlier run does not block this one.
        cancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Skipped when a new press has arrived, since the press path owns the colour then.
        if (!cancelled && !ripple.pressed && ripple.targetView != null) {
            ripple.releaseFraction = 1.0f;
            ripple.targetView.setBackgroundColor(ripple.normalColor);
        }
    }
}
