/*
 * Sets the tooltip shadow color from a resource as the spot shadow color, and zero as the ambient
 * shadow color, on the popup's content container and arrow when an animation starts. End and
 * repeat do nothing.
 */
package app.tooltip;

import android.view.animation.Animation;

import com.coloros.oppopods.R;

import app.shadow.ShadowUtils;

public class TooltipShadowStartListener implements Animation.AnimationListener {
    public final ToolTipsPopup owner;

    public TooltipShadowStartListener(ToolTipsPopup tooltipsPopup) {
        this.owner = tooltipsPopup;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Each view is null-checked on its own, so a missing container does not stop the arrow
        // from getting its shadow.
        if (this.owner.contentContainer != null) {
            ShadowUtils.setSpotShadowColor(this.owner.contentContainer, this.owner.context2.getResources().getColor(R.color.coui_tool_tips_shadow_color));
            ShadowUtils.setAmbientShadowColor(this.owner.contentContainer, 0);
        }
        if (this.owner.arrowView != null) {
            ShadowUtils.setSpotShadowColor(this.owner.arrowView, this.owner.context2.getResources().getColor(R.color.coui_tool_tips_shadow_color));
            ShadowUtils.setAmbientShadowColor(this.owner.arrowView, 0);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
