/*
 * An animation listener that hides the guide view and clears the fragment's reference to it when
 * the animation ends. The start and repeat callbacks do nothing.
 */
package app.briromex;

import android.view.animation.Animation;

public class HideImageAnimationListener implements Animation.AnimationListener {
    public final SeekBarChangeListener owner;

    public HideImageAnimationListener(SeekBarChangeListener listener) {
        this.owner = listener;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        // The fragment is reached through the seek bar listener. The null check skips the work on
        // any end callback after the first, since the first sets guideView to null.
        if (this.owner.fragment.guideView != null) {
            this.owner.fragment.guideView.setVisibility(8);
            this.owner.fragment.guideView = null;
        }
    }
}
