/*
 * Copies the release animator's progress into RippleAnimator.releaseFraction on every frame.
 */
package ripple;

import android.animation.ValueAnimator;

/** On the release animation: keeps how far it got, so a new press starts from that colour. */
public class RippleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RippleAnimator ripple;

    public RippleUpdateListener(RippleAnimator ripple) {
        this.ripple = ripple;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // getAnimatedFraction is the interpolated 0..1 progress, which setPressed turns into the
        // start point of the press animation.
        ripple.releaseFraction = animation.getAnimatedFraction();
    }
}
