/*
 * Listener that keeps a view VISIBLE (0) from the start of an animation through its end or
 * cancellation, and settles an AnimatorFuture. The future completes with 0 when the animation ends
 * and with a CancellationException when it is cancelled. It behaves like the listener attached
 * inline in DiscoveryAnimations.animateShow.
 */
package com.oplus.melody.component.discovery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import animation.AnimatorFuture;

import java.util.concurrent.CancellationException;

public class ShowViewAnimatorListener extends AnimatorListenerAdapter {
    public final View view;
    public final AnimatorFuture future;

    public ShowViewAnimatorListener(View view, AnimatorFuture animatorFuture) {
        this.view = view;
        this.future = animatorFuture;
    }

    public void onAnimationCancel(Animator animator) {
        super.onAnimationCancel(animator);
        this.view.setVisibility(0);
        // After a cancel, the framework also calls onAnimationEnd. Because this future is already
        // completed exceptionally, the later complete(0) has no effect.
        this.future.completeExceptionally(new CancellationException());
    }

    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.view.setVisibility(0);
        this.future.complete(0);
    }

    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        this.view.setVisibility(0);
    }
}
