/*
 * Enlarges the dismiss icon's touch area inside the popup's content container by growing the
 * icon's bounds and installing them as a TouchDelegate.
 */
package app.tooltip;

import android.graphics.Rect;
import android.view.TouchDelegate;

import app.graph.ViewRectUtils;

public class TouchDelegateSetter implements Runnable {

    public final ToolTipsPopup target;
    public final int inset;

    public TouchDelegateSetter(ToolTipsPopup tooltipPopup, int inset) {
        this.target = tooltipPopup;
        this.inset = inset;
    }

    @Override // java.lang.Runnable
    public void run() {
        Rect rect = new Rect();
        // The icon's bounds are computed in the container's coordinates, the space TouchDelegate
        // expects its area in.
        ViewRectUtils.getDescendantRect(this.target.contentContainer, this.target.dismissIcon, rect);
        // A negative inset grows the rectangle: with inset 8, bounds (10,10,30,30) become
        // (2,2,38,38).
        rect.inset(-this.inset, -this.inset);
        this.target.contentContainer.setTouchDelegate(new TouchDelegate(rect, this.target.dismissIcon));
    }
}
