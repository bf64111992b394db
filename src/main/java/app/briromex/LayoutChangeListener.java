/*
 * A global-layout listener that switches the tips container to vertical stacking when its parent's
 * width minus its own width falls below the threshold. It then gives the enhance-plan layout a top
 * margin and redraws.
 */
package app.briromex;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HearingEnhancementDetectCompleteFragment fragment;
    public final float margin;
    public final float threshold;

    public LayoutChangeListener(HearingEnhancementDetectCompleteFragment hearingEnhancementFragment, float threshold, float margin) {
        this.fragment = hearingEnhancementFragment;
        this.threshold = threshold;
        this.margin = margin;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        HearingEnhancementDetectCompleteFragment hearingEnhancementFragment = this.fragment;
        float threshold = this.threshold;
        float margin = this.margin;
        int width = hearingEnhancementFragment.tipsContainer.getWidth();
        ViewGroup view = (ViewGroup) hearingEnhancementFragment.tipsContainer.getParent();
        // stack vertically when the remaining horizontal space is too small
        if (!(((float) (view.getWidth() - width)) < threshold)) {
            return;
        }
        // 1 is LinearLayout.VERTICAL. The listener is not removed here, so every later layout pass
        // applies the same settings again while the condition holds.
        hearingEnhancementFragment.tipsContainer.setOrientation(1);
        ((LinearLayout.LayoutParams) hearingEnhancementFragment.enhancePlanLayout.getLayoutParams()).setMargins(0, (int) margin, 0, 0);
        hearingEnhancementFragment.tipsContainer.postInvalidate();
    }
}
