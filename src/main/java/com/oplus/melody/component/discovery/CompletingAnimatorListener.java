/*
 * Animator listener that sets a view to VISIBLE (0) when the animation starts, ends or is
 * cancelled, and settles an AnimatorFuture. The future completes with 0 on end and completes
 * exceptionally with a CancellationException on cancel.
 */
package com.oplus.melody.component.discovery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import animation.AnimatorFuture;

import java.util.concurrent.CancellationException;

public class CompletingAnimatorListener extends AnimatorListenerAdapter {
    public final View view;
    public final AnimatorFuture future;

    public CompletingAnimatorListener(View view, AnimatorFuture animatorFuture) {
        this.view = view;
        this.future = animatorFuture;
    }

    public void onAnimationCancel(Animator animator) {
        super.onAnimationCancel(animator);
        this.view.setVisibility(0);
        // Completing exceptionally lets stages chained on the future tell a cancelled run from a
        // finished one.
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
