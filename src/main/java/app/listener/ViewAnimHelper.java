/*
 * Plays view transitions. animateIn and animateOut run scale, horizontal slide and alpha together
 * in one AnimatorSet and return nothing, while fadeIn and fadeOut drive a ValueAnimator and return
 * a future that completes when the animation ends. The helpers keep no state and start animating
 * at once, so as Android animators they must be called on a thread with a Looper, normally the UI
 * thread.
 */
package app.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import animation.AnimatorFuture;

import app.ui.PreferenceUtils;


import java.util.concurrent.CompletableFuture;

public class ViewAnimHelper {

    public static void animateIn(View view, boolean isLandscape) {
        // Scale grows from 0.8 to 1 over 417 ms on the curve with control points (0.4, 0), (0.6,
        // 1).
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.8f, 1f);
        scaleYAnim.setDuration(417);
        PreferenceUtils.setPathInterpolator(0.4f, 0f, 0.6f, 1f, scaleYAnim);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.8f, 1f);
        scaleXAnim.setDuration(417);
        PreferenceUtils.setPathInterpolator(0.4f, 0f, 0.6f, 1f, scaleXAnim);
        // Landscape slides in from 360 px to the left, portrait from 360 px to the right, and both
        // end at 0.
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, isLandscape ? -360.0f : 360.0f, 0.0f);
        translationXAnim.setDuration(417);
        PreferenceUtils.setPathInterpolator(0.4f, 0f, 0.6f, 1f, translationXAnim);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f);
        // The alpha runs 333 ms, so the view is fully opaque 84 ms before scale and slide finish.
        alphaAnim.setDuration(333L);
        // Same control points as the other animators, set through PathInterpolator directly.
        alphaAnim.setInterpolator(new PathInterpolator(0.4f, 0f, 0.6f, 1f));
        AnimatorSet set = new AnimatorSet();
        // All four start together, so the set lasts 417 ms.
        set.playTogether(scaleXAnim, scaleYAnim, translationXAnim, alphaAnim);
        set.start();
    }

    public static void animateOut(View view, boolean isLandscape) {
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.8f);
        scaleYAnim.setDuration(417);
        PreferenceUtils.setPathInterpolator(0.4f, 0f, 0.6f, 1f, scaleYAnim);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.8f);
        scaleXAnim.setDuration(417);
        PreferenceUtils.setPathInterpolator(0.4f, 0f, 0.6f, 1f, scaleXAnim);
        // With only one value the slide starts from the current translationX, so a view already
        // moved does not jump.
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, isLandscape ? -360.0f : 360.0f);
        translationXAnim.setDuration(417);
        PreferenceUtils.setPathInterpolator(0.4f, 0f, 0.6f, 1f, translationXAnim);
        // Ends at alpha 0 but keeps its visibility and layout space.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f);
        alphaAnim.setDuration(333L);
        alphaAnim.setInterpolator(new PathInterpolator(0.4f, 0f, 0.6f, 1f));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnim, scaleYAnim, translationXAnim, alphaAnim);
        set.start();
    }

    public static CompletableFuture<Integer> fadeIn(int duration, final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(duration);
        animator.setInterpolator(new PathInterpolator(0.4F, 0.0F, 0.6F, 1.0F));
        AnimatorFuture future = new AnimatorFuture(animator);
        // Each frame's animated value goes to the view through AlphaUpdateListener.
        animator.addUpdateListener(new AlphaUpdateListener(view, 0));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starting at alpha 0 and VISIBLE lets a hidden view fade in from transparent
                // instead of popping up.
                view.setAlpha(0.0F);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the future completes with 0
                // then as well.
                future.complete(0);
            }
        });
        animator.start();
        return future;
    }

    public static CompletableFuture<Integer> fadeOut(int duration, final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(duration);
        // A different curve from fadeIn, with control points (0, 0) and (0.2, 1).
        animator.setInterpolator(new PathInterpolator(0.0F, 0.0F, 0.2F, 1.0F));
        AnimatorFuture future = new AnimatorFuture(animator);
        // Frames go to ViewAnimatorListener; visibility is not changed here.
        animator.addUpdateListener(new ViewAnimatorListener(view, 0));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Completes with 8 when the animation ends.
                future.complete(8);
            }
        });
        animator.start();
        return future;
    }
}
