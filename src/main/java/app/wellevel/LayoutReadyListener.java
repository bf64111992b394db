/*
 * Reacts to each global layout pass with the action chosen by the case index: index 0 invokes the
 * NoArgFunction given as owner, and any other index refreshes the layout of the ExpandedTextView
 * given as owner.
 */
package app.wellevel;

import android.view.ViewTreeObserver;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.ui.component.control.guide.WelleVelFragment;
import com.oplus.melody.ui.component.hearingenhance.widget.ExpandedTextView;

import function.NoArgFunction;

public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int caseIndex;
    public final Object owner;

    public LayoutReadyListener(Object owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        switch (this.caseIndex) {
            case 0:
                // The owner must be a NoArgFunction here; it runs again on every layout pass this
                // listener receives.
                NoArgFunction noArgFunction = (NoArgFunction) this.owner;
                int flag = WelleVelFragment.FLAG_NONE;
                BtsdkUtils.requireNonNullArg(noArgFunction, "$setMeasure");
                noArgFunction.invoke();
                break;
            default:
                ExpandedTextView.refreshLayout((ExpandedTextView) this.owner);
                break;
        }
    }
}
