/*
 * Shared, stateless dialog click listeners: the static block builds one instance per type, and
 * onClick picks its behaviour by mType. Types 0 and 5 both just dismiss, type 1 dismisses only a
 * non-null dialog, type 2 closes the static hint dialog held by RenmeZoDialogHelper, type 3 defers
 * to SpineHealthItem, and type 4 only logs.
 */
package app.listener;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;

import app.dialogs.RenmeZoDialogHelper;

import com.oplus.melody.ui.component.detail.spinehealth.SpineHealthItem;

import util.Logger2;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener DISMISS_DEFAULT;
    public static final DismissListener DISMISS_CUSTOM_DRESS;
    public static final DismissListener DISMISS_FIND_DEVICE;
    public static final DismissListener DISMISS_LE_AUDIO;
    public static final DismissListener DISMISS_ONLY;
    public static final DismissListener DISMISS_SPINE_HEALTH;

    public final int mType;

    public DismissListener(int type) {
        mType = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mType) {
            case 0:
                // No null check here, unlike type 1.
                dialog.dismiss();
                return;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
            case 2:
                Logger2.debug("m_bt_le.RenmeZoDialogHelper", "checkAndShowRenmeZoHintDialog");
                // Acts on the static hint dialog, not on the dialog passed in.
                AppCompatDialog hintDialog = RenmeZoDialogHelper.hintDialog;
                if (hintDialog != null) {
                    hintDialog.dismiss();
                    // Cleared after dismiss so later checks see no hint dialog showing.
                    RenmeZoDialogHelper.hintDialog = null;
                    return;
                }
                return;
            case 3:
                SpineHealthItem.handleDialogClick(dialog, which);
                return;
            case 4:
                Logger2.debug("FindDeviceFragment", "onDismiss");
                // Only logs; the clicked dialog stays open.
                return;
            default:
                dialog.dismiss();
                return;
        }
    }

    static {
        DISMISS_ONLY = new DismissListener(0);
        DISMISS_CUSTOM_DRESS = new DismissListener(1);
        DISMISS_LE_AUDIO = new DismissListener(2);
        DISMISS_SPINE_HEALTH = new DismissListener(3);
        DISMISS_FIND_DEVICE = new DismissListener(4);
        // Type 5 falls through to default, so DISMISS_DEFAULT behaves the same as DISMISS_ONLY.
        DISMISS_DEFAULT = new DismissListener(5);
    }
}
