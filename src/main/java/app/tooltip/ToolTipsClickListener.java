/*
 * Click handler that calls dismiss on the popup it was built with, so the tap plays the popup's
 * exit animation.
 */
package app.tooltip;

import android.view.View;

public class ToolTipsClickListener implements View.OnClickListener {
   public final ToolTipsPopup popup;

   public ToolTipsClickListener(ToolTipsPopup popup) {
      this.popup = popup;
   }

   @Override
   public void onClick(View view) {
      this.popup.dismiss();
   }
}
