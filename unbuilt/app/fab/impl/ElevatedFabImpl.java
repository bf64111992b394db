/*
 * Drives a floating action button's shadow through elevation and translation Z. l builds one
 * StateListAnimator in which every state animator except D's comes from createElevationAnimator,
 * and installs it with setStateListAnimator. e reads the current elevation back, f and q decide
 * shadow padding from the same two conditions, and the remaining hooks are left empty.
 */
package app.fab.impl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

import java.util.ArrayList;

import shadow.ShadowViewDelegate;

/**
 * FAB implementation that animates the elevation and translation Z between the different
 * states through a StateListAnimator, which is configured and set to the FAB in {@code l()}.
 */
public class ElevatedFabImpl extends FloatingActionButtonImpl {
    @Override
    public void j() {

        u();
        throw null;

    }

    public ElevatedFabImpl(FloatingActionButton view, ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public void l(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        StateListAnimator animator = new StateListAnimator();

        // The pressed translation goes to z_2, while A, B and C share the hovered/focused
        // translation, each on top of the same base elevation.
        animator.addState(
                z_2,
                createElevationAnimator(elevation, pressedTranslationZ));
        animator.addState(
                A,
                createElevationAnimator(elevation, hoveredFocusedTranslationZ));
        animator.addState(
                B,
                createElevationAnimator(elevation, hoveredFocusedTranslationZ));
        animator.addState(
                C,
                createElevationAnimator(elevation, hoveredFocusedTranslationZ));
        AnimatorSet set = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        // For D the two steps run one after another: the elevation jumps to its value at once,
        // then translation Z eases back to 0 over 100 ms with the same interpolator y.
        animators.add(ObjectAnimator.ofFloat(r, "elevation", elevation).setDuration(0));

        animators.add(
                ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, 0f)
                        .setDuration(100L));
        set.playSequentially(animators.toArray(new Animator[0]));
        set.setInterpolator(y);
        animator.addState(D, set);
        // E drops both elevation and translation Z to 0.
        animator.addState(
                E, createElevationAnimator(0f, 0f));
        r.setStateListAnimator(animator);
        if (q()) {
            u();
            throw null;
        }
    }

    @Override
    public float e() {
        return r.getElevation();
    }

    @Override
    public void t() {
        // no-op
    }

    @Override
    public void k(int[] state) {
        // no-op
    }

    @Override
    public void i() {
        // no-op
    }

    @Override
    public void p(ColorStateList rippleColor) {
        // no-op
    }

    @Override
    public void f(Rect padding) {
        if (((FloatingActionButton.ShadowDelegateImpl) s).this$0.q) {
            super.f(padding);
        } else if (!s()) {
            // Integer division truncates toward zero: a size dimension of 56 gives -28 on every
            // side, and 55 gives -27.
            int minPadding = (0 - r.getSizeDimension()) / 2;
            padding.set(minPadding, minPadding, minPadding, minPadding);
        } else {
            padding.set(0, 0, 0, 0);
        }
    }

    @Override
    public boolean q() {
        // Mirrors the first two branches of f, so it is true exactly when f does not take its
        // zeroing branch.
        return ((FloatingActionButton.ShadowDelegateImpl) s).this$0.q || !s();
    }

    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        // play(...).with(...) starts both animators together, so elevation is set instantly while
        // translation Z animates over 100 ms.
        set.play(ObjectAnimator.ofFloat(r, "elevation", elevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, translationZ).setDuration(100L));
        set.setInterpolator(y);
        return set;
    }
}
