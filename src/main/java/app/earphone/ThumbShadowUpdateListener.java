/*
 * Drives the seek bar's release animation. Each frame copies the animated "thumbShadowRadius" into
 * shadowRadius and redraws; a value that is not an Integer leaves the radius unchanged. On the
 * final frame it commits the stop nearest thumbPosition through applyThumbIndex.
 */
package app.earphone;

import android.animation.ValueAnimator;

public class ThumbShadowUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SectionSeekBar seekBar;

    public ThumbShadowUpdateListener(final SectionSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final Object animatedValue = valueAnimator.getAnimatedValue("thumbShadowRadius");
        if (animatedValue instanceof Integer) {
            seekBar.shadowRadius = (Integer) animatedValue;
        }
        seekBar.invalidate();
        // The animated fraction reaches exactly 1.0 only on the final frame.
        if (valueAnimator.getAnimatedFraction() == 1.0f) {
            final int positionToIndex = seekBar.positionToIndex(seekBar.thumbPosition);
            seekBar.applyThumbIndex(positionToIndex);
        }
    }
}
