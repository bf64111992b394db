/*
 * Animator listener that logs when an animation is cancelled or ends and, on end, hands the
 * animator to an optional callback. Android also calls onAnimationEnd after a cancel, so the
 * callback runs in both cases.
 */
package app.briromex;

import android.animation.Animator;

import util.Logger2;

public class RightInAnimatorListener implements Animator.AnimatorListener {
    public final ValueCallback callback;

    public RightInAnimatorListener(ValueCallback valueCallback) {
        this.callback = valueCallback;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
        Logger2.debug("EnhanceDataUtils", "startRightInAnimator.rightInAnimator onAnimationCancel");
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        Logger2.debug("EnhanceDataUtils", "startRightInAnimator.rightInAnimator onAnimationEnd, callback: " + this.callback);
        ValueCallback valueCallback = this.callback;
        // A null callback only skips the hand-off; the end is still logged.
        if (valueCallback != null) {
            valueCallback.accept(animator);
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
    }
}
