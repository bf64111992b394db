/*
 * Dialog key listener that finishes the helper's activity when Back is pressed down, provided the
 * activity is still alive.
 */
package ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.Objects;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final StatementDialogHelper dialogHelper;

    public BackKeyListener(StatementDialogHelper statementDialogHelper) {
        this.dialogHelper = statementDialogHelper;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        StatementDialogHelper statementDialogHelper = this.dialogHelper;
        Objects.requireNonNull(statementDialogHelper);
        // Key code 4 is KEYCODE_BACK and action 0 is ACTION_DOWN. Returning false leaves the
        // dialog's own Back handling in place.
        if (keyCode == 4 && keyEvent.getAction() == 0 && statementDialogHelper.activityRef.get() != null) {
            statementDialogHelper.activityRef.get().finish();
        }
        return false;
    }
}
