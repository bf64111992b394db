/*
 * Dialog click listener that closes the detecting fragment's interrupt dialogs. Mode 0 and any
 * value other than 0 or 1 dismiss them only when the fragment's activity field is non-null. Mode 1
 * dismisses them without that check. The button index is ignored in every mode.
 */
package app.briromex;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final HearingEnhancementDetectingFragment owner;

    public DialogClickListener(HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment, int mode) {
        this.mode = mode;
        this.owner = hearingEnhancementDetectingFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment = this.owner;
                // With a null activity field the click does nothing.
                if (hearingEnhancementDetectingFragment.activity != null) {
                    hearingEnhancementDetectingFragment.dismissInterruptDialogs();
                    return;
                }
                return;
            // Mode 1 skips the activity check and dismisses directly.
            case 1:
                HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment2 = this.owner;
                int noValue = HearingEnhancementDetectingFragment.NO_VALUE;
                hearingEnhancementDetectingFragment2.dismissInterruptDialogs();
                return;
            // Takes the same guarded path as mode 0 for every other value.
            default:
                HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment3 = this.owner;
                if (hearingEnhancementDetectingFragment3.activity != null) {
                    hearingEnhancementDetectingFragment3.dismissInterruptDialogs();
                    return;
                }
                return;
        }
    }
}
