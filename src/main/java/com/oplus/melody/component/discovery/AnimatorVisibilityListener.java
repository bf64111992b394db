/*
 * Behaves the same as the completion listener. The view is made VISIBLE (0) when the animation
 * starts, ends or is cancelled, and the shared AnimatorFuture is settled once the animator stops.
 */
package com.oplus.melody.component.discovery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import animation.AnimatorFuture;

import java.util.concurrent.CancellationException;

public class AnimatorVisibilityListener extends AnimatorListenerAdapter {
    public final AnimatorFuture future;
    public final View view;

    public AnimatorVisibilityListener(View view, AnimatorFuture future) {
        this.view = view;
        this.future = future;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
        super.onAnimationCancel(animator);
        this.view.setVisibility(0);
        // Cancellation fails the future with CancellationException, so code waiting on it can tell
        // an interrupted animation from a finished one.
        this.future.completeExceptionally(new CancellationException());
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.view.setVisibility(0);
        // Completes with 0 as the result, and the view stays visible afterwards.
        this.future.complete(0);
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        this.view.setVisibility(0);
    }
}
