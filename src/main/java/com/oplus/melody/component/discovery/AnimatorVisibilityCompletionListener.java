/*
 * Keeps a view visible through an animator's run and reports how it ended through an
 * AnimatorFuture. Start, cancel and end each set the view to VISIBLE (0). End resolves the future,
 * and cancel fails it.
 */
package com.oplus.melody.component.discovery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import animation.AnimatorFuture;

import java.util.concurrent.CancellationException;

public class AnimatorVisibilityCompletionListener extends AnimatorListenerAdapter {
    public final AnimatorFuture future;
    public final View view;

    public AnimatorVisibilityCompletionListener(View view, AnimatorFuture future) {
        this.view = view;
        this.future = future;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
        super.onAnimationCancel(animator);
        this.view.setVisibility(0);
        // A cancel fails the future with CancellationException. Android then also calls
        // onAnimationEnd for the same animator, so both handlers run for a cancelled animation.
        this.future.completeExceptionally(new CancellationException());
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.view.setVisibility(0);
        // Normal completion resolves the future with the value 0.
        this.future.complete(0);
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        this.view.setVisibility(0);
    }
}
