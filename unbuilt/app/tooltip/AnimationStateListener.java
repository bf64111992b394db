/*
 * Clears the spot and ambient shadow colors of a ToolTipsPopup's content container and arrow when
 * an animation starts. When the animation ends, it finishes a pending dismissal.
 */
package app.tooltip;

import android.view.animation.Animation;

import app.shadow.ShadowUtils;

public class AnimationStateListener implements Animation.AnimationListener {
    public final ToolTipsPopup owner;

    public AnimationStateListener(ToolTipsPopup tooltipsPopup) {
        this.owner = tooltipsPopup;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.owner.contentContainer != null) {
            ShadowUtils.setSpotShadowColor(this.owner.contentContainer, 0);
            ShadowUtils.setAmbientShadowColor(this.owner.contentContainer, 0);
        }
        if (this.owner.arrowView != null) {
            ShadowUtils.setSpotShadowColor(this.owner.arrowView, 0);
            ShadowUtils.setAmbientShadowColor(this.owner.arrowView, 0);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Acts only when a dismissal is pending, so other animations leave the popup shown. The
        // flag is reset after dismissNow so the next end event does not dismiss again.
        if (this.owner.isDismissing) {
            this.owner.dismissNow();
            this.owner.isDismissing = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
