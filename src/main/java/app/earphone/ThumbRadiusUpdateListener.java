/*
 * Animator listener that copies each animated integer into the seek bar's shadowRadius field and
 * redraws the bar.
 */
package app.earphone;

import android.animation.ValueAnimator;

/**
 * Drives the press animation of the thumb: when a drag starts, the shadow grows from 0 to the
 * thumb's outer radius (ThumbShadowUpdateListener shrinks it again on release).
 */
public class ThumbRadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SectionSeekBar seekBar;

    public ThumbRadiusUpdateListener(final SectionSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final Object animatedValue = valueAnimator.getAnimatedValue();
        // A value that is not an Integer leaves the radius unchanged but still invalidates the
        // bar. The shadow therefore changes only when the animator produces ints.
        if (animatedValue instanceof Integer) {
            seekBar.shadowRadius = (Integer) animatedValue;
        }
        seekBar.invalidate();
    }
}
