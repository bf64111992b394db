/*
 * Collapses the filter arrow whenever the filter popup closes, whatever closed it, undoing the
 * setExpanded(true) made when the popup was opened.
 */
package obtatix.ui;

import android.widget.PopupWindow;

import btsdk.util.BtsdkUtils;

import com.garberex.appcompat.rotateview.COUIRotateView;
import com.oplus.melody.ui.widget.MelodyCompatRotateView;

public final class FilterPopupDismissListener implements PopupWindow.OnDismissListener {
    public final MelodyCompatRotateView indicator;

    public FilterPopupDismissListener(MelodyCompatRotateView melodyCompatRotateView) {
        this.indicator = melodyCompatRotateView;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        COUIRotateView melodyCompatRotateView = this.indicator;
        // The indicator captured at construction must be non-null, or this check fails on dismiss.
        BtsdkUtils.checkParameterNotNull(melodyCompatRotateView, "$mFilterIndicator");
        melodyCompatRotateView.setExpanded(false);
    }
}
