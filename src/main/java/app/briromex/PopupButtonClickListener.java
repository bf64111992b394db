/*
 * Dialog button handler for HearingEnhancementDetectingFragment2 with two actions chosen by mode.
 * Mode 0 dismisses the fragment's generatingDialog if one is set and re-enables buttonClickable,
 * leaving the field pointing at the dismissed dialog. Any other mode calls dismissAllDialogs, but
 * only while the fragment's activity is non-null.
 */
package app.briromex;

import android.content.DialogInterface;

public final class PopupButtonClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final HearingEnhancementDetectingFragment2 owner;

    public PopupButtonClickListener(HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2, int mode) {
        this.mode = mode;
        this.owner = hearingEnhancementDetectingFragment2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                HearingEnhancementDetectingFragment2 fragment = this.owner;
                androidx.appcompat.app.AppCompatDialog dialog = fragment.generatingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Buttons become clickable again even when no dialog was set.
                fragment.buttonClickable = true;
                return;
            default:
                HearingEnhancementDetectingFragment2 detectingFragment = this.owner;
                if (detectingFragment.activity != null) {
                    detectingFragment.dismissAllDialogs();
                    return;
                }
                return;
        }
    }
}
