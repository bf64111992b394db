package app.popup;

import android.view.View;
import android.widget.AdapterView;

/**
 * Put a popup listener and call the listener when there is an click event on the popup menu.
 */
public class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectionMenuHelper popup;

    public PopupItemClickListener(SelectionMenuHelper popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item callback is optional; whether or not it is set, the submenu popup and then the
        // main popup are always dismissed.
        if (popup.itemClickCallback != null) {
            popup.itemClickCallback.onItemClick(parent, view, position, id);
        }
        popup.subMenuPopup.dismiss();
        popup.dismiss();
    }
}
