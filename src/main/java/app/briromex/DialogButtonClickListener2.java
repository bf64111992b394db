/*
 * Dialog button handler for HearingEnhancementDetectingFragment2 whose mode picks the action: mode
 * 0 calls pauseThenGoNext, and any other mode calls resumeDetection on the owning fragment. Which
 * dialog button each mode serves is fixed where the listener is created. The clicked dialog and
 * the button index are not used.
 */
package app.briromex;

import android.content.DialogInterface;

import java.util.List;

public final class DialogButtonClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final HearingEnhancementDetectingFragment2 owner;

    public DialogButtonClickListener2(HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2, int mode) {
        this.mode = mode;
        this.owner = hearingEnhancementDetectingFragment2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                HearingEnhancementDetectingFragment2 fragment = this.owner;
                List<Integer> detectValues = HearingEnhancementDetectingFragment2.DETECT_VALUES;
                fragment.pauseThenGoNext();
                return;
            default:
                HearingEnhancementDetectingFragment2 detectingFragment = this.owner;
                List<Integer> values = HearingEnhancementDetectingFragment2.DETECT_VALUES;
                detectingFragment.resumeDetection();
                return;
        }
    }
}
