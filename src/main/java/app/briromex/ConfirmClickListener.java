/*
 * Dialog click listener that resumes hearing detection on its owning fragment. Both switch
 * branches call resumeDetection, so mode 0 and any other mode behave the same, and the clicked
 * button index is ignored. One listener type can therefore serve any button that continues
 * detection.
 */
package app.briromex;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * Tells the two constructor uses apart; it does not change the outcome of onClick.
     */
    public final int mode;
    public final HearingEnhancementDetectingFragment owner;

    public ConfirmClickListener(HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment, int mode) {
        this.mode = mode;
        this.owner = hearingEnhancementDetectingFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0: {
                HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment = this.owner;
                int noValue = HearingEnhancementDetectingFragment.NO_VALUE;
                hearingEnhancementDetectingFragment.resumeDetection();
                return;
            }
            default: {
                HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment = this.owner;
                int noValue = HearingEnhancementDetectingFragment.NO_VALUE;
                hearingEnhancementDetectingFragment.resumeDetection();
                return;
            }
        }
    }
}
