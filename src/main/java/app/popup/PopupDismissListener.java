package app.popup;

import android.content.Context;
import android.widget.PopupWindow;

import java.util.Objects;

/**
 * Listens for the popup's dismiss event and resets the press state of the item view.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final SelectionMenuHelper popup;

    public PopupDismissListener(SelectionMenuHelper popup, Context context) {
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        // Only a row tagged with an adapter ViewHolder has its ripple reset, which clears the
        // press highlight on the item that opened the submenu.
        if (popup.subMenuItemView != null) {
            Objects.requireNonNull(popup);
            if (popup.subMenuItemView.getTag() instanceof PopupListAdapter.ViewHolder) {
                ((PopupListAdapter.ViewHolder) popup.subMenuItemView.getTag()).rippleHelper.setPressed(false, true);
            }
        }
    }
}
