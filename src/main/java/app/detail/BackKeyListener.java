/*
 * Dialog key listener that, when the back key is released after the rename text was edited, makes
 * the rename panel cancelable; it returns false, so it never consumes the key.
 */
package app.detail;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener {
    public final DetailMainFragment fragment;

    public BackKeyListener(DetailMainFragment detailFragment) {
        this.fragment = detailFragment;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // 4 is KeyEvent.KEYCODE_BACK and 1 is KeyEvent.ACTION_UP.
        if (keyCode == 4 && keyEvent.getAction() == 1 && this.fragment.renameTextChanged) {
            this.fragment.renamePanel.setCancelable(true);
            return false;
        }
        return false;
    }
}
