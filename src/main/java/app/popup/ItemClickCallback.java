/*
 * Receives item clicks forwarded by PopupItemClickListener before it dismisses the popups.
 */
package app.popup;

import android.view.View;
import android.widget.AdapterView;

public interface ItemClickCallback {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
