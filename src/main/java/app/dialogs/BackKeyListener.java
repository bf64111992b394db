/*
 * Shared dialog key listener that swallows the back key and passes every other key on.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

import util.Logger2;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public static final BackKeyListener INSTANCE = new BackKeyListener();

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // 4 is KeyEvent.KEYCODE_BACK; the back key is consumed.
        if (keyCode == 4) {
            Logger2.debug("m_bt_le.RenmeZoDialogHelper", "checkAndShowInitLoadingDialog, KEYCODE_BACK.");
        }
        // The key action is not checked, so both the down and up events of a back press are
        // consumed and logged.
        return keyCode == 4;
    }
}
