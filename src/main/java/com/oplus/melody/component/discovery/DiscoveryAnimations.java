/*
 * Static helpers that animate views in or out and return a CompletableFuture that is settled when
 * the animation finishes, so callers can chain the next step. setViewsVisibility changes a group
 * of views: it drops views already in the target state, then either applies the visibility on the
 * main executor or fades the views and sets the final visibility once the fade completes. fadeIn
 * completes with 0 (VISIBLE), fadeOut with 8 (GONE) and animateShow with 0.
 */
package com.oplus.melody.component.discovery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import animation.AnimatorFuture;
import app.livedata.MelodyThreads;
import androidx.core.view.animation.PathInterpolatorCompat;
import app.ui.PreferenceUtils;

import com.oplus.melody.model.repository.earphone.EarphoneCommandTask;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public final class DiscoveryAnimations {

    /**
     * Fades every view from alpha 0 to 1 over the given number of milliseconds, writing the
     * animated value to each view on every frame.
     */
    public static CompletableFuture<Integer> fadeIn(int duration, List<View> list) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.setDuration((long) duration);
        ofFloat.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.6f, 1.0f));
        CompletableFuture future = new AnimatorFuture(ofFloat);
        ofFloat.addUpdateListener(animation -> list.forEach(v -> v.setAlpha((Float) animation.getAnimatedValue())));
        ofFloat.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animator) {
                future.complete(0);
            }

            // Alpha is set to 0 at start, so each view begins the fade from transparent whatever
            // its earlier alpha was.
            public final void onAnimationStart(Animator animator) {
                for (View view : list) {
                    view.setAlpha(0.0f);
                }
            }
        });
        ofFloat.start();
        return future;
    }

    /**
     * Runs alpha from 1 to 0 through AlphaAnimatorListener, using its own curve, and completes
     * with 8 on end. The views' visibility is set afterwards by the completion step in
     * setViewsVisibility.
     */
    public static CompletableFuture<Integer> fadeOut(int duration, List<View> list) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(1.0f, 0.0f);
        ofFloat.setDuration((long) duration);
        ofFloat.setInterpolator(PathInterpolatorCompat.create(0.0f, 0.0f, 0.2f, 1.0f));
        CompletableFuture future = new AnimatorFuture(ofFloat);
        ofFloat.addUpdateListener(new AlphaAnimatorListener(list));
        ofFloat.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animator) {
                future.complete(8);
            }
        });
        ofFloat.start();
        return future;
    }

    /**
     * Scales the view from 0.8 to 1 on both axes while its alpha goes from 0 to 1, each over 267
     * ms. A start delay of another 267 ms comes first, so the view reaches full size and opacity
     * about 534 ms after the call.
     */
    public static AnimatorFuture animateShow(View view) {
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{0.8f, 1.0f});
        ((PreferenceUtils) null).setPathInterpolator(0.4f, 0.01f, 0.2f, 1.01f, ofFloat);
        long duration = 267;
        ofFloat.setDuration(duration);
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{0.8f, 1.0f});
        ((PreferenceUtils) null).setPathInterpolator(0.4f, 0.01f, 0.2f, 1.01f, ofFloat2);
        ofFloat2.setDuration(duration);
        ObjectAnimator ofFloat3 = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{0.0f, 1.0f});
        ((PreferenceUtils) null).setPathInterpolator(0.3f, 0.0f, 0.0f, 1.0f, ofFloat3);
        ofFloat3.setDuration(duration);
        // INVISIBLE (4) keeps the view's layout space but hides it during the start delay. The
        // listener below turns it VISIBLE when the alpha animator starts.
        view.setVisibility(4);
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorFuture animatorFuture = new AnimatorFuture(animatorSet);
        // Only the alpha animator carries the listener. All three animators run together with the
        // same duration, so its end marks the end of the set.
        ofFloat3.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                view.setVisibility(0);
                animatorFuture.completeExceptionally(new CancellationException());
            }

            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                view.setVisibility(0);
                animatorFuture.complete(0);
            }

            public final void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                view.setVisibility(0);
            }
        });
        animatorSet.playTogether(new Animator[]{ofFloat, ofFloat2, ofFloat3});
        animatorSet.setStartDelay(duration);
        animatorSet.start();
        return animatorFuture;
    }

    public static CompletableFuture<Integer> setViewsVisibility(int flags, int visibility, View... views) {
        // Keeps only non-null views whose visibility differs from the target.
        List list = (List) Arrays.stream(views).filter(new ViewVisibilityPredicate(visibility)).collect(Collectors.toList());
        // With nothing to change, the returned future is already done with the requested
        // visibility and no animation runs.
        if (list.isEmpty()) {
            return CompletableFuture.completedFuture(Integer.valueOf(visibility));
        }
        // Without the animate flag the visibility is applied directly
        if ((flags & 1) == 0) {
            return (CompletableFuture) CompletableFuture.supplyAsync(new EarphoneCommandTask(list, visibility, 3), MelodyThreads.SerialExecutors.mainExecutor);
        }
        // Example: flags 1, visibility 8 and views [a VISIBLE, b GONE] give a list of just a. It
        // fades out over 340 ms, then ViewVisibilitySetter sets its alpha back to 1 and its
        // visibility to GONE. Showing (0) uses a 200 ms fade-in, and any other target, such as 4,
        // takes the fade-out path.
        return (visibility == 0 ? fadeIn(200, list) : fadeOut(340, list)).whenComplete(new ViewVisibilitySetter(list, visibility));
    }
}
