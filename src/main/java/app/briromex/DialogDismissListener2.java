/*
 * Dismiss listener that clears the detecting fragment's references to a dialog once it closes.
 * Case 0 clears the music interrupt dialog and its button; any other case clears the wear
 * interrupt dialog and its button.
 */
package app.briromex;

import android.content.DialogInterface;

public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final int mCase;
    public final HearingEnhancementDetectingFragment mFragment;

    public DialogDismissListener2(HearingEnhancementDetectingFragment fragment, int n) {
        this.mCase = n;
        this.mFragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mCase) {
            default: {
                HearingEnhancementDetectingFragment fragment = this.mFragment;
                // Both fields are nulled so they no longer point at the closed dialog.
                fragment.wearInterruptDialog = null;
                fragment.wearInterruptButton = null;
                return;
            }
            case 0:
        }
        HearingEnhancementDetectingFragment fragment = this.mFragment;
        fragment.musicInterruptDialog = null;
        fragment.musicInterruptButton = null;
    }
}
