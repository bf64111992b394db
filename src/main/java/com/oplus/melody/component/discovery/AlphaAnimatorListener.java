/*
 * Copies each animation frame's value onto the alpha of every view in a shared list, so a group of
 * views fades together.
 */
package com.oplus.melody.component.discovery;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.List;

public final class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final List views;

    public AlphaAnimatorListener(List list) {
        this.views = list;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        for (View view : (List<View>) this.views) {
            if (valueAnimator.getAnimatedValue() != null) {
                // The animator must produce Float values, or this cast throws ClassCastException.
                view.setAlpha((Float) valueAnimator.getAnimatedValue());
            }
        }
    }
}
