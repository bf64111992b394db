/*
 * Builds the outline from the popup's context each time the view asks for it, so no radius is
 * cached between calls.
 */
package app.popup;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.coloros.oppopods.R;

/**
 * Rounded-rectangle outline of a popup's content, so the content is clipped to the popup's
 * corner radius.
 */
public final class OutlineProvider extends ViewOutlineProvider {
    public final CouiPopupWindow popup;

    public OutlineProvider(CouiPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        float radius = popup.getContext().getResources().getDimension(R.dimen.melody_ui_popup_corner_radius);
        // The rectangle spans the view's whole current size from its own origin, so it follows any
        // resize.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
